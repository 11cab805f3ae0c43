/*
 * Stand-in for what Robolectric lacks: its Toast.makeText gives a toast without a view, while the
 * app (targeting SDK 29) styles the toast's message view before showing it. This shadow gives the
 * toast the message view a device gives it, and keeps Robolectric's record of shown toasts.
 */
package stubs.host;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ToastWithView extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        return toast;
    }
}
