/*
 * Shows the user's playlists as a list fragment and reacts to taps on them. onCreateView inflates
 * the layout and, when the activity reports a connection, starts GetInitData. GetInitData fetches
 * the initial app data off the main thread, parses it, stores it on MainActivity, fills the list
 * and hands the default playlist to the player fragment found by tag. onStart launches
 * GetAddressTask, which turns the device location into country, state and city and sends an
 * analytics screen view carrying them. A tap looks up the collection at that position in the
 * activity's data, highlights its visible row and asks the activity to play it.
 */
package com.ixbetor.music;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaylistHolder extends ListFragment implements AdapterView.OnItemClickListener {

	private String TAG = "PLHD"; //PLHD = playlistholder
	
	CollectionAdapter adapter;
	
	private TextView offlineMessage;
	private ProgressBar spinnerProgress;
	private ImageView emptyView;

	LinearLayout layoutOfPopup;
	PopupWindow popupWindow;
	
	/**
	 * Loaded from MainActivity's init data on a tap or highlight; the adapter was built from the
	 * same getPlaylistForUser list, so row positions index into it.
	 */
	private ArrayList<Collection> CollectionList;
	
	/**
	 * Collection from the most recent tap, or whatever setCurrentCollection last stored.
	 */
	private Collection CurrentCollection;

	 /**
	  * Kept so that CheckConnectivity, PopulatePlayListHolderListView and HighLightSelectedItem
	  * can look up child views after inflation.
	  */
	 private View PlaylistHolderView;   // this the reference to the created view object
	 
	 
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 	Log.i( TAG, "onCreateView()");
	        // You must pass false to attachToRoot during inflate() so we don't attach it
	        // twice.  It will be attached for you later, but this will make sure LayoutParams
	        // are preserved.  Wicked-subtle issue.
		 	PlaylistHolderView = inflater.inflate(R.layout.playlistholder, null, false);
	        // Inflate the layout for this fragment
		 	
		 	if (((MainActivity) getActivity()).IsConnected()) {
		 		 // Offline, no fetch starts here; CheckConnectivity below shows the offline
		 		 // message and spinner instead, and a later CheckConnectivity(true) with a
		 		 // connection starts the fetch.
		 		 new GetInitData().execute();	
		 	}

	        // Call the method that will work with our view
		 	CheckConnectivity(false);
		 	
	        return PlaylistHolderView;
	    }
	 
	 
	/**
	 * Looks up location data and reverse-geocodes it on a background thread, then reports the
	 * screen view on the main thread. Lu is written in doInBackground and read in onPostExecute,
	 * which AsyncTask runs afterwards.
	 */
	private class GetAddressTask extends AsyncTask<Void, Void, Void> {
	    Context mContext;
	    LocationAndUser Lu;
	    public GetAddressTask(Context context) {
	        super();
	        mContext = context;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        
	    	Tracker t = ((IxbetorApplication) getActivity().getApplication()).getTracker(IxbetorApplication.TrackerName.APP_TRACKER);
	    	
			// Set screen name.
			t.setScreenName("PlayerListHolder");
			
			
			if (Lu != null) {
				Log.i("787getAndroidId",String.valueOf(Lu.getAndroidId()));
				Log.i("787getCountry",String.valueOf(Lu.getCountry()));
				Log.i("787getState",String.valueOf(Lu.getState()));
				Log.i("787getCity",String.valueOf(Lu.getCity()));
			}
			
	    	
	    	// A null Lu or a missing country sends a view hit with no custom dimensions; otherwise
	    	// dimensions 1 to 4 carry the device id, country, state and city.
	    	if (Lu==null || Lu.getCountry()==null) {
	    		t.send(new HitBuilders.AppViewBuilder().build());
	    	}
	    	else {
	    		t.send(new HitBuilders.AppViewBuilder()
	    			.setCustomDimension(1, Lu.getAndroidId())
	    			.setCustomDimension(2, Lu.getCountry())
	    			.setCustomDimension(3, Lu.getState())
	    			.setCustomDimension(4, Lu.getCity())
	    			.build());
	    	}
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	        
	    	Utilities util = new Utilities();
	    	// Null means there is no location and user data, so geocoding is skipped and
	    	// onPostExecute sends the plain hit.
	    	Lu = util.PopulateLocAnduser(mContext);
	    			
	    	if (Lu==null) {
	    		Log.i("787", "Lu is null");
	    		return null;
	    	}
	    	
	    	// Geocoder does blocking network I/O, which is why this runs in doInBackground.
	    	final Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
	    	List<Address> addresses = null;
	    	Location loc = Lu.getLocationObj();

	        try {
	            addresses = geocoder.getFromLocation(
	            		loc.getLatitude(),
	            		loc.getLongitude(),
	                            // Get just a single address.
	                            1);
	        } catch (IOException ioException) {
	        	Log.e("getLocation()","IO Exception in getFromLocation()");
	            ioException.printStackTrace();
	            // On a geocoder failure Lu keeps whatever PopulateLocAnduser put in it and the
	            // task ends early.
	            return null;
	        } catch (IllegalArgumentException illegalArgumentException) {
	        	String errorString = "Illegal arguments " + 
						Double.toString(loc.getLatitude()) + " , " +
						Double.toString(loc.getLongitude()) +
						" passed to address service";
	            Log.e("getLocation()",errorString);
	            illegalArgumentException.printStackTrace();
	            return null;
	        }

	        // Only fill in location details when an address was found.
	        if (addresses != null && addresses.size() > 0) {
	            // Only the first address is used; country name, admin area and locality fill
	            // country, state and city, and Geocoder may leave any of them null.
	            Address address = addresses.get(0);
	            
	            Lu.setCountry(address.getCountryName());
	            Lu.setState(address.getAdminArea());
	            Lu.setCity(address.getLocality());
	            
	        }
	        return null;
	    }

	   
	}
	 
	/**
	 * Fetches the initial app data JSON in the background and applies it on the main thread;
	 * jsonStr carries the body between the two steps.
	 */
	private class GetInitData extends AsyncTask<Void, Void, Void> {
		String jsonStr;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {

        	RestHandler rh = new RestHandler();
        	String InitDataUrl = "http://www.music-app.example/api/Data/GetInitialAppData/1";
            // This call appends device parameters, tries cached answers first and may return null
            // after its fallback request fails.
            jsonStr = rh.MakeHttpCallURLConnection(InitDataUrl, getActivity(),"GetInitialAppData","Init Load");
           
    	 	
            return null;
        }
       
        @Override
        protected void onPostExecute(Void result) {
        	Log.i(TAG, " onPostExecute()");
            super.onPostExecute(result);
            
            
            // With no body, the list, the activity's data and the player stay as they were.
            if (jsonStr == null || jsonStr == "") {
                Log.i("eee","result null or empty string");
            }
            else
        	{
            	// A parse or UI error is caught and logged instead of crashing the fragment; steps
            	// already done before the error remain.
            	try {
	        		JsonUtil Ju = new JsonUtil();
	        		InitData inida = Ju.ParseInitData(jsonStr);
	        		
	        		//Now populate the list view with values in inida
	        		((MainActivity) getActivity()).setInitd(inida);
	        		PopulatePlayListHolderListView(inida);
	        		
	        		// The player fragment is found by the activity's tag for index 1; if it is not
	        		// added yet, it does not receive the default playlist here.
	        		FragmentManager fmPlayerHolder = getActivity().getSupportFragmentManager();
	        		Fragment fPlayerHolder= fmPlayerHolder.findFragmentByTag(((MainActivity) getActivity()).getFragmentTag(1));
	        		
	        		if (fPlayerHolder != null) {
		        		//Now set initial collection
		        		((PlayerHolder) fPlayerHolder).InitializeDefaultPlaylist(inida.getDefaultPlaylistTracks(),inida.getDefaultCollection());
	        		}	
	        		
            	}
            	catch (Exception e) {
            		Log.i("lll",e.getMessage() + " " + e.toString());
            	}
            }
            
        }
    }

	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		
		// Retaining the instance keeps fields such as CurrentCollection and CollectionList across
		// configuration changes.
		this.setRetainInstance(true);
	}
	
	
	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
		// A new task starts on each onStart, so each return to the foreground sends one analytics
		// screen view.
		new GetAddressTask(getActivity()).execute();
	}


	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The list is read again from the activity on each tap, so the position indexes the same
		// list the adapter shows.
		CollectionList = ((MainActivity) getActivity()).getInitd().getPlaylistForUser();
		CurrentCollection = CollectionList.get(position);

		// The collection id forms the last path segment; for example, id 42 ends the path in
		// GetPlaylist/42.
		String PlaylistRestURL = "http://www.music-app.example/api/Data/GetPlaylist/" + Long.toString(CurrentCollection.getCollectionId());
		
		HighLightSelectedItem(CurrentCollection);
		
		
		
		((MainActivity) getActivity()).RunPlayerForUrl(PlaylistRestURL, CurrentCollection,null);
		
    }
	
	/**
	 * Shows the offline message and spinner when there is no connection and hides them when there
	 * is one. Online, ForceReload set to true also fetches the init data again. Views are looked
	 * up on each call, so PlaylistHolderView must already be inflated.
	 */
	public void CheckConnectivity(boolean ForceReload) {
		boolean IsConnected = ((MainActivity) getActivity()).IsConnected();
	
		offlineMessage = (TextView) PlaylistHolderView.findViewById(R.id.offlineMessage);
		spinnerProgress = (ProgressBar) PlaylistHolderView.findViewById(R.id.spinnerProgress);
	 	
	 	if (offlineMessage != null && spinnerProgress != null) {
	 		if (IsConnected) {
	 			offlineMessage.setVisibility(View.GONE);
	 			spinnerProgress.setVisibility(View.GONE);
	 			
	 			if (ForceReload) {
	 				 new GetInitData().execute();
	 			}
	 		}
	 		else {
	 			offlineMessage.setVisibility(View.VISIBLE);
	 			spinnerProgress.setVisibility(View.VISIBLE);
	 		}					
	 	}

	}
	

	
	//==Getters and Setters==//
	public Collection getCurrentCollection() {
		return CurrentCollection;
	}

	public void setCurrentCollection(Collection currentCollection) {
		CurrentCollection = currentCollection;
	}



	/**
	 * Builds a new adapter over the user's playlists, registers this fragment for item clicks and
	 * hides the empty placeholder image. Called from GetInitData after parsing, once the list view
	 * exists.
	 */
	public void PopulatePlayListHolderListView(InitData inida) {
		Log.i("PPH", "PopulatePlayListHolderListView()");
		CollectionAdapter collAdt = new CollectionAdapter(getActivity(),inida.getPlaylistForUser());
		setListAdapter(collAdt);
		
		getListView().setOnItemClickListener(this);
		
		emptyView = (ImageView) PlaylistHolderView.findViewById(R.id.empty);

		emptyView.setVisibility(View.GONE);
	}
	
	/**
	 * Colors only the rows now on screen: gray for the row whose collection id equals c's, white
	 * for the rest; does nothing for a null c.
	 */
	public void HighLightSelectedItem(Collection c) {
	
		if (c != null) {
			if (CollectionList == null) {
				CollectionList = ((MainActivity) getActivity()).getInitd().getPlaylistForUser();
			}
			
			
			if (CollectionList != null) {
				ListView lv = getListView();

				Collection coll;
				
				if (lv != null) {
					// Child views only cover the visible rows, starting at the first visible position
					int firstVisible = lv.getFirstVisiblePosition();
					for (int i=0; i < lv.getChildCount(); i++) {
						View item = lv.getChildAt(i);
						// Child index i shows list position firstVisible + i; for example, with
						// position 5 at the top, child 2 is collection 7.
						coll = CollectionList.get(firstVisible + i);
						
						if (c.getCollectionId()==coll.getCollectionId()) {
							item.setBackgroundColor(Color.GRAY);
						}
						else {
							item.setBackgroundColor(Color.WHITE);
						}
					}
				}
			}
		}
	}

}
