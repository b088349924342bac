package com.dalravan.jone;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalravan.app.ContentRepository;

/**
 * Main application environment that persists across  Activities.
 */
public class App extends Application {
    private RequestQueue queue;

    /**
     * Returns queue to be used on network requests. This is application-wide.
     * @return Request queue.
     */
    public RequestQueue getQueue () {
        return queue;
    }

    @Override
    public void onCreate () {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ContentRepository.ActivityTracker());

        // The queue is created once here and shared by every screen through getQueue(); it stays
        // null until onCreate has run.
        queue = Volley.newRequestQueue(getApplicationContext());
        queue.start();
    }



    @Override
    public void onTerminate () {
        // Stops the shared queue before the application goes away.
        queue.stop();
        super.onTerminate();
    }
}
