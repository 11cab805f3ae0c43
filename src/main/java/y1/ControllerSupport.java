package y1;

import android.app.Activity;
import android.widget.ToggleButton;

import com.ralronix.main.MainActivity;

import j2.Reporter;
import model.BaseModel;

/**
 * What the three test controllers share: pressing a test's start toggle on MainActivity's tab as a
 * user would, and sending an event to the instrument.
 */
abstract class ControllerSupport {
    static void press(MainActivity activity, int tab, String tag, int toggleId, boolean on) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (tab >= 0) {
                activity.getTabHost().setCurrentTab(tab);
            }
            Activity screen = Reporter.tabActivity(activity, tag);
            ToggleButton toggle = screen == null ? null : (ToggleButton) screen.findViewById(toggleId);
            if (toggle != null && toggle.isChecked() != on) {
                toggle.performClick();
            }
        });
    }

    static void report(int type, int code, String text) {
        Event event = new Event();
        event.setType(type);
        event.setCode(code);
        event.message = text;
        Reporter.Session session = Reporter.getInstance().getLastSession();
        if (session != null) {
            event.setToken(session.getToken());
        }
        Reporter.getInstance().send(event);
    }

    /** An event message for the instrument. */
    static class Event extends BaseModel {
        String message;
    }
}
