/*
 * Robolectric host fix, not app code: ActivityGroup keeps its real getCurrentActivity() (the tab
 * that LocalActivityManager started) and the getParent() fallback above.
 */
package host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

@Implements(ActivityGroup.class)
public class ShadowHostActivityGroup extends ShadowHostActivity {
}
