/*
 * Stand-in for what Robolectric lacks: lets the real TabHost.TabSpec run beside RealTabHost.
 */
package stubs.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
