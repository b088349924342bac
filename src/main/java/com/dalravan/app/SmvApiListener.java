package com.dalravan.app;

/**
 * Told by ContentRepository.init whether the device report reached the content API.
 */
public interface SmvApiListener {

    /**
     * The device report was accepted; this is the repository init returned.
     */
    void onReady(ContentRepository instance);

    /**
     * Carries the Volley error as its cause. The repository from init is still current.
     */
    void onError(Error error);
}
