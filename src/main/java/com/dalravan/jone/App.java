package com.dalravan.jone;

import android.app.Application;

import com.b.a.a.l;
import com.b.a.m;
import com.dalravan.sdk.ContentRepository;

/**
 * Main application environment that persists across  Activities.
 */
public class App extends Application {
    private m queue;

    /**
     * Returns queue to be used on network requests. This is application-wide.
     * @return Request queue.
     */
    public m getQueue () {
        return queue;
    }

    @Override
    public void onCreate () {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ContentRepository.ActivityTracker());

        // The queue is created once here and shared by every screen through getQueue(); it stays
        // null until onCreate has run.
        queue = l.a(getApplicationContext());
        queue.a();
    }



    @Override
    public void onTerminate () {
        // Stops the shared queue before the application goes away.
        queue.b();
        super.onTerminate();
    }
}
