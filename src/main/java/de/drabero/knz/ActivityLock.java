package de.drabero.knz;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * The app's lock timer. A screen starts it when it is paused and stops it when it is resumed;
 * when it runs out, the screen it was last given closes together with the screens below it, so
 * nothing of the user's data is on show when they come back.
 */
public class ActivityLock {

    public static final long LOCK_TIMEOUT_MILLIS = 5 * 60 * 1000;

    private static ActivityLock instance;

    private final Handler handler;
    private Activity activity;

    private final Runnable lock = new Runnable() {

        @Override
        public void run() {
            activity.finishAffinity();
        }
    };

    private ActivityLock(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public static ActivityLock getInstance(Activity activity, Context context) {
        if (instance == null)
            instance = new ActivityLock(context);
        instance.activity = activity;
        return instance;
    }

    public void startTimer() {
        handler.removeCallbacks(lock);
        handler.postDelayed(lock, LOCK_TIMEOUT_MILLIS);
    }

    public void stopTimer() {
        handler.removeCallbacks(lock);
    }
}
