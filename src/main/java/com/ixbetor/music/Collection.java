/*
 * Holds one playlist collection's name, id, owner, video and active flags, and track count. These
 * are set all at once by the full constructor or one by one through setters. CollectionAdapter
 * compares CollectionId with the activity's current collection to shade the selected row.
 */
package com.ixbetor.music;

public class  Collection  
{
	private  String  Name;
	/**
	 * Starts at 0, so an instance made with the no-argument constructor reports id 0 until
	 * setCollectionId is called.
	 */
	private long CollectionId=0;
	private long OwnerId;
	private boolean IsVideo;
	private boolean IsActive;
	private int TrackCount;
	
	public String getName() {
		return Name;
	}
	
	public long getCollectionId() {
		return CollectionId;
	}

	public Collection(long CollCollectionId, String CollName,long mOwnerId,boolean mIsVideo,boolean mIsActive,int mTrackCount ) 
	{
		this.Name = CollName;
		this.CollectionId = CollCollectionId;
		this.OwnerId= mOwnerId;
		this.IsVideo=mIsVideo;
		this.IsActive=mIsActive;
		this.TrackCount=mTrackCount;

	}
	
	public Collection()
	{
		
	}
	public long getOwnerId() {
		return OwnerId;
	}
	public void setOwnerId(long ownerId) {
		OwnerId = ownerId;
	}
	public boolean isIsVideo() {
		return IsVideo;
	}
	public void setIsVideo(boolean isVideo) {
		IsVideo = isVideo;
	}
	public boolean isIsActive() {
		return IsActive;
	}
	public void setIsActive(boolean isActive) {
		IsActive = isActive;
	}

	public int getTrackCount() {
		return TrackCount;
	}

	public void setTrackCount(int trackCount) {
		TrackCount = trackCount;
	}

	public void setName(String name) {
		Name = name;
	}
	public void setCollectionId(long collid) {
		CollectionId = collid;
	}
 
	 
}
