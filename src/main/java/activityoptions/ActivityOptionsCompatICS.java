/*
 * Builds a support-library ActivityOptionsCompat once, in the factory, and keeps it. Callers pass
 * toBundle() to ActivityCompatICS.startActivity, and that is how the scale-up reaches the screen
 * being started.
 */
package activityoptions;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

/**
 * Options of a screen's opening from a view (the shared-element back-port's API): the new screen
 * grows out of the tapped view. The id names the view the new screen's root shares with it.
 */
public class ActivityOptionsCompatICS {

	private final ActivityOptionsCompat options;

	private ActivityOptionsCompatICS(ActivityOptionsCompat options) {
		this.options = options;
	}

	/** The opening that starts from the view's bounds. */
	public static ActivityOptionsCompatICS makeSceneTransitionAnimation(Activity activity, View sharedElement, int sharedElementId) {
		// The scale-up starts at the view's own origin (0, 0) with its current size. For example,
		// a 200 by 80 pixel view gives a 200 by 80 start rectangle; a view that has not been laid
		// out yet has width and height 0.
		return new ActivityOptionsCompatICS(ActivityOptionsCompat.makeScaleUpAnimation(sharedElement, 0, 0,
				sharedElement.getWidth(), sharedElement.getHeight()));
	}

	/** The options as startActivity takes them. */
	public Bundle toBundle() {
		return options.toBundle();
	}
}
