/*
 * Drives a cast session under Robolectric through the player page's buttons and the activity. It
 * checks the receiver's state and content against the service's current, skipped and last-played
 * songs. It also covers the volume keys, unselecting the route, a refused launch, and a paused
 * receiver that must not move on.
 */
package com.ixbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;

import org.junit.Test;

public class CastTest extends AppHarness {

	private MediaStatus receiver() {
		return service.getmRemoteMediaPlayer().getMediaStatus();
	}

	private String address(Song s) {
		return s.getServerRoot() + s.getTrackPath();
	}

	private String casting() {
		// The receiver's content id is compared with a song's server root plus its track path, the
		// address the service casts.
		return receiver().getMediaInfo().getContentId();
	}

	/** Starts the app and selects the stand-in receiver with the media route button. */
	private void startCasting() {
		startPlaying();
		click(1, R.id.media_route_button);
		waitFor(() -> service.getmRemoteMediaPlayer() != null && receiver() != null);
		idleFor(100);
	}

	private void volumeKey(int keyCode) {
		// Sends key-down then key-up, as a real press does; MainActivity changes the volume only
		// on the down, so one call moves it once.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void castingPlaysOnTheReceiverUntilTheRouteIsUnselected() {
		startCasting();
		assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiver().getPlayerState());
		assertEquals(address(service.getmCurrentSong()), casting());
		// While casting, the phone's own player is not playing.
		assertFalse(service.isPng());

		click(1, R.id.stop_button);
		assertEquals(MediaStatus.PLAYER_STATE_PAUSED, receiver().getPlayerState());
		click(1, R.id.play_button);
		assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiver().getPlayerState());

		String skipped = casting();
		click(1, R.id.next_button);
		assertNotEquals(skipped, casting());
		assertEquals(skipped, address(service.getSkippedSongs().get(0)));
		click(1, R.id.prev_button);
		assertEquals(address(service.getmCurrentSong()), casting());

		activity.ChangeTabPosition(2);
		idleFor(100);
		// Picks the row after the current song's, wrapping from 3 to 0, so the tap chooses a
		// different song from the one playing.
		int position = (int) (service.getmCurrentSong().getPosition() + 1) % 4;
		shadowOf((ListView) find(2, android.R.id.list)).performItemClick(position);
		idleFor(100);
		assertEquals(address(service.getPlayingList().get(position)), casting());

		String finished = casting();
		// Idling past the receiver's track length lets the track finish; the service then casts
		// the next song and records the finished one last in its played list.
		idleFor(CastDevice.TRACK_LENGTH_MS + 100);
		assertNotEquals(finished, casting());
		assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiver().getPlayerState());
		assertEquals(finished, address(service.getLastPlayedSongs().get(service.getLastPlayedSongs().size() - 1)));

		double volume = Cast.CastApi.getVolume(service.getmApiClient());
		volumeKey(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(volume + 0.05, Cast.CastApi.getVolume(service.getmApiClient()), 0.0001);

		click(1, R.id.media_route_button);
		assertNull(service.getmApiClient());
		assertNull(service.getmRemoteMediaPlayer());
		assertNull(((PlayerHolder) page(1)).GetApiClient());
	}

	@Test
	public void aRefusedLaunchEndsTheSession() {
		startPlaying();
		// Clicked without idling, so the refusal is set before the looper runs the launch.
		find(1, R.id.media_route_button).performClick();
		service.getmDevice().launchRefused = true;
		idleFor(100);

		assertNull(service.getmApiClient());
		assertNull(service.getmRemoteMediaPlayer());
		assertTrue(service.isPng());
	}

	@Test
	public void aPausedReceiverTrackDoesNotMoveOn() {
		startCasting();
		String paused = casting();
		click(1, R.id.stop_button);
		// Two track lengths would have ended the track twice over had it been playing.
		idleFor(2 * CastDevice.TRACK_LENGTH_MS);

		assertEquals(paused, casting());
		assertEquals(MediaStatus.PLAYER_STATE_PAUSED, receiver().getPlayerState());
		assertTrue(service.getLastPlayedSongs().isEmpty());
	}
}
