/*
 * Sends system broadcasts to the running service and checks how playback reacts to media keys,
 * phone calls, audio focus changes and unplugged headphones. Playback state is read through isPng,
 * and the MediaPlayer's state and volume through its Robolectric shadow, reached by reflection.
 * The call test runs as one ordered scenario: each step depends on the pause or resume left by the
 * one before it.
 */
package com.ixbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class ServiceTest extends AppHarness {

	/**
	 * Sends a key down and then a key up as ACTION_MEDIA_BUTTON broadcasts, then idles 100 ms so
	 * the service can act.
	 */
	private void mediaButton(int keyCode) {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
			app().sendBroadcast(intent);
		}
		idleFor(100);
	}

	/**
	 * Broadcasts a PHONE_STATE change with the given state and a number, then idles 10 ms.
	 */
	private void phoneState(String state) {
		Intent intent = new Intent("android.intent.action.PHONE_STATE");
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
		app().sendBroadcast(intent);
		idleFor(10);
	}

	/**
	 * Reads the service's private MediaPlayer by reflection and wraps it in its shadow, to check
	 * its state and volume.
	 */
	private ShadowMediaPlayer player() {
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "player"));
	}

	@Test
	public void mediaButtonsReachTheService() {
		startPlaying();
		// Pause stops playback, PLAY_PAUSE toggles it each time, and PLAY resumes it.
		mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(service.isPng());
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(service.isPng());
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(service.isPng());
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue(service.isPng());

		long before = service.getmCurrentSong().getTrackId();
		mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
		waitFor(() -> service.isPng());
		assertNotEquals(before, service.getmCurrentSong().getTrackId());
		assertEquals(before, service.getSkippedSongs().get(0).getTrackId());

		// Stop leaves the player paused, not stopped or released.
		mediaButton(KeyEvent.KEYCODE_MEDIA_STOP);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());

		// A key name that is equal to, but not the same string as, the one the service writes.
		service.sendMessageToActivity("RemoteControl", new StringBuilder("KEYCODE_MEDIA_PLAY_PAUSE").toString());
		idleFor(10);
		assertTrue(service.isPng());
	}

	@Test
	public void nextKeyWithNoListLoadedPlaysNothing() {
		// With the server stopped no list loads, so Next has nothing to play.
		server.stop();
		startApp();
		mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertFalse(service.isPng());
	}

	@Test
	public void callsPauseAndResumeOnlyWhatTheyPaused() {
		startPlaying();
		// incoming, answered
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		// Ringing pauses playback, answering keeps it paused, and the end of the call resumes it.
		assertFalse(service.isPng());
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertFalse(service.isPng());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(service.isPng());

		// outgoing
		Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		// An outgoing call broadcast followed by off-hook pauses playback, and idle resumes it.
		outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, "5550199");
		app().sendBroadcast(outgoing);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertFalse(service.isPng());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(service.isPng());

		// missed
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(service.isPng());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(service.isPng());

		// music the user paused stays paused after a call
		click(1, R.id.stop_button);
		// Playback the user paused is not resumed when the call ends.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(service.isPng());
	}

	@Test
	public void audioFocusStopsPausesDucksAndResumes() {
		startPlaying();
		AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// Takes the listener the service gave with its last focus request and calls it directly.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;

		// Ducking drops the left volume to 0.2; regaining focus plays at 1.0 again.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(0.2f, player().getLeftVolume(), 0.001);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.isPng());
		assertEquals(1.0f, player().getLeftVolume(), 0.001);
		// A transient loss after a duck pauses playback, and regaining focus resumes it at full
		// volume.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(service.isPng());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.isPng());
		assertEquals(1.0f, player().getLeftVolume(), 0.001);

		// A permanent loss leaves the player paused.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
	}

	@Test
	public void headphonesUnpluggedPause() {
		startPlaying();
		// The becoming-noisy broadcast, sent when headphones are unplugged, pauses playback.
		app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		idleFor(10);
		assertFalse(service.isPng());
	}
}
