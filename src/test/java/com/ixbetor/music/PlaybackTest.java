/*
 * Drives playback through the activity's tabs and the bound service. It checks what plays after a
 * playlist, artist or track is picked, and how the controls, progress bar, sharing, network loss
 * and the now-playing views behave. Each test starts the app through the inherited harness
 * helpers, acts on views found on a pager page or on the service, then waits on service state such
 * as isPng and the playing list. Page 0 lists playlists, 1 is the player, 2 lists the tracks and 3
 * lists the artists. Network loss is faked on the ConnectivityManager shadows, and only the return
 * online is broadcast.
 */
package com.ixbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PlaybackTest extends AppHarness {

	/**
	 * Copies the track ids of the service's playing list in order, so a whole list can be checked
	 * with one equals.
	 */
	private List<Long> playingIds() {
		List<Long> ids = new ArrayList<Long>();
		for (Song s : service.getPlayingList()) {
			ids.add(s.getTrackId());
		}
		return ids;
	}

	private long currentId() {
		return service.getmCurrentSong().getTrackId();
	}

	/**
	 * Moves the pager to the page and idles 100 ms so the switch settles before that page's
	 * ListView is looked up and its children are clicked.
	 */
	private ListView showList(int page) {
		activity.ChangeTabPosition(page);
		idleFor(100);
		return find(page, android.R.id.list);
	}

	/**
	 * Holds the network info that was active at the first setOnline call, so going back online
	 * restores that same object; it stays null until then.
	 */
	private NetworkInfo network;

	/**
	 * Sets or clears the active network on the application's ConnectivityManager shadow, and on
	 * the activity's too once an activity exists, because callers may run this before startApp.
	 * Going offline sends no broadcast; going online sends CONNECTIVITY_ACTION so receivers hear
	 * of the return.
	 */
	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (network == null) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(online ? network : null);
		if (activity != null) {
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online ? network : null);
		}
		if (online) {
			app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * Clicks an artist row on page 3, checks that the row turned gray as the selection mark, then
	 * waits until the first playing song belongs to artist 2 and is playing. The wait is fixed to
	 * artist id 2, which is what row 1 gives; every caller passes 1.
	 */
	private void pickArtist(int row) {
		ListView list = showList(3);
		View item = list.getChildAt(row);
		item.performClick();
		assertEquals(Color.GRAY, ((ColorDrawable) item.getBackground()).getColor());
		waitFor(() -> service.getPlayingList().get(0).getArtistId() == 2 && service.isPng());
	}

	@Test
	public void pickingAPlaylistPlaysItsTracks() {
		startPlaying();
		ListView list = showList(0);
		// Row 1 is Night Drive, whose fetch is GetPlaylist/11; its tracks 201, 202 and 302 must
		// replace the default list in this exact order.
		shadowOf(list).performItemClick(1);
		assertEquals(Color.GRAY, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
		waitFor(() -> playingIds().equals(Arrays.asList(201L, 202L, 302L)) && service.isPng());

		assertTrue(server.requests.contains("/api/Data/GetPlaylist/11"));
		// The current song must come from the new list, not be left over from the default one.
		assertTrue(playingIds().contains(currentId()));
		assertEquals("Night Drive", text(1, R.id.currentPlaylist));
		assertEquals(Arrays.asList("Moonlit Road", "Late Train", "River Stones"), rows(2));
	}

	@Test
	public void pickingAnArtistPlaysTheArtistsTracks() {
		startPlaying();
		pickArtist(1);

		assertTrue(server.requests.contains("/api/Data/GetArtistTrackList/2"));
		assertEquals(Arrays.asList(201L, 202L), playingIds());
		assertEquals("Night Owls", text(1, R.id.currentPlaylist));
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void pickingATrackPlaysThatSong() {
		startPlaying();
		ListView list = showList(2);
		// Takes the row after the current song's position, wrapping at the default list's four
		// tracks, so the click always changes the song; position 3 gives (3+1)%4 = 0.
		int position = (int) (service.getmCurrentSong().getPosition() + 1) % 4;
		shadowOf(list).performItemClick(position);
		// The comparison is by identity: the current song must be the very element at that index
		// of the playing list.
		waitFor(() -> service.isPng() && service.getmCurrentSong() == service.getPlayingList().get(position));

		// A stream address the phone's player can't open plays nothing, and Next moves on.
		Song bad = service.getPlayingList().get((position + 1) % 4);
		// The exception is keyed on server root plus track path, so it only fires if that matches
		// the data source set for the song; the failed start leaves nothing playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getServerRoot() + bad.getTrackPath()), new IOException("bad address"));
		shadowOf(list).performItemClick((position + 1) % 4);
		idleFor(100);
		assertFalse(service.isPng());
		click(1, R.id.next_button);
		waitFor(() -> service.isPng());
	}

	@Test
	public void controlsPauseResumeAndSkip() {
		startPlaying();
		// Stop pauses playback and swaps the buttons: play shows, stop is gone, and play reverses
		// both.
		click(1, R.id.stop_button);
		assertFalse(service.isPng());
		assertEquals(View.VISIBLE, find(1, R.id.play_button).getVisibility());
		assertEquals(View.GONE, find(1, R.id.stop_button).getVisibility());

		click(1, R.id.play_button);
		assertTrue(service.isPng());
		assertEquals(View.GONE, find(1, R.id.play_button).getVisibility());

		// Next puts the song it left at the head of the skipped list.
		long skipped = currentId();
		click(1, R.id.next_button);
		waitFor(() -> service.isPng());
		assertNotEquals(skipped, currentId());
		assertEquals(skipped, service.getSkippedSongs().get(0).getTrackId());
	}

	@Test
	public void controlsWithNoListAskForAPlaylist() {
		// Going offline before start leaves no list loaded, so a control on the player page toasts
		// and sends the pager back to page 0.
		setOnline(false);
		startApp();
		activity.ChangeTabPosition(1);
		click(1, R.id.stop_button);

		assertEquals("Please select a playlist", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void progressFollowsThePlayerAndTheBarSeeks() {
		startPlaying();
		// After 61.5 s of a 180000 ms track the label shows 1:01, and the bar reads 34 because
		// 61500/180000 is 34.1%.
		idleFor(61500);
		assertEquals("1:01", text(1, R.id.songCurrentDurationLabel));
		assertEquals("3:00", text(1, R.id.songTotalDurationLabel));
		SeekBar bar = find(1, R.id.songProgressBar);
		assertEquals(34, bar.getProgress());

		// The test ends the drag itself through the player page's onStopTrackingTouch; 50% of
		// 180000 ms is the 90000 ms seek.
		bar.setProgress(50);
		((PlayerHolder) page(1)).onStopTrackingTouch(bar);
		idleFor(0);
		assertEquals(90000, service.getPosn());
	}

	@Test
	public void finishedSongIsRecordedAndAnotherStarts() {
		startPlaying();
		long first = currentId();
		// Running 200 ms past the song length lets the song finish; it becomes the head of the
		// last-played list and another song starts.
		idleFor(SONG_MS + 200);
		waitFor(() -> service.isPng());

		assertEquals(first, service.getLastPlayedSongs().get(0).getTrackId());
		assertNotEquals(first, currentId());

		// Prev goes back to the song that was played last.
		click(1, R.id.prev_button);
		waitFor(() -> service.isPng());
		assertEquals(first, currentId());
	}

	@Test
	public void nowPlayingShowsTitleCoverLockScreenAndNotification() {
		startPlaying();
		Song song = service.getmCurrentSong();
		waitFor(() -> ((ImageView) find(1, R.id.currentImage)).getDrawable() != null);

		assertEquals(song.getCustomTitle(), text(1, R.id.currentTrackTitle));
		assertEquals("Morning Mix", text(1, R.id.currentPlaylist));
		// The cover url is absolute, so the server root is cut off to match the path the server
		// recorded.
		assertTrue(server.requests.contains(song.getImageUrl().substring(server.root().length())));
		// The remote control client is a private field of the service, and its metadata sits in a
		// private mMetadata bundle keyed by the retriever key's string form. The wait covers the
		// metadata being set after the song starts.
		RemoteControlClient rcc = ReflectionHelpers.getField(service, "myRemoteControlClient");
		waitFor(() -> song.getCustomTitle().equals(((Bundle) ReflectionHelpers.getField(rcc, "mMetadata"))
				.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE))));
		// The notification text carries the plain title, while the player view shows the custom
		// title.
		assertEquals(song.getTitle(), shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));
	}

	@Test
	public void shareSendsTheSongLinkByArtist() {
		startPlaying();
		pickArtist(1);
		click(1, R.id.share_button);

		// The share click starts a chooser; the share intent itself is the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Song song = service.getmCurrentSong();
		// The link is built from the artist path night-owls, the custom title and the track id.
		assertEquals("http://www.music-site.example/night-owls/" + song.getCustomTitle() + "/" + song.getTrackId(),
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareWithNoSongSharesTheApp() {
		// Starting offline leaves no current song, so sharing sends text that begins with the
		// app's name.
		setOnline(false);
		startApp();
		activity.ChangeTabPosition(1);
		click(1, R.id.share_button);

		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ixbetor Music"));
	}

	@Test
	public void offlineNextIsRememberedAndRunsOnceWhenBack() {
		startPlaying();
		long before = currentId();
		setOnline(false);
		// Offline, Next keeps the current song and shows the offline message on the player page.
		click(1, R.id.next_button);
		assertEquals(View.VISIBLE, find(1, R.id.offlineMessage).getVisibility());
		assertEquals(before, currentId());

		// Coming back online runs the remembered Next once; a second online broadcast must not run
		// it again, so the skipped list stays at one.
		setOnline(true);
		waitFor(() -> currentId() != before && service.isPng());
		assertEquals(View.GONE, find(1, R.id.offlineMessage).getVisibility());
		assertEquals(1, service.getSkippedSongs().size());
		setOnline(true);
		idleFor(500);
		assertEquals(1, service.getSkippedSongs().size());
	}

	@Test
	public void backOnlineWithNothingPlayingReloadsTheInitData() {
		// Coming online with nothing loaded fetches the init data, starts playback and fills the
		// playlist page.
		setOnline(false);
		startApp();
		setOnline(true);
		waitFor(() -> service.isPng());

		assertEquals(Arrays.asList("Morning Mix", "Night Drive"), rows(0));
	}

	@Test
	public void dailyMessageShowsWhenThePlayerIsMadeAfterAFetchedList() {
		startPlaying();
		// The daily message holder stays hidden after the first start; fetching a list from page 0
		// stores a daily message in the init data.
		assertEquals(View.GONE, find(1, R.id.wvfoholder).getVisibility());
		shadowOf((ListView) showList(0)).performItemClick(0);
		waitFor(() -> service.getInitdata().getDailyappmessage() != null);

		// Back to the app: the same views show it.
		controller.pause().resume();
		// After pause and resume, the existing web view has loaded HTML that holds the message.
		assertTrue(shadowOf((WebView) find(1, R.id.wvDailymessage)).getLastLoadDataWithBaseURL().data.contains("Welcome"));
		assertEquals(View.VISIBLE, find(1, R.id.wvfoholder).getVisibility());

		// Recreating builds a new activity, so the field is reassigned to make find look in the
		// new views; the message must be loaded into them again.
		controller.recreate();
		activity = controller.get();
		idleFor(100);
		WebView web = find(1, R.id.wvDailymessage);
		assertNotNull(shadowOf(web).getLastLoadDataWithBaseURL());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Welcome"));
		assertEquals(View.VISIBLE, find(1, R.id.wvfoholder).getVisibility());
	}
}
