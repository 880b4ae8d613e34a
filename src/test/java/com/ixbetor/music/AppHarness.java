package com.ixbetor.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import musicserver.MusicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run, as the phone would do it: the stand-in music server behind the JVM's
 * proxy, media info for Robolectric's MediaPlayer, MusicService's binder for the bind, and
 * MainActivity started as its users start it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	static final int SONG_MS = 180000;

	protected MusicServer server;
	protected MusicService service;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = new MusicServer();
		server.useAsProxy();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 50));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected MainActivity startApp() {
		service = Robolectric.buildService(MusicService.class).create().get();
		// A call in a state the phone's player refuses fails as it would there.
		shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "player")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MusicService.class), service.onBind(null));
		server.holdAnswers();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> service.getmActivityMessenger() != null);
		server.releaseAnswers();
		return activity;
	}

	/** Starts the app and waits until a song of the default playlist plays. */
	protected MainActivity startPlaying() {
		startApp();
		waitFor(() -> service.isPng());
		return activity;
	}

	/** Lets the main looper run, 10 ms of its clock at a time, until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			idleFor(10);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@SuppressWarnings("unchecked")
	protected <T> T page(int position) {
		return (T) activity.getSupportFragmentManager().findFragmentByTag(activity.getFragmentTag(position));
	}

	protected <T extends View> T find(int page, int id) {
		return ((android.support.v4.app.Fragment) page(page)).getView().findViewById(id);
	}

	/** Taps a view of a page, as a user would, and lets the main looper run a little. */
	protected void click(int page, int id) {
		find(page, id).performClick();
		idleFor(100);
	}

	protected String text(int page, int id) {
		return ((TextView) find(page, id)).getText().toString();
	}

	/** The first text of each row of a page's list, as the adapter makes them. */
	protected List<String> rows(int page) {
		ListView list = find(page, android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(page == 0 ? R.id.playlist_title : page == 2 ? R.id.song_title : R.id.artistname)).getText().toString());
		}
		return rows;
	}
}
