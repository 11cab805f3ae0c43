/*
 * Stand-in for what Robolectric lacks: LocalActivityManager starts embedded activities through an
 * ActivityThread that Robolectric does not have. This shadow starts each tab's activity with
 * Robolectric's ActivityController, as the child of the hosting activity, and moves it through
 * its lifecycle as the tabs change, the way LocalActivityManager does on a device.
 */
package stubs.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
    @RealObject
    private LocalActivityManager real;
    private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
    private String current;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> controller = started.get(id);
        if (current != null && !current.equals(id) && started.containsKey(current)) {
            started.get(current).pause();
        }
        if (controller == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                controller = Robolectric.buildActivity(cls, intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            Activity parent = ReflectionHelpers.getField(real, "mParent");
            ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
            ((ShadowActivity) Shadow.extract(controller.get())).setParent(parent);
            ReflectionHelpers.setField(Activity.class, controller.get(), "mEmbeddedID", id);
            started.put(id, controller);
            controller.create().start().postCreate(null).resume();
        } else if (!id.equals(current)) {
            controller.resume();
        }
        current = id;
        return controller.get().getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = started.get(id);
        return controller == null ? null : controller.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current == null ? null : getActivity(current);
    }

    @Implementation
    protected String getCurrentId() {
        return current;
    }

    @Implementation
    protected void dispatchResume() {
        if (current != null && started.containsKey(current)) {
            started.get(current).resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (current != null && started.containsKey(current)) {
            started.get(current).pause();
        }
    }

    @Implementation
    protected void dispatchStop() {
        for (ActivityController<? extends Activity> controller : started.values()) {
            controller.stop();
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> controller : started.values()) {
            controller.destroy();
        }
        started.clear();
        current = null;
    }

    @Implementation
    protected void removeAllActivities() {
        dispatchDestroy(true);
    }
}
