package com.ixbetor.music;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

/**
 * Helpers shared by the pages and the service: the device's request parameters, analytics events,
 * the shuffle pick and the time and progress conversions of the player.
 */
public class Utilities {

	private static String TAG = "UTIL";
	private static Random rand = new Random();

	public Utilities() {
	}

	/** The artists not flagged DontDisplay, in their order. */
	public ArrayList<Artist> GetDisplayArtists(ArrayList<Artist> artists) {
		ArrayList<Artist> display = new ArrayList<Artist>();
		if (artists != null) {
			for (Artist a : artists) {
				if (!a.isDontDisplay()) {
					display.add(a);
				}
			}
		}
		return display;
	}

	private String GetAndroidId(Context c) {
		return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The query string that identifies this device to the music server. */
	public String GetDataParams(Context c) {
		String id = GetAndroidId(c);
		try {
			return "DeviceId=" + URLEncoder.encode(id == null ? "" : id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "DeviceId=";
		}
	}

	/**
	 * Sends an event through the application's tracker. For a song with an empty label, the label
	 * is the song's stream address.
	 */
	public void gaTrackEvent(Context c, String category, String action, String label, long value, Song s) {
		if (s != null && (label == null || label.isEmpty())) {
			label = s.getServerRoot() + s.getTrackPath();
		}
		Tracker t = ((IxbetorApplication) c.getApplicationContext()).getTracker(IxbetorApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setValue(value)
				.build());
	}

	private boolean ContainsSong(ArrayList<Song> list, Song s) {
		if (list != null && s != null) {
			for (Song l : list) {
				if (l != null && l.getId() == s.getId()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A random index into songs that avoids the current song and the songs recently played or
	 * skipped. When all are excluded, any song but the current one is taken.
	 */
	public int GetTheNextRandomSong(ArrayList<Song> lastPlayed, ArrayList<Song> skipped, ArrayList<Song> songs, Song current) {
		if (songs == null || songs.size() < 2) {
			return 0;
		}
		ArrayList<Integer> fresh = new ArrayList<Integer>();
		ArrayList<Integer> notCurrent = new ArrayList<Integer>();
		for (int i = 0; i < songs.size(); i++) {
			Song s = songs.get(i);
			if (current == null || s.getId() != current.getId()) {
				notCurrent.add(i);
				if (!ContainsSong(lastPlayed, s) && !ContainsSong(skipped, s)) {
					fresh.add(i);
				}
			}
		}
		ArrayList<Integer> pick = fresh.isEmpty() ? notCurrent : fresh;
		if (pick.isEmpty()) {
			return 0;
		}
		int next = pick.get(rand.nextInt(pick.size()));
		Log.i(TAG, "GetTheNextRandomSong() " + Integer.toString(next));
		return next;
	}

	/** "m:ss", or "h:mm:ss" from one hour. */
	public String milliSecondsToTimer(long milliseconds) {
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}

	/** The played share of the song, 0 to 100. */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	/** The position in milliseconds of a progress bar position (0 to 100). */
	public int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}

	/** The device id and the last known location, or null when no location is known. */
	public LocationAndUser PopulateLocAnduser(Context c) {
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (loc == null) {
			return null;
		}
		LocationAndUser lu = new LocationAndUser();
		lu.setAndroidId(GetAndroidId(c));
		lu.setLocationObj(loc);
		return lu;
	}
}
