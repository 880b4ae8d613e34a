/*
 * Stand-in for Google Play services' CastDevice. No cast device can be had here, so this object is
 * also the stand-in receiver itself: it runs one receiver application, plays one loaded media item
 * at a time on the main looper's clock (each item lasts TRACK_LENGTH_MS, then goes idle as
 * finished), keeps its volume, and reports every change of its player's state to the message
 * callbacks registered with it. It logs what it does under the tag "CastReceiver".
 */
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CastDevice implements Serializable {

	public static final long TRACK_LENGTH_MS = 30000;
	public static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
	private static final String TAG = "CastReceiver";

	/** A test may set this to make the receiver refuse the next application launch. */
	public boolean launchRefused;

	private final String friendlyName;
	private final String deviceId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Cast.MessageReceivedCallback> channels = new HashMap<String, Cast.MessageReceivedCallback>();
	private String runningApplication;
	private double volume = 0.5;
	private MediaInfo media;
	private int playerState = MediaStatus.PLAYER_STATE_IDLE;
	private int idleReason = MediaStatus.IDLE_REASON_NONE;
	private long position;
	private long playingSince;

	private final Runnable finish = new Runnable() {
		public void run() {
			position = TRACK_LENGTH_MS;
			changeState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);
		}
	};

	public CastDevice(String friendlyName, String deviceId) {
		this.friendlyName = friendlyName;
		this.deviceId = deviceId;
	}

	public static CastDevice getFromBundle(Bundle extras) {
		return extras == null ? null : (CastDevice) extras.getSerializable(EXTRA_CAST_DEVICE);
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	boolean launch(String applicationId) {
		runningApplication = launchRefused ? null : applicationId;
		launchRefused = false;
		Log.i(TAG, "launch " + applicationId + (runningApplication == null ? ": refused" : ": running"));
		return runningApplication != null;
	}

	String getApplicationStatus() {
		return runningApplication == null ? "" : runningApplication + " running";
	}

	void stopApplication() {
		Log.i(TAG, "stop " + runningApplication);
		runningApplication = null;
		if (media != null) {
			position = streamPosition();
			changeState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
		}
	}

	void setChannel(String namespace, Cast.MessageReceivedCallback callback) {
		if (callback == null) {
			channels.remove(namespace);
		} else {
			channels.put(namespace, callback);
		}
	}

	double getVolume() {
		return volume;
	}

	void setVolume(double level) {
		volume = Math.max(0, Math.min(1, level));
		Log.i(TAG, "volume " + volume);
	}

	void load(MediaInfo info, boolean autoplay) {
		media = info;
		media.setStreamDuration(TRACK_LENGTH_MS);
		position = 0;
		Log.i(TAG, "load " + info.getContentId());
		changeState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
	}

	void play() {
		if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
			changeState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
		}
	}

	void pause() {
		if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
			position = streamPosition();
			changeState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
		}
	}

	MediaStatus getStatus() {
		return new MediaStatus(playerState, idleReason, media, streamPosition());
	}

	private long streamPosition() {
		if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
			return position + SystemClock.uptimeMillis() - playingSince;
		}
		return position;
	}

	private void changeState(int state, int reason) {
		handler.removeCallbacks(finish);
		playerState = state;
		idleReason = reason;
		if (state == MediaStatus.PLAYER_STATE_PLAYING) {
			playingSince = SystemClock.uptimeMillis();
			handler.postDelayed(finish, TRACK_LENGTH_MS - position);
		}
		Log.i(TAG, "state " + state + " reason " + reason + " at " + position + " ms");
		for (Map.Entry<String, Cast.MessageReceivedCallback> c : new ArrayList<Map.Entry<String, Cast.MessageReceivedCallback>>(channels.entrySet())) {
			c.getValue().onMessageReceived(this, c.getKey(), "state " + state);
		}
	}
}
