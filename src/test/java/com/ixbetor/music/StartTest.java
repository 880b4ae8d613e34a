/*
 * Checks the first screen, the default playback, offline start and how the activity lets go of the
 * service. Most tests start the app through the harness and read the pager pages, the action bar
 * and the server's recorded requests. The lifecycle tests drive the controller and ask the
 * application shadow for bound connections and stopped services.
 */
package com.ixbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void startShowsTabsAndTheUsersPlayablePlaylists() {
		startApp();
		// Waits until the playlist page has rows, since the init data arrives after start.
		waitFor(() -> rows(0).size() > 0);

		assertEquals(4, activity.getActionBar().getTabCount());
		assertEquals("Artists", activity.getActionBar().getTabAt(3).getText());
		assertTrue(server.requests.contains("/api/Data/GetInitialAppData/1"));
		// Inactive, video and empty playlists, and another user's, are left out.
		assertEquals(Arrays.asList("Morning Mix", "Night Drive"), rows(0));
		assertEquals(View.GONE, find(0, R.id.offlineMessage).getVisibility());
	}

	@Test
	public void defaultPlaylistPlaysOnThePlayerTab() {
		startPlaying();

		// Starting playback moves the pager to the player page, with the default tracks 101, 102,
		// 103 and 301 in order.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		List<Long> ids = new ArrayList<Long>();
		for (Song s : service.getPlayingList()) {
			ids.add(s.getTrackId());
		}
		assertEquals(Arrays.asList(101L, 102L, 103L, 301L), ids);
		assertTrue(ids.contains(service.getmCurrentSong().getTrackId()));
		assertEquals(service.getmCurrentSong().getCustomTitle(), text(1, R.id.currentTrackTitle));
		assertEquals(Arrays.asList("First Light", "Dawn Chorus", "Coffee Steam", "Under Pines"), rows(2));
	}

	@Test
	public void leavingAfterARotationUnbindsAndStopsTheService() {
		startApp();
		// Finishing after a recreate must still unbind the connection and stop the service.
		controller.recreate();
		controller.get().finish();
		controller.pause().stop().destroy();

		assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
		assertEquals(MusicService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void thePlayerDestroyedWithItsActivityUnbindsTheService() {
		startApp();
		// Destroying without finishing only has to unbind; stopping the service is not checked
		// here.
		controller.pause().stop().destroy();

		assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void offlineStartShowsTheOfflineMessageAndFetchesNothing() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network before start, so the spinner and both offline messages show, no
		// request is sent and the playing list stays null.
		shadowOf(cm).setActiveNetworkInfo(null);
		startApp();
		idleFor(1000);

		assertEquals(View.VISIBLE, find(0, R.id.offlineMessage).getVisibility());
		assertEquals(View.VISIBLE, find(0, R.id.spinnerProgress).getVisibility());
		assertEquals(View.VISIBLE, find(1, R.id.offlineMessage).getVisibility());
		assertTrue(server.requests.isEmpty());
		assertEquals(null, service.getPlayingList());
	}
}
