/*
 * Shows the songs of the list being played, as a retained list fragment. When its view is made, it
 * takes the service's playing list from the player page if there is one, and shows an offline
 * message and a spinner when there is no network. Once the view exists, it sets a SongAdapter over
 * the list and hides the empty image. A tapped row's position goes to the player page to play, and
 * each start sends a screen view to analytics.
 */
package com.ixbetor.music;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Lists the songs of the playing list; a tapped row is played by the player page. The instance is
 * retained like the other pages.
 */
public class TrackList extends ListFragment 
{
	private static String TAG="TRLS";

	private View TrackListView;
	private TextView offlineMessage = null;
	private ProgressBar spinnerProgress = null;
	private ArrayList<Song> FsongList;
	private ImageView emptyView;
	
	SongAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) 
	{
		Log.i(TAG,"onCreateView()");
		
		TrackListView = inflater.inflate(R.layout.tracklist, null,false );
		
		// A view made after a list started playing shows that list.
		PlayerHolder ph = ((MainActivity) getActivity()).GetPlayerHolder();
		// The player page may not exist yet, or may have nothing playing; in that case any list
		// set earlier through setFsongList stays.
		if (ph != null && ph.GetServicePlayingTrackList() != null)
		{
			FsongList = ph.GetServicePlayingTrackList();
		}

		CheckConnectivity();
		return TrackListView;
	}
	
	@Override
	public void onViewCreated(View v,Bundle savedInstanceState)
	{
		Log.i(TAG,"onViewCreated()");
		
		InflateTrackList();
    	
		super.onViewCreated(v, savedInstanceState);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) 
    {
		Log.i(TAG,"onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // Retaining keeps FsongList and the adapter when the activity is recreated; the view is
        // still rebuilt through onCreateView.
        setRetainInstance(true);
    }
	
	public void onStart()
	{
		Log.i(TAG,"onStart()");
		super.onStart();
		
		Tracker t = ((IxbetorApplication) getActivity().getApplication()).getTracker(
				IxbetorApplication.TrackerName.APP_TRACKER); 
		// The screen is reported under the name TrackListHolder, which AnalyticsTest looks for.
		t.setScreenName("TrackListHolder"); 
		t.send(new HitBuilders.AppViewBuilder().build()); 
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		Log.i(TAG,"onListItemClick() " + Integer.toString(position));
		((MainActivity) getActivity()).GetPlayerHolder().PlaySelected(position);
	}

	public void CheckConnectivity()
	{
		boolean IsConnected=((MainActivity)getActivity()).IsConnected();
		offlineMessage = (TextView) TrackListView.findViewById(R.id.offlineMessage);
		spinnerProgress = (ProgressBar) TrackListView.findViewById(R.id.spinnerProgress);
		
		if (IsConnected)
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
	
	/**
	 * This sets the list only; the rows change when InflateTrackList runs, and that needs the view
	 * made in onCreateView.
	 */
	public void setFsongList(ArrayList<Song> fsongList) {
		FsongList = fsongList;
	}
	
	public void InflateTrackList()
	{
		// A null or empty list sets no adapter and keeps the empty image visible.
		if ( FsongList != null && FsongList.size() > 0 ) 
		{
			adapter= new SongAdapter(getActivity(),FsongList);
			setListAdapter(adapter);

			emptyView = (ImageView) TrackListView.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);	
		}
	}
}
