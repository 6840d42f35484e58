/*
 * Robolectric host fix, not app code: Robolectric's Activity shadow answers getParent() from its own
 * field, so an activity that ActivityGroup's LocalActivityManager starts would not see its group.
 * This one falls back to the real mParent.
 */
package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {

	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
