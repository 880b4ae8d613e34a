/*
 * Stand-in for the v7 media-router library's MediaRouteSelector (the library is not served here):
 * the control categories a route must offer one of.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {

	private final List<String> categories;

	private MediaRouteSelector(List<String> categories) {
		this.categories = categories;
	}

	boolean matches(MediaRouter.RouteInfo route) {
		for (String category : categories) {
			if (route.supportsControlCategory(category)) {
				return true;
			}
		}
		return false;
	}

	public static final class Builder {
		private final List<String> categories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			categories.add(category);
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(categories);
		}
	}
}
