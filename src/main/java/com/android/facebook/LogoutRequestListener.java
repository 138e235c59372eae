/*
 * Reports a completed logout request by posting SessionEvents.onLogoutFinish to the Handler, which
 * runs it on the thread that constructed this listener.
 */
package com.android.facebook;

import android.os.Handler;

public class LogoutRequestListener extends BaseRequestListener {
    private Handler mHandler = new Handler();
    
    @Override
    public void onComplete(final String response) {
        // callback should run in the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SessionEvents.onLogoutFinish();
            }
        });
    }
}
