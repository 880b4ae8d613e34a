/*
 * Holds one track entry of a playlist: the collection it belongs to, its track id, path and server
 * root, and a title plus a custom title. The constructor takes all six values in that order, and
 * setters can replace any one of them afterwards. No path joining or choice between the two titles
 * happens here.
 */
package com.ixbetor.music;

public class GetPlaylistTracksResult {

	private long CollectionId;
	private long TrackId;
	private String TrackPath;
	private String ServerRoot;
	private String Title;
	private String CustomTitle;
	
	public GetPlaylistTracksResult(long vCollectionId,long  vTrackId,String vTrackPath,String vServerRoot,String vTitle,String vCustomTitle  ) 
	{
		   CollectionId= vCollectionId;
		   TrackId =vTrackId;
		   TrackPath=vTrackPath;
		   ServerRoot =vServerRoot;
		   Title= vTitle;
		   CustomTitle=vCustomTitle;
	}
	public long getCollectionId() {
		return CollectionId;
	}
	public void setCollectionId(long collectionId) {
		CollectionId = collectionId;
	}
	public long getTrackId() {
		return TrackId;
	}
	public void setTrackId(long trackId) {
		TrackId = trackId;
	}
	public String getTrackPath() {
		return TrackPath;
	}
	public void setTrackPath(String trackPath) {
		TrackPath = trackPath;
	}
	public String getServerRoot() {
		return ServerRoot;
	}
	public void setServerRoot(String serverRoot) {
		ServerRoot = serverRoot;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getCustomTitle() {
		return CustomTitle;
	}
	public void setCustomTitle(String customTitle) {
		CustomTitle = customTitle;
	}
}
