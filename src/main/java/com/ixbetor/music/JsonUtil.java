/*
 * Turns JSON text from the music service into InitData, Song and Collection model objects using
 * org.json. ParseInitData builds the startup InitData, whose DefaultAppImages list the two
 * track-list parsers take back in to give tracks artwork, cycling through the images by track
 * position. Fields read with getX are required and raise JSONException when absent, while optX
 * fields fall back to zero, false or a given default. Every method catches JSONException and
 * returns whatever it had built before the failure instead of throwing.
 */
package com.ixbetor.music;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public InitData ParseInitData(String jsonStr)
	{
		// Created before the try so that a null input or a parse failure still returns an object,
		// holding only the parts set before the exception.
		InitData initd=new InitData(); 
        try {
                // A null string skips all parsing and yields the empty InitData.
                if (jsonStr != null) {
                    JSONObject jsonObj = new JSONObject(jsonStr);                     
                    
                    DailyAppMessage daily=new DailyAppMessage();  
                    // isNull is true both for an absent key and for an explicit JSON null, so the
                    // daily message is optional and stays unset in either case.
                    if (!jsonObj.isNull("DailyAppMessage")) {
	                    JSONObject Jdaily=jsonObj.getJSONObject("DailyAppMessage");
	                    daily.setDailyMessageId(Jdaily.optLong("DailyMessageId"));  
	                    daily.setEndDate(Jdaily.getString("EndDate"));
	                    daily.setIsActive(Jdaily.optBoolean("IsActive"));
	                    daily.setIsDefault(Jdaily.optBoolean("IsDefault"));
	                    daily.setMessageContent(Jdaily.getString("MessageContent"));
	                    daily.setStartDate(Jdaily.getString("StartDate"));
	                    daily.setUserId(Jdaily.optLong("UserId"));
	                    
	                    initd.setDailyappmessage(daily);
                    }
                    
                    
                    // Unlike the daily message, DefaultPlay, ArtistList, DefaultAppImages,
                    // DefaultPlaylistTracks and PlaylistsForUser are required, and any one missing
                    // aborts the rest of the parse.
                    JSONObject defaultplay = jsonObj.getJSONObject("DefaultPlay");  
                    DefaultPlay defp=new DefaultPlay();
                    defp.setDefaultId(defaultplay.optLong("DefaultId"));
                    defp.setItemId(defaultplay.optLong("ItemId"));
                    defp.setItemName(defaultplay.getString("ItemName"));
                    defp.setItemType(defaultplay.getString("ItemType"));
                    defp.setItemTypeCode(defaultplay.optInt("ItemTypeCode"));
                    initd.setDefaultplay(defp);
                    
                    
                    JSONArray ArtistList = jsonObj.getJSONArray("ArtistList");
                    ArrayList<Artist> ArtList=new ArrayList<Artist>();
                    for (int i = 0; i < ArtistList.length(); i++) {                         
                    	Artist A=new Artist();
                        JSONObject Ja = ArtistList.getJSONObject(i);
                        A.setArtistId(Ja.getLong("ArtistId"));
                        A.setName(Ja.getString("Name"));
                        A.setDontDisplay(Ja.optBoolean("DontDisplay",false));
                        A.setTrackCount(Ja.optInt("TrackCount"));
                        // Position records the artist's index in the server array, preserving its
                        // order.
                        A.setPosition(i);
                        ArtList.add(A);
                    }
                    initd.setArtistList(ArtList);
                    
                    JSONArray DefaultAppImages = jsonObj.getJSONArray("DefaultAppImages");
                    ArrayList<Picture> PictList=new ArrayList<Picture>();
                    for (int i = 0; i < DefaultAppImages.length(); i++) {                         
                    	Picture p=new Picture();
                    	JSONObject Jp=DefaultAppImages.getJSONObject(i);
                    	p.setPictureId(Jp.getLong("PictureId"));  
                    	p.setAltText(Jp.getString("AltText"));
                    	p.setIsActive(Jp.optBoolean("IsActive"));
                    	p.setLookupId(Jp.optInt("LookupId"));
                    	p.setMappedtoId(Jp.optInt("MappedtoId"));
                    	p.setPathBig(Jp.getString("PathBig"));
                    	p.setPathMedium(Jp.getString("PathMedium"));
                    	p.setPathSmall(Jp.getString("PathSmall"));
                    	p.setPriority(Jp.getString("Priority"));
                    	p.setDescription(Jp.getString("Description"));
                    	PictList.add(p); 
                    }
                    initd.setDefaultAppImages(PictList); 
                    // Image count drives the artwork cycling below; with zero images, tracks keep
                    // their own ImageUrl or the empty default.
                    int ImagesLength=PictList.size();
                    
                    JSONArray DefaultPlaylistTracks = jsonObj.getJSONArray("DefaultPlaylistTracks");
                    ArrayList<Song> tracks=new ArrayList<Song>();
                    for (int i = 0; i < DefaultPlaylistTracks.length(); i++) {                         
                    	Song s=new Song();
                        JSONObject c = DefaultPlaylistTracks.getJSONObject(i);
                        s.setArtistId(c.optLong("ArtistId"));
                        s.setCollectionId(c.optLong("CollectionId"));
                        s.setCustomTitle(c.getString("CustomTitle"));
                        // Both Id and TrackId come from the TrackId key.
                        s.setId(c.optLong("TrackId"));
                        s.setServerRoot(c.getString("ServerRoot"));
                        s.setTitle(c.getString("Title"));
                        s.setTrackId(c.optLong("TrackId"));
                        s.setTrackPath(c.getString("TrackPath"));
                        // optString with an empty default means a missing ImageUrl becomes an
                        // empty string, which the fallback check below treats like null.
                        s.setImageUrl(c.optString("ImageUrl",""));
                        
                        s.setPosition(i);
                        
                        // Tracks without their own image cycle through the default app images
                        if(s.getImageUrl()==null||s.getImageUrl().isEmpty())
                        {
                       	 // Both branches pick image i modulo the image count; for example, with 3
                       	 // images, track 4 gives 4 % 3 = 1 and uses the second image's PathBig.
                       	 if(i<ImagesLength )
                    		 s.setImageUrl(PictList.get(i).getPathBig());
                       	 else
                       		 if (ImagesLength>0)
                       		 {
                       			 int rem=i%ImagesLength ;
                       			 s.setImageUrl(PictList.get(rem).getPathBig());
                       		 }
                        }
                        // Linear search over the parsed artists; the first artist whose id matches
                        // supplies the name and DontDisplay flag, and a track with no matching
                        // artist keeps those fields unset.
                        for (int j=0; j<ArtList.size();j++ )
                        {
                        	if (ArtList.get(j).getArtistId() == s.getArtistId())
                        	{
                        		s.setDontDisplayArtistName(ArtList.get(j).isDontDisplay());
                        		s.setArtistName(ArtList.get(j).getName());
                        		break;
                        	}
                        } 
                         
                        tracks.add(s); 
                    }
                    initd.setDefaultPlaylistTracks(tracks);
                    
                    
                    JSONArray PlaylistsForUser = jsonObj.getJSONArray("PlaylistsForUser");
                    ArrayList<Collection> colls=new ArrayList<Collection>();
                    
                    for (int i = 0; i < PlaylistsForUser.length(); i++) {
                    	Collection c=new Collection();
                    	JSONObject co=PlaylistsForUser.getJSONObject(i);
                    	c.setCollectionId(co.getLong("CollectionId"));
                    	c.setIsActive(co.optBoolean("IsActive"));
                    	c.setIsVideo(co.optBoolean("IsVideo"));
                    	c.setName(co.getString("Name"));
                    	c.setOwnerId(co.optLong("OwnerId"));
                    	c.setTrackCount(co.optInt("TrackCount"));
                    	
                    	// Only active, non-video playlists with at least one track are kept, so a
                    	// filtered-out playlist can never become the default collection.
                    	if (c.isIsActive() && !c.isIsVideo() && c.getTrackCount()>0 ) 
                    	{
                    		colls.add(c);
                    		// DefaultPlay's ItemId is matched against collection ids; if several
                    		// kept playlists share that id, the last one seen wins.
                    		if (defp.getItemId()==c.getCollectionId())
                    			initd.setDefaultCollection(c);
                    		
                    	} 
                    }
                    initd.setPlaylistForUser(colls);
                    
                    
                    return initd;
                    
                } 
        	} catch (JSONException e) {
            e.printStackTrace(); 
        }
        return initd;
	}
	
	

	
	 /**
	  * Parses a JSON array of tracks into Songs in array order; the ImageUrl always comes from the
	  * default app images by position rather than from the JSON, and artist names are not filled
	  * in. initdata must already hold the DefaultAppImages list from ParseInitData.
	  */
	 public ArrayList<Song>  GetTrackListFromJson(String jsonstr,InitData initdata) {
		 
    	 ArrayList<Picture> PictList=initdata.getDefaultAppImages();
    	 int ImagesLength=PictList.size();
    	 ArrayList<Song> FsongListTemp= new ArrayList<Song>();  
    	 try {
             JSONArray json = new JSONArray(jsonstr);
             for (int i = 0; i < json.length(); i++) {
                 Song s=new Song();
                 JSONObject c = json.getJSONObject(i);
                 // ArtistId is required here, whereas ParseInitData reads it optionally, so a
                 // track lacking it ends the loop and only the earlier tracks are returned.
                 s.setArtistId(c.getLong("ArtistId"));
                 s.setCollectionId(c.optLong("CollectionId"));
                 s.setCustomTitle(c.getString("CustomTitle"));
                 s.setId(c.optLong("TrackId"));
                 s.setServerRoot(c.getString("ServerRoot"));
                 s.setTitle(c.getString("Title"));
                 s.setTrackId(c.optLong("TrackId"));
                 s.setTrackPath(c.getString("TrackPath"));
                 s.setPosition(i);

                 // Same cycling as in ParseInitData: with 2 images, tracks 0,1,2,3 get images
                 // 0,1,0,1; with none, ImageUrl is left unset.
                 if(i<ImagesLength )
             		 s.setImageUrl(PictList.get(i).getPathBig());
                 else
                	 if (ImagesLength>0)
                	 {
                		 int rem=i%ImagesLength ;
                		 s.setImageUrl(PictList.get(rem).getPathBig());
                	 }
                 FsongListTemp.add(s); 
             }
             return FsongListTemp;
 		} catch (JSONException e1) {
 			// On failure the list holds every track parsed before the bad entry.
 			e1.printStackTrace();
 		}  
		 return FsongListTemp;
	 }
	 
	 /**
	  * Parses an artist's track array, reading album, single, description, meta title and lyrics
	  * fields that the playlist parser ignores; artwork is assigned from the default images by
	  * position exactly as in GetTrackListFromJson.
	  */
	 public ArrayList<Song>  GetArtistTrackListFromJson(String jsonstr,InitData initdata) { 
		 // These checks only log and do not return, so execution continues into the parsing below.
		 if (jsonstr==null || jsonstr.isEmpty())
			 Log.i("212","jsonstr is null or empty");
		 if (initdata==null)
			 Log.i("212","initdata is null");
    	 ArrayList<Picture> PictList=initdata.getDefaultAppImages();
    	 int ImagesLength=PictList.size();
    	 ArrayList<Song> FsongListTemp= new ArrayList<Song>(); 
    	 try {
             JSONArray json = new JSONArray(jsonstr);
             for (int i = 0; i < json.length(); i++) {
                 Song s=new Song();
                 JSONObject c = json.getJSONObject(i);
                 s.setArtistId(c.getLong("ArtistId"));
                 // CustomTitle is filled from the Title key, so both titles hold the same text.
                 s.setCustomTitle(c.getString("Title"));
                 s.setId(c.optLong("TrackId"));
                 s.setServerRoot(c.getString("ServerRoot"));
                 s.setTitle(c.getString("Title"));
                 s.setTrackId(c.optLong("TrackId"));
                 s.setAlbumId(c.optLong("AlbumId"));
                 s.setTrackPath(c.getString("TrackPath"));
                 s.setIsSingle(c.optBoolean("IsSingle",false));
                 // Description, MetaTitle and Lyrics are read with getString, so a track missing
                 // any of them stops parsing at that track.
                 s.setDescription(c.getString("Description"));
                 s.setMetaTitle(c.getString("MetaTitle"));
                 s.setLyrics(c.getString("Lyrics"));
                 
                 s.setPosition(i);

                 if(i<ImagesLength )
             		 s.setImageUrl(PictList.get(i).getPathBig());
                 else
                	 if (ImagesLength>0)
                	 {
                		 int rem=i%ImagesLength ;
                		 s.setImageUrl(PictList.get(rem).getPathBig());
                	 }
                 FsongListTemp.add(s); 
             }
             return FsongListTemp;
 		} catch (JSONException e1) {
 			e1.printStackTrace();
 		}  
		 return FsongListTemp;
	 }
	 
	 
	 
	 
	 /**
	  * Parses a JSON array of playlists, keeping only active, non-video ones with at least one
	  * track, the same rule ParseInitData applies to PlaylistsForUser.
	  */
	 public ArrayList<Collection>  GetCollectionListFromJson(String jsonstr) {
		ArrayList<Collection> CollectionList= new ArrayList<Collection>();
		try {
			JSONArray json = new JSONArray(jsonstr);
			for (int i = 0; i < json.length(); i++) {
				JSONObject e=json.getJSONObject(i);
				// OwnerId and TrackCount are required here, though ParseInitData treats them as
				// optional.
				Collection c=new Collection(e.getLong("CollectionId"),e.getString("Name"),e.getLong("OwnerId"),
						e.optBoolean("IsVideo"),e.optBoolean("IsActive"),e.getInt("TrackCount"));
				if (c.isIsActive() && !c.isIsVideo() && c.getTrackCount()>0 ) 
					CollectionList.add(c);
			}
		} catch (JSONException e1) {
			Log.i("kk", e1.toString());
			e1.printStackTrace();
			// Returns the playlists accepted before the failing entry, skipping the count log
			// below.
			return CollectionList;
		} 
		// Logs how many playlists passed the filter, not how many were in the array.
		Log.i("kk", Integer.toString(CollectionList.size()));
		return CollectionList;
	}
	 
	
}
