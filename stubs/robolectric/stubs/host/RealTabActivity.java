/*
 * Stand-in for what Robolectric lacks: its own TabActivity shadow hands out a detached TabHost.
 * This shadow lets the real TabActivity run, so getTabHost() is the TabHost of the layout.
 */
package stubs.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
