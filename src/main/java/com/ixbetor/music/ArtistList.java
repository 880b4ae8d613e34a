/*
 * Shows the artist list as a list fragment, filling it from the activity's InitData the first time
 * its view is created and keeping the list across recreation because the instance is retained.
 * Each view creation checks connectivity to toggle an offline message and spinner, then attaches
 * an ArtistAdapter once the view exists. HighLightSelectedItem lets callers shade the row of a
 * chosen artist, and onStart reports a screen view to the analytics tracker.
 */
package com.ixbetor.music;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class ArtistList extends ListFragment 
{
	private static String TAG="ALST";

	private View ArtListView;
	private TextView offlineMessage = null;
	private ProgressBar spinnerProgress = null;
	private Artist CurrentArt;	
	private ArrayList<Artist> ArtList;
	private ImageView emptyView;
	
	ArtistAdapter adapter;
	PopupWindow popupWindow;
	LinearLayout layoutOfPopup;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) 
	{
		Log.i(TAG,"onCreateView()");
		
		ArtListView = inflater.inflate(R.layout.artistlist, null,false );
 		
		// The list is built only when it is null, so a retained instance reuses the list it
		// already has. If MainActivity has no InitData yet, ArtList stays null and no adapter is
		// set.
		if(ArtList==null)
		{
			Utilities util=new Utilities();
	    	InitData ind=((MainActivity)getActivity()).getInitd();
	    	if (ind !=null)
	    	{
	    	  ArtList = util.GetDisplayArtists(ind.getArtistList());
	    	}
		}

		CheckConnectivity(false);
		return ArtListView;
	}
	
	@Override
	public void onViewCreated(View v,Bundle savedInstanceState)
	{
		Log.i(TAG,"onViewCreated()");
		
		InflateArtList();
    	
		super.onViewCreated(v, savedInstanceState);
	}
	
	 @Override
	 public void onResume()
	 {
		 Log.i(TAG,"onResume()");
		 super.onResume();	
	 }
	 
	public void onActivityCreated(Bundle savedInstanceState) 
    {
		Log.i(TAG,"onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps ArtList across configuration changes, which is why
        // onCreateView rebuilds it only when it is null.
        setRetainInstance(true);
    }
	
	public void onStart()
	{
		Log.i(TAG,"onStart()");
		super.onStart();
		
		  Tracker t = ((IxbetorApplication) getActivity().getApplication()).getTracker(
			      IxbetorApplication.TrackerName.APP_TRACKER); 
			  // Set screen name. 
			  t.setScreenName("ArtistListHolder"); 
			  // Send a screen view. 
			  t.send(new HitBuilders.AppViewBuilder().build()); 
	}
	
	public void onStop()
	{
		Log.i(TAG,"onStop()");
		super.onStop();
	}

	/**
	 * Both views must be found in the inflated layout, or nothing changes. When connected, both
	 * are hidden; when offline, both are shown. ArtListView must already be inflated, so this has
	 * to run after the inflate in onCreateView.
	 */
	public void CheckConnectivity(boolean ForceReload)
	{
		boolean IsConnected=((MainActivity)getActivity()).IsConnected();
		offlineMessage = (TextView) ArtListView.findViewById(R.id.offlineMessage);
		spinnerProgress = (ProgressBar) ArtListView.findViewById(R.id.spinnerProgress);
		
		if (offlineMessage!= null && spinnerProgress!=null )
		{
			if (IsConnected )
		    {
				
		    	offlineMessage.setVisibility(View.GONE);
		    	spinnerProgress.setVisibility(View.GONE);
		    }
		    else
		    {
		    	offlineMessage.setVisibility(View.VISIBLE);
		    	spinnerProgress.setVisibility(View.VISIBLE);
		    }
		}
	}
	
	public Artist getCurrentArtist() {
		return CurrentArt;
	}

	public void setCurrentArtist(Artist currentArtist) {
		this.CurrentArt = currentArtist;
	}
	
	public void InflateArtList()
	{
		// With a null or empty list, no adapter is attached and the empty image keeps the
		// visibility the layout gives it.
		if ( ArtList != null && ArtList.size() > 0 ) 
		{
			adapter= new ArtistAdapter(getActivity(),ArtList);
			setListAdapter(adapter);

			emptyView = (ImageView) ArtListView.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);	
		}
    	
	}
	
	public void HighLightSelectedItem(Artist art)
	{
		// Falls back to the InitData list itself, whereas onCreateView passes that list through
		// Utilities.GetDisplayArtists.
		if (ArtList==null)
		{
			ArtList=((MainActivity)getActivity()).getInitd().getArtistList();
		}
		
		if (ArtList!=null )
		{
			ListView lv=getListView();
			Artist ar;
		if( lv!=null)
		{	
			Log.i("art444",Integer.toString(lv.getChildCount()));
			Log.i("art444",Integer.toString(ArtList.size()));
			// Child views only cover the visible rows, so offset by the first visible position
			for (int i=0;i<lv.getChildCount();i++)
			{
				View item= lv.getChildAt(i);
				// Example: with first visible position 12, the child at i = 3 reads ArtList index
				// 15. Rows are matched by ArtistId, not by object identity.
				ar=ArtList.get(lv.getFirstVisiblePosition()+i);
				if (art.getArtistId()==ar.getArtistId())
				{
					Log.i("art444","match");
					item.setBackgroundColor(Color.GRAY);
				}
				else
					item.setBackgroundColor(Color.WHITE);
			}
		}
		}
	}
	
}
