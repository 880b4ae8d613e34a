/*
 * Checks under Robolectric that the app's analytics hits reach the tracker, reading them back from
 * the messages the tracker logs. It looks for the four pages' screen views with the property id,
 * the init REST call, and the skipped and played song events. It then checks the location
 * dimensions that the playlist page's screen view carries when a place is known.
 */
package com.ixbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends AppHarness {

	/** The phone's geocoder service: it finds one address for any location. */
	@Implements(Geocoder.class)
	public static class ShadowOneAddressGeocoder {
		/**
		 * Replaces Geocoder.getFromLocation only for the test that names this shadow; the
		 * coordinates and maxResults are ignored, so every lookup yields the same single address.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setCountryName("Portugal");
			address.setAdminArea("Lisboa");
			address.setLocality("Sintra");
			return Arrays.asList(address);
		}
	}

	private List<String> hits() {
		List<String> hits = new ArrayList<String>();
		// Every message logged under the Tracker tag is taken as one hit; sent then looks for a
		// substring in any of them.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			hits.add(item.msg);
		}
		return hits;
	}

	private boolean sent(String part) {
		for (String hit : hits()) {
			if (hit.contains(part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pagesAndEventsReachTheTracker() {
		startPlaying();
		// Moving to page 3 makes the pager create pages 2 and 3, so every page has been made and
		// started once and has sent its screen view.
		activity.ChangeTabPosition(3);
		waitFor(() -> sent("screen=PlayerListHolder"));
		Song skipped = service.getmCurrentSong();
		find(1, R.id.next_button).performClick();
		// Idling past a full song length lets the song that next started play to its end, which
		// produces the Played-Local event.
		idleFor(SONG_MS + 200);

		for (String screen : new String[] { "PlayerListHolder", "PlayerHolder", "TrackListHolder", "ArtistListHolder" }) {
			assertTrue(screen, sent("screen=" + screen + ", tid=UA-00000000-1, type=screenview"));
		}
		assertTrue(sent("action=GetInitialAppData, category=RESTCalls, label=Init Load:http://www.music-app.example/api/Data/GetInitialAppData/1"));
		assertTrue(sent("action=Skipped-Local, category=Media, label=" + skipped.getServerRoot() + skipped.getTrackPath()));
		assertTrue(sent("action=Played-Local, category=Media"));
	}

	@Test
	@Config(shadows = ShadowOneAddressGeocoder.class)
	public void playlistsPageReportsTheDeviceAndItsPlace() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(38.8);
		here.setLongitude(-9.4);
		// With a last known network location, PopulateLocAnduser returns an object, so the
		// playlist page's screen view carries the country, admin area and locality as dimensions 2
		// to 4.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		startApp();
		waitFor(() -> sent("screen=PlayerListHolder"));

		assertTrue(hits().toString(), sent("dimension2=Portugal, dimension3=Lisboa, dimension4=Sintra, screen=PlayerListHolder"));
	}
}
