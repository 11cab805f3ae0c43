/*
 * Stand-in for what Robolectric lacks: its own TabHost shadow keeps tabs in a list and starts no
 * tab content. This shadow lets the real TabHost run, so each tab's activity is started through
 * the LocalActivityManager as on a device.
 */
package stubs.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
