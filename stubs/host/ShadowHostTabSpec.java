/*
 * Robolectric host fix, not app code: see ShadowHostTabHost.
 */
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowHostTabSpec {
}
