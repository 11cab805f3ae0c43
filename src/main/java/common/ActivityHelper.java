package common;

import android.app.Activity;

/**
 * Kept by a screen for the activity it helps.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
