/*
 * Stand-in for the v7 media-router library's MediaRouteButton (the library is not served here): a
 * button with the word "Cast" on it. A click selects the stand-in receiver's route when none is
 * selected and the route matches the button's selector, and unselects it otherwise.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.widget.Button;

public class MediaRouteButton extends Button {

	private MediaRouteSelector selector;

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Cast");
	}

	public void setRouteSelector(MediaRouteSelector selector) {
		this.selector = selector;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		MediaRouter.getInstance(getContext()).toggleRoute(selector);
		return true;
	}
}
