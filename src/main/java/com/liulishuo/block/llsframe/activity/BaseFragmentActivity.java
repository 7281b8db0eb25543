/*
 * Base activity that records itself and the application context when created. It forwards
 * analytics calls to EventTracker and offers short toasts and intent helpers. Subclasses must call
 * super.onCreate so that activity and the static appContext get set. The static launch method can
 * start a screen from outside any activity, using the saved context or, failing that,
 * AppContext's.
 */
package com.liulishuo.block.llsframe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import app.lesson.AppContext;
import app.lesson.EventParam;
import app.lesson.EventTracker;

/**
 * Base of every screen: a self reference for inner classes, analytics, toasts and activity
 * starting helpers.
 */
public class BaseFragmentActivity extends FragmentActivity {
    private static final String TAG = "BaseFragmentActivity";

    /** Application context kept from the first created activity, for {@link #launch(String)}. */
    private static Context appContext;

    /**
     * Set in onCreate; null before that.
     */
    protected BaseFragmentActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        if (appContext == null) {
            // Only the application context is kept in this static field, so no screen is held
            // alive by it.
            appContext = getApplicationContext();
        }
        super.onCreate(savedInstanceState);
    }

    public void trackEvent(String name) {
        EventTracker.trackEvent(this, name);
    }

    public void trackEvent(String name, EventParam... params) {
        EventTracker.trackEvent(this, name, params);
    }

    /** ids are, in order: course id, unit id, lesson id. */
    public void trackPage(String category, String pageName, String... ids) {
        EventTracker.trackPage(this, category, pageName, ids);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as launchActivity(cls): a plain intent with no extras.
     */
    public void openActivity(Class<?> cls) {
        launchActivity(cls, null);
    }

    public void launchActivity(Class<?> cls) {
        launchActivity(cls, null);
    }

    /** The bundle, if any, becomes the intent's extras. */
    public void launchActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** Starts the named activity on top of a cleared task; callable without any activity at hand. */
    public static void launch(String className) {
        Context context = appContext != null ? appContext : AppContext.getContext();
        Intent intent = new Intent();
        intent.setClassName(context, className);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP finishes
        // any activities above an existing instance of the target in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void handleError(Exception e) {
        // The full stack trace goes to the log under TAG, while the user sees only the exception's
        // message.
        Log.e(TAG, "error", e);
        showToast(e.getMessage());
    }
}
