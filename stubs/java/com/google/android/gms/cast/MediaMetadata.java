/*
 * Stand-in for Google Play services' cast MediaMetadata: typed string fields and images.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaMetadata {

	public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
	public static final String KEY_TITLE = "title";
	public static final String KEY_ARTIST = "artist";
	public static final String KEY_ALBUM_TITLE = "albumTitle";
	public static final String KEY_STUDIO = "studio";

	private final Map<String, String> strings = new HashMap<String, String>();
	private final List<WebImage> images = new ArrayList<WebImage>();

	/**
	 * The media type is ignored here. The library's MediaMetadata keeps it and returns it from
	 * getMediaType.
	 */
	public MediaMetadata(int mediaType) {
	}

	public void putString(String key, String value) {
		strings.put(key, value);
	}

	public String getString(String key) {
		return strings.get(key);
	}

	public void addImage(WebImage image) {
		images.add(image);
	}
}
