/*
 * Holds one artist's fields through plain getters and setters, with no checks on any value. The
 * adapter and list fragment show the name, and they compare or send ArtistId to identify the
 * artist.
 */
package com.ixbetor.music;

public class Artist 
{
	private long ArtistId;
	private String Name;
	private boolean DontDisplay;
	private long position;
	public int getTrackCount() {
		return TrackCount;
	}
	public void setTrackCount(int trackCount) {
		TrackCount = trackCount;
	}

	private int TrackCount;
	public long getArtistId() {
		return ArtistId;
	}
	public void setArtistId(long artistId) {
		ArtistId = artistId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public boolean isDontDisplay() {
		return DontDisplay;
	}
	public void setDontDisplay(boolean dontDisplay) {
		DontDisplay = dontDisplay;
	}
	public long getPosition() {
		return position;
	}
	public void setPosition(long position) {
		this.position = position;
	}
}
