/*
 * Groups the data handed to the app at start-up: the user's playlists, default images, default
 * playlist tracks, default collection, daily message, artists and a DefaultPlay value. Every field
 * starts null until its setter runs. Each getter returns the stored reference itself, so a caller
 * that changes a returned list changes what InitData holds. The ArtistList fragment reads
 * getArtistList to fill its artist view.
 */
package com.ixbetor.music;

import java.util.ArrayList;

public class InitData
{


	private ArrayList<Collection> PlaylistForUser;
	private  ArrayList<Picture> DefaultAppImages; 
	private  ArrayList<Song> DefaultPlaylistTracks;
	private Collection defaultCollection;
	private DailyAppMessage dailyappmessage;
	private ArrayList<Artist> ArtistList;
	private DefaultPlay defaultplay;
	
	
	public DefaultPlay getDefaultplay() {
		return defaultplay;
	}

	public void setDefaultplay(DefaultPlay defaultplay) {
		this.defaultplay = defaultplay;
	}

	public DailyAppMessage getDailyappmessage() {
		return dailyappmessage;
	}

	public void setDailyappmessage(DailyAppMessage dailyappmessage) {
		this.dailyappmessage = dailyappmessage;
	}

	public ArrayList<Song> getDefaultPlaylistTracks() {
		return DefaultPlaylistTracks;
	}

	public void setDefaultPlaylistTracks(
			ArrayList<Song> defaultPlaylistTracks) {
		DefaultPlaylistTracks = defaultPlaylistTracks;
	}

	public ArrayList<Collection> getPlaylistForUser() {
		return PlaylistForUser;
	}

	public void setPlaylistForUser(ArrayList<Collection> playlistForUser) {
		PlaylistForUser = playlistForUser;
	}

	public ArrayList<Picture> getDefaultAppImages() {
		return DefaultAppImages;
	}

	public void setDefaultAppImages(ArrayList<Picture> defaultAppImages) {
		DefaultAppImages = defaultAppImages;
	}

	public Collection getDefaultCollection() {
		return defaultCollection;
	}

	public void setDefaultCollection(Collection defaultCollection) {
		this.defaultCollection = defaultCollection;
	}

	public ArrayList<Artist> getArtistList() {
		return ArtistList;
	}

	public void setArtistList(ArrayList<Artist> artistList) {
		ArtistList = artistList;
	}
}
