/*
 * Stand-in for the v7 media-router library's MediaRouter (the library is not served here). It
 * knows one route, the stand-in cast receiver: its extras carry that receiver's CastDevice, and it
 * offers every cast category (any CastMediaControlIntent.categoryForCast(...)). Selecting or
 * unselecting it, as the MediaRouteButton stand-in does, calls the registered callbacks whose
 * selector matches it. One router is kept per application.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class MediaRouter {

	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
	private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST/";
	private static final Map<Context, MediaRouter> routers = new WeakHashMap<Context, MediaRouter>();

	private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<Callback, MediaRouteSelector>();
	private final RouteInfo castRoute = new RouteInfo();
	private RouteInfo selectedRoute;

	private MediaRouter() {
		castRoute.extras.putSerializable(CastDevice.EXTRA_CAST_DEVICE, new CastDevice("Stand-in receiver", "stand-in-receiver-1"));
	}

	public static synchronized MediaRouter getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (!routers.containsKey(app)) {
			routers.put(app, new MediaRouter());
		}
		return routers.get(app);
	}

	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		callbacks.put(callback, selector);
	}

	public void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	/** What a click on a MediaRouteButton with this selector does. */
	public void toggleRoute(MediaRouteSelector selector) {
		RouteInfo route = selectedRoute != null ? selectedRoute : castRoute;
		boolean select = selectedRoute == null;
		if (select && (selector == null || !selector.matches(castRoute))) {
			return;
		}
		selectedRoute = select ? castRoute : null;
		for (Map.Entry<Callback, MediaRouteSelector> c : new LinkedHashMap<Callback, MediaRouteSelector>(callbacks).entrySet()) {
			if (c.getValue().matches(route)) {
				if (select) {
					c.getKey().onRouteSelected(this, route);
				} else {
					c.getKey().onRouteUnselected(this, route);
				}
			}
		}
	}

	public abstract static class Callback {
		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}
	}

	public static class RouteInfo {
		private final Bundle extras = new Bundle();

		public Bundle getExtras() {
			return extras;
		}

		boolean supportsControlCategory(String category) {
			return category.startsWith(CATEGORY_CAST);
		}
	}
}
