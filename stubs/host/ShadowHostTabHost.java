/*
 * Robolectric host fix, not app code: Robolectric fakes TabHost, so addTab starts no activity. This
 * empty shadow lets the real TabHost code run, and ShadowHostTabSpec does the same for its TabSpec.
 */
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowHostTabHost extends ShadowViewGroup {
}
