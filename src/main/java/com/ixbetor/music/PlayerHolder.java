/*
 * A fragment that holds the player controls and sends play, pause, next and previous either to a
 * bound MusicService for local playback or to a Cast receiver through a RemoteMediaPlayer.
 * onCreateView looks up the views, starts the progress poll, checks connectivity, builds the Cast
 * route selector, and binds and starts the service. onServiceConnected then pulls the playing
 * list, collection and any surviving Cast objects back from the service. Every Universal* action
 * first calls updateCastStates and picks cast mode only when the API client is connected and a
 * remote player exists. While offline, a tapped action is stored in RequestedOperation and
 * replayed by CheckConnectivity once the connectivity receiver reports the network is back.
 */
package com.ixbetor.music;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Registers itself as the seek bar listener in SetupButtonClicks and as the GoogleApiClient
 * connection callbacks in startSession, so onConnected drives the receiver launch.
 */
@SuppressLint("NewApi")
public class PlayerHolder extends Fragment implements SeekBar.OnSeekBarChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Wraps IncomingHandler and reaches the service in two ways: as the "Messenger" intent extra
	 * and through setmActivityMessenger. The service uses it to send bundles keyed RemoteControl,
	 * UpdateSongData or CheckConnectivity.
	 */
	Messenger mActivityMessenger;
	
	private SongAdapter songAdt;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected and onDestroy. UniversalPlay,
	 * UniversalPause, UniversalNext and UniversalPrev call it without a null check, so they need
	 * the binding to be up.
	 */
	private MusicService musicSrv;
	/**
	 * playIntent and musicConnection are each made once; because the instance is retained, a view
	 * rebuilt after rotation neither binds again nor makes a second connection.
	 */
	public Intent playIntent;
	public ServiceConnection musicConnection;
	/**
	 * Decides whether onDestroy unbinds; StopService clears it after it unbinds itself.
	 */
	private boolean musicBound=false;
			
	private ArrayList<GetPlaylistTracksResult> TrackList;
	/**
	 * The fragment's own copy of the playing list: reset to empty in onCreateView, replaced by the
	 * service list on connect, and used for random picks by GetNextSongFromFrag when no service is
	 * bound.
	 */
	private ArrayList<Song> FsongList;
	private ListView FsongView;
	
	private InitData initdata;  
	
	
	private String TAG="PlayerHolderFrag";
		
	 // Handler to update UI timer, progress bar etc,.
     private Handler mHandler = new Handler();
     private SeekBar songProgressBar;
     private TextView songTitleLabel;
     private TextView songCurrentDurationLabel;
     private TextView songTotalDurationLabel;
     private TextView currentTrackTitle;
     private TextView currentPlaylist;
     private TextView offlineMessage;
     private ImageView currentImage;
     private ProgressBar spinnerProgress;
     
     // Utilities
     private Utilities utils;
     private int seekForwardTime = 5000; // 5 seconds
     private int seekBackwardTime = 5000; // 5 seconds
 
     private WebView wvDailyMessage;
     private LinearLayout wvfoholder;
     
     private ImageButton playButton;
     private ImageButton stopButton;
     private ImageButton nextButton;
     private  ImageButton prevButton;
     private  ImageButton shareButton;
     
     /**
      * Names the action to replay when connectivity returns: "UniversalPlay", "UniversalNext",
      * "UniversalPrev" or "Service". CheckConnectivity sets it back to "" before replaying, so
      * each request runs at most once.
      */
     private String RequestedOperation;
     
     private boolean paused=false, playbackPaused=false;
     /**
      * Set by GetRestTrackList and onServiceConnected, and shown in the currentPlaylist label;
      * UpdateCurrentSongData writes the artist name after it, so an artist overrides the
      * collection name.
      */
     private Collection CurrentCollection;
     private Artist CurrentArtist;
     private MediaRouteButton mMediaRouteButton;
 	 /**
 	  * Limits the routes offered by the route button to Cast devices that can run the receiver app
 	  * named by APP_ID.
 	  */
 	 private MediaRouteSelector mMediaRouteSelector;
 	 private MediaRouter mMediaRouter;
 	 private Random rand = new Random();
 	 private MediaRouter.Callback mMediaRouterCallback;
 	 /**
 	  * mDevice, mApiClient and mRemoteMediaPlayer are mirrored into the service whenever they are
 	  * set or cleared, so a later bind can restore them.
 	  */
 	 private CastDevice mDevice;
 	 private GoogleApiClient mApiClient;
 	 private Cast.Listener mCastListener;
 	 /**
 	  * Recomputed by updateCastStates from the current client, metadata and player; the device and
 	  * media flags together select cast mode.
 	  */
 	 boolean hasCastDeviceConnection=false;
 	boolean hasCastAppConnection=false;
 		boolean hasCastMediaConnection=false;
 		boolean hasCastMedia=false;
 	 private ApplicationMetadata mAppMetadata;
 	 /**
 	  * Created once in attachMediaPlayer, handed to the service, re-registered by
 	  * reattachMediaPlayer after a rebind, and nulled by detachMediaPlayer.
 	  */
 	 private RemoteMediaPlayer mRemoteMediaPlayer;
 	
 	 
 	 /**
 	  * Rebuilt on each call to BuildMediaInfoFromSong, so it always holds the metadata of the last
 	  * media sent to the receiver.
 	  */
 	 private MediaMetadata mMediaMetadata;

 	 
 	/**
 	 * Registered for connectivity broadcasts only while CheckConnectivity finds the device
 	 * offline, and unregistered once it is online again.
 	 */
 	private InternetStatusNotifier mInternetStatusNotifier;
 	private boolean isLocalPlaying,isCastPlaying;
 	private static final String APP_ID = "CAST_APP_ID";
 	
 	/**
 	 * The song the labels show. It is refreshed from the service when bound, and also set after a
 	 * successful cast load.
 	 */
 	private Song CurrentSong;
 	
 	 private boolean mShouldPlayMedia;
 	private View PlayerHolderView;
	
	/**
	 * The messenger is made here because onCreateView puts it into the service intent. Retaining
	 * the instance keeps the messenger, playIntent and musicConnection across configuration
	 * changes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG,"onCreate()");
		mMediaRouterCallback = new CustomMediaRouterCallback();
		mActivityMessenger=new Messenger(new IncomingHandler());
		mInternetStatusNotifier=new InternetStatusNotifier();
	    super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
		
	}
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG,"onCreateView()");
		// Inflated with no parent, so the root's layout parameters are not resolved against the
		// container.
		PlayerHolderView=inflater.inflate(R.layout.playerholder, null, false);
		 if (PlayerHolderView==null){
				Log.i("fff","PlayerHolderView is null");
			}
			else{
				Log.i("fff","PlayerHolderView is not null");
			}
		 // SetupButtonClicks must run first because CheckConnectivity sets the visibility of
		 // offlineMessage and spinnerProgress, which it looks up.
		 SetupButtonClicks(); //check network afterwards
		 CheckConnectivity();
		
		 // Starts empty on every view creation; onServiceConnected replaces it with the service
		 // list when the service has one.
		 FsongList = new ArrayList<Song>();
		 	
          mMediaRouter = MediaRouter.getInstance(getActivity().getApplicationContext());

          mMediaRouteSelector = new MediaRouteSelector.Builder()
          .addControlCategory(
                  CastMediaControlIntent.categoryForCast(APP_ID))
          .build();
          
          // The route button shows only devices that match the selector. Selecting one reaches
          // CustomMediaRouterCallback through the router callback added on connect and in
          // onResume.
          mMediaRouteButton=(MediaRouteButton) PlayerHolderView.findViewById(R.id.media_route_button);
          mMediaRouteButton.setRouteSelector(mMediaRouteSelector);
	         
	 // Runs each time the binding comes up. Cast objects are kept in the service so they outlive
	 // this fragment; here they are pulled back in and the remote player's callbacks are
	 // re-registered before the cast flags are recomputed. Made once, so a view made again after
	 // a rotation keeps the connection that was bound.
	 if (musicConnection==null) musicConnection = new ServiceConnection(){
	        
	        @SuppressLint("NewApi")
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
	        	Log.i("000", "onServiceConnected()");
	            //get service
	            MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
	            //get MusicService instance
	            musicSrv = binder.getService();
	            musicBound=true;
	            
	            if (musicSrv!=null){
	            		// Init data is read through MainActivity rather than from the binder
	            		// directly; PopulateDailyAppMessage fetches it again from the service
	            		// below.
	            		initdata=((MainActivity) getActivity()).GetInitDataFromService();
	                		
	                		UpdateCurrentSongData();
	                		((MainActivity)getActivity()).SetTrackListScrollPosition();
	                		PopulateDailyAppMessage();
	                		
	                		// The service's messenger is only filled when empty, so a messenger
	                		// already held there is kept.
	                		if (musicSrv.getmActivityMessenger()==null){
	                			Log.i("000", "Got ya()");
	                			musicSrv.setmActivityMessenger(mActivityMessenger);
	                		}
	                		
	                		// When the service has a list, the collection is synced in one
	                		// direction. A collection already chosen in the fragment is pushed to
	                		// the service; otherwise the service's collection is pulled back.
	                		if (musicSrv.getPlayingList()!=null ){
	                			FsongList=musicSrv.getPlayingList();
	                		
	                		
	                			if (CurrentCollection==null){
	                				CurrentCollection=musicSrv.getmCurrentCollection();
	                			}
	                			else{
	                				musicSrv.setmCurrentCollection(CurrentCollection);
	                			}
			                	if (CurrentCollection!=null){
			                		 currentPlaylist.setText( CurrentCollection.getName());
			                		 Log.i(TAG, "before highlight call");
			                	}
	                			PopulateTrackListFrag();		                	
	                		}
	             	   
	 		            // Active scanning is requested so Cast routes are discovered while the
	 		            // fragment is shown; onStop removes this callback.
	 		            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
	 		                    MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
	             	   
	                	// Restores Cast objects kept by the service from an earlier session, so an
	                	// open Cast session survives the fragment's view being rebuilt.
	                	if (musicSrv.getmDevice()!=null){
	                		mDevice=musicSrv.getmDevice();
	                	}
	                	if (musicSrv.getmApiClient()!=null){
	                		mApiClient=musicSrv.getmApiClient();
	                	}
	 		           if (musicSrv.getmRemoteMediaPlayer()!=null){
	 		        	   
	 		        	   mRemoteMediaPlayer=musicSrv.getmRemoteMediaPlayer();
	 		        	  // Only the namespace callbacks are registered again; the existing player
	 		        	  // and its listeners are reused.
	 		        	  reattachMediaPlayer();
	 		           }
	             	   
	                	  // Run last, so the flags reflect the client and player just restored.
	                	  updateCastStates();
	                }
	            }

	        @Override
			public void onServiceDisconnected(ComponentName name) {
	            // Clearing musicBound keeps onDestroy from unbinding a connection that is already
	            // gone.
	            musicSrv = null;
	            musicBound=false;
	        }
	};

	//connect to the service
	if(playIntent==null){
            // The application context is used for both the bind and the start, so the binding is
            // not tied to the activity. Starting as well as binding keeps the service running
            // after an unbind until stopService.
            playIntent = new Intent(getActivity().getApplicationContext(), MusicService.class);
            playIntent.putExtra("Messenger", mActivityMessenger);
            getActivity().getApplication().bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            getActivity().getApplication().startService(playIntent);
        }
        
        return PlayerHolderView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    }
    
    @Override
    public void onStart() {
        Log.i(TAG,"onStart()");
    	super.onStart();
        // Sends one screen view hit named "PlayerHolder" to the app tracker each time the fragment
        // starts.
        Tracker t = ((IxbetorApplication) getActivity().getApplication()).getTracker(IxbetorApplication.TrackerName.APP_TRACKER);
        
        t.setScreenName("PlayerHolder");
        t.send(new HitBuilders.AppViewBuilder().build());

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);
    }
    
    
    
    /**
     * The collection and artist are stored before the fetch because GetTrackListTask reads their
     * names in the background. When offline nothing is fetched and no request is remembered.
     */
    public void GetRestTrackList(String url, Collection Coll, Artist art){
    	CurrentCollection=Coll;
    	setCurrentArtist(art);
    	// The selection is also pushed to the service, so it is restored after a rebind.
    	if (musicSrv!=null){
    		musicSrv.setmCurrentCollection(CurrentCollection);
    		musicSrv.setmCurrentArtist(art);
    	}
    	
    	// The fetch only runs when online. Offline, the collection and artist above are still
    	// stored, but no retry is queued.
    	if (((MainActivity) getActivity()).IsConnected()){
    		new GetTrackListTask().execute(url);
    	}
    }
    
    /**
     * Both the holder and the web view are hidden when there is no init data or the message is
     * empty, and shown again with a message.
     */
    public void PopulateDailyAppMessage(){
    	// Reads from the service each time, so while the service is unbound the message area is
    	// hidden.
    	initdata=GetInitDataFromService();
		if (initdata!=null && initdata.getDailyappmessage()!=null){
			Log.i(TAG,"initdata from service is not null");
			
			String dMessage=initdata.getDailyappmessage().getMessageContent();
			
			if (dMessage!=null && !dMessage.isEmpty()){
				
				// The message is treated as inline HTML with no base URL, so relative links in it
				// have nothing to resolve against.
				wvDailyMessage.loadDataWithBaseURL(null, initdata.getDailyappmessage().getMessageContent(), "text/html", "UTF-8", null);
				wvfoholder.setVisibility(View.VISIBLE);
				wvDailyMessage.setVisibility(View.VISIBLE);
				
							
			}
			else{
				wvfoholder.setVisibility(View.GONE);
				wvDailyMessage.setVisibility(View.GONE);
			}
		}
		else{
			wvfoholder.setVisibility(View.GONE);
			wvDailyMessage.setVisibility(View.GONE);
		}
    }
    /**
     * Only acts when the service is bound and has no playing list yet. It then gives the list to
     * the service, switches to tab 1, refreshes the track list and starts the next song without
     * counting it as a skip. Otherwise it only logs. Progress polling is restarted in both cases.
     */
    public void InitializeDefaultPlaylist(ArrayList<Song> Slist, Collection coll){
    	Log.i(TAG,"in ph InitializeDefaultPlaylist()");
    	if(Slist!=null){
    		Log.i(TAG,"Slist size: "+Integer.toString(Slist.size()));
    	}
    	if (coll!=null){
    		Log.i(TAG,coll.getName());
    	}
    	if (musicSrv!=null && musicSrv.getPlayingList()==null ){
    			Log.i(TAG,"Default playlist is set.");
    			musicSrv.setList(Slist);
    			 ((MainActivity) getActivity()).ChangeTabPosition(1);
    			 PopulateTrackListFrag();
    			 UniversalNext(false);
			     
    			// The collection is stored after playback starts, so labels refreshed in between
    			// still show the previous collection.
    			CurrentCollection=coll;
    	}
    	else{
    		Log.i(TAG,"in ph length: ");
    	}
    	
    	updateProgressBar();

    	
    }
    public GoogleApiClient GetApiClient(){
    	return mApiClient;
    }
    
    /**
     * Queries every audio row in external MediaStore storage and appends to FsongList without
     * clearing it first. Column indexes are resolved once before the loop, and each Song gets 0L
     * as its last argument.
     */
    public void getSongList(){
    	//retrieve song info
    	ContentResolver musicResolver = getActivity().getContentResolver();
    	    Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    	    Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

    	    if(musicCursor!=null && musicCursor.moveToFirst()){
    	        //get columns
    	        int titleColumn = musicCursor.getColumnIndex 
    	            (android.provider.MediaStore.Audio.Media.TITLE);
    	        int idColumn = musicCursor.getColumnIndex 
    	            (android.provider.MediaStore.Audio.Media._ID);
    	        int artistColumn = musicCursor.getColumnIndex 
    	            (android.provider.MediaStore.Audio.Media.ARTIST);

    	        //add songs to list
    	        do {
    	            long thisId = musicCursor.getLong(idColumn); 
    	            String thisTitle = musicCursor.getString(titleColumn);
    	            String thisArtist = musicCursor.getString(artistColumn);
    	            FsongList.add(new Song(thisId, thisTitle, thisArtist, 0L));
    	        } 
    	        while (musicCursor.moveToNext());
    	    }
    	    // The cursor is closed even when it had no rows.
    	    if (musicCursor!=null){
    	    	musicCursor.close();
    	    }

    }
    
    /**
     * The view's tag holds the song index as text; a non-numeric tag makes parseInt throw
     * NumberFormatException. This path always plays locally and never checks for a Cast session.
     */
    public void songPicked(View view){
        Log.i("hh", "songpicked"+view.getTag().toString());
    	musicSrv.setSong(Integer.parseInt(view.getTag().toString()));
    	Log.i("hh", "songpicked past");
    	musicSrv.playSong();
    	if(playbackPaused){
    		playbackPaused=false;
    	}
    }
    
    /**
     * Selects the index in the service first, because the cast path sends the service's current
     * song. With a connected client and a player, the song goes to the receiver; otherwise the
     * service plays it locally. The stop button is shown in both cases.
     */
    public void PlaySelected(long pos){
    	musicSrv.setSong((int) pos);
    	updateCastStates();
    	 if (hasCastDeviceConnection && hasCastMediaConnection){
    		 Song s=musicSrv.getmCurrentSong();
    		 if (s!=null){
    			 Log.i("jjj",s.getTitle());
    		 }
    		 else{
    			 Log.i("jjj","song is null");
    		 }
    		 CastplayMedia(s, false);
    	 }
    	 else{
    		 musicSrv.playSong();
    	 }
    	
    	if(playbackPaused){
    		playbackPaused=false;
    	}
    	TogglePlayStopButtons(true);
    }
    
    /**
     * Only clears the paused flag; advancing is done by UniversalNext.
     */
    public void playNext(){
    	if(playbackPaused){
    		playbackPaused=false;
    	}
    }

    public void playPrev(){
    	musicSrv.playPrev();
    	if(playbackPaused){
    		playbackPaused=false;
    	}
    }
    
    @Override
    public void onPause(){
        Log.i("kkk","Frag onPause()");
    	super.onPause();
        paused=true;
    }

    @Override
    public void onResume(){
    	Log.i(TAG,"onResume()");
    	// Registered again on every resume because onStop removes it; labels and the message are
    	// refreshed in case they changed while hidden.
    	mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    	UpdateCurrentSongData();
    	PopulateDailyAppMessage();
        super.onResume();
       
    }
    @Override
    public void onStop() {
    	Log.i(TAG,"onstop()");
		mMediaRouter.removeCallback(mMediaRouterCallback);
    	super.onStop();
    }
    
    
    @Override
    public void onDestroy() {
    	Log.i(TAG,"onDestroy()");
		// Because the instance is retained, this runs when the fragment is really removed, not on
		// rotation. The service is stopped and then unbound only if still bound.
		getActivity().stopService(playIntent);
		if (musicBound){
			getActivity().getApplication().unbindService(musicConnection);
		}
    	musicSrv=null;
        super.onDestroy();
    }
    
    /**
     * Does nothing while detached. Online, it hides the offline UI, replays any stored request and
     * unregisters the receiver; the IllegalArgumentException thrown when the receiver was never
     * registered is swallowed. Offline, it shows the spinner and registers the receiver, which
     * calls back here on each change. Example: next tapped offline stores "UniversalNext"; when
     * the network returns, onReceive leads here and UniversalNext(true) runs once.
     */
    public void CheckConnectivity(){
    	if (getActivity()!=null){
    		boolean IsConnected=((MainActivity) getActivity()).IsConnected();   		
    	
    		if (IsConnected){
        		offlineMessage.setVisibility(View.GONE);
        		spinnerProgress.setVisibility(View.GONE);
        		if (RequestedOperation=="UniversalPlay"){
        			RequestedOperation="";
        			UniversalPlay();
        		}
        		else if (RequestedOperation=="UniversalNext"){
        			RequestedOperation="";
        			UniversalNext(true);
        		}
        		else if (RequestedOperation=="UniversalPrev"){
        			RequestedOperation="";
        			UniversalPrev();
        		}
        		else if (RequestedOperation=="Service"){
        			RequestedOperation="";
        			UniversalNext(false);
        		}
        		try{
        			getActivity().unregisterReceiver(mInternetStatusNotifier);
        		}
        		catch (IllegalArgumentException ex){
        			Log.i(TAG,"unregisterReceiver error");
        		}
        	}
        	else{
        		spinnerProgress.setVisibility(View.VISIBLE);
        		offlineMessage.setVisibility(View.VISIBLE);
        		
        		getActivity().registerReceiver(mInternetStatusNotifier, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        	}
    	}
    }
    

    public void updateProgressBar() {
    	Log.i("jjj", "updateProgressBar()");
        // Each call posts the task again after 100 ms; the task keeps reposting itself until
        // removeCallbacks stops it.
        mHandler.postDelayed(mUpdateTimeTask, 100);        
    }
    
    /**
     * On every tick the play/stop buttons follow IsLocalorCastPlaying. Time labels and the seek
     * bar only update while the local player is playing, so cast playback leaves them unchanged.
     * Ticks repeat every 100 ms while bound and every 1000 ms while no service is bound.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
           public void run() {
        	   if (utils==null){
                   utils = new Utilities();
        	   }
        	   
        	   TogglePlayStopButtons(IsLocalorCastPlaying());
               if (musicSrv!=null){
	    	       if (musicSrv.isPng()){
	    	          long totalDuration = musicSrv.getDur();
	    	          long currentDuration = musicSrv.getPosn();
	    	
	    	          // Displaying Total Duration time
	    	          songTotalDurationLabel.setText(""+utils.milliSecondsToTimer(totalDuration));
	    	          // Displaying time completed playing
	    	          songCurrentDurationLabel.setText(""+utils.milliSecondsToTimer(currentDuration));
	    	
	    	          // Updating progress bar
	    	          int progress = utils.getProgressPercentage(currentDuration, totalDuration);
	    	          songProgressBar.setProgress(progress);
	    	       }
	    	       
	    	       mHandler.postDelayed(this, 100);
               }
               else{  
            	   mHandler.postDelayed(this, 1000);
               }
           }
    };
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
 
    }
 
    /**
     * When user starts moving the progress handler
     * */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
           // remove message Handler from updating progress bar
           mHandler.removeCallbacks(mUpdateTimeTask);
    }
 
    /**
     * When user stops moving the progress hanlder
     * */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    	// With no service, the poll removed at touch start stays stopped until something else
    	// calls updateProgressBar.
    	if(musicSrv!=null){
           mHandler.removeCallbacks(mUpdateTimeTask);
           int totalDuration =  musicSrv.getDur();
           // Converts the bar position back to milliseconds of the current track, using utils
           // created in SetupButtonClicks.
           int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
 
           // forward or backward to certain seconds
           musicSrv.seek(currentPosition);
 
           // update timer progress again
           updateProgressBar();
    	}
    }
    
    /**
     * Looks up the track list fragment under the tag MainActivity gives for index 2, hands it the
     * service's list and re-inflates it. Does nothing if the service is unbound or the fragment is
     * not added.
     */
    public void PopulateTrackListFrag(){
    	Log.i("fff","PopulateTrackListFrag()");
    	if (musicSrv!=null){
    		Fragment fTrackList=getActivity().getSupportFragmentManager().findFragmentByTag(((MainActivity) getActivity()).getFragmentTag(2));
		     if(fTrackList == null){
		    	 Log.i("fff","fTrackList is null");
		     }
		     else{
		    	 TrackList trackListFragment=(TrackList) fTrackList;
    			 trackListFragment.setFsongList(musicSrv.getPlayingList());
    			 trackListFragment.InflateTrackList();
		     }
    	}
    	Log.i("fff","PopulateTrackListFrag() 2");

    }
    /**
     * Returns null whenever the service is unbound, so callers must handle a missing init data
     * object.
     */
    public InitData GetInitDataFromService(){
    	InitData initdata;
    	if (musicSrv!=null){
    		initdata=musicSrv.getInitdata();
    	}
    	else{
    		Log.i("ddd","musicSrv is null -> initdata is null");
    		initdata=null;
    	}
    	return initdata;
    }
    
    public ArrayList<Song> GetServicePlayingTrackList(){
    	if (musicSrv!=null){
    		return musicSrv.getPlayingList();
    	}
    	else{
    		return null;
    	}
    }
    
	/**
	 * Exactly one of the two buttons is visible at a time.
	 */
	public void TogglePlayStopButtons(boolean isplaying){
		if (isplaying){
			playButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
		}
		else{	
			playButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		Log.i("kk", "onConnected");
		if (mApiClient != null) {
			Log.i("jjj", "onConnected() Launching Application");
			
			Cast.CastApi.launchApplication(mApiClient, APP_ID)
					.setResultCallback(
							new ResultCallback<Cast.ApplicationConnectionResult>() {
								@Override
								public void onResult(
										Cast.ApplicationConnectionResult result) {
									Status status = result.getStatus();
									if (status.isSuccess()) {
										 attachMediaPlayer();
										 try{
											 if (musicSrv.getmCurrentSong()!=null){
												 Log.i("jjj", "CastplayMedia() pos 2");
												 CastplayMedia(musicSrv.getmCurrentSong(),false);
												 
											 }
											 else{
												 
												 Log.i("jjj", "CastPlayNext() pos 3");
												 CastPlayNext(false,false);
												 
											 }
										 }
										 catch (Exception ex){
											 ex.printStackTrace();
										 }
									} else {
										endSession();
									}
								}
							});
		}
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i("22", "onConnectionSuspended");
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.i("22", "onConnectionFailed");
		
	}
	
	/**
	 * Route events drive the session. Selecting a route stores the device and starts a session.
	 * Unselecting clears it and ends the session. A removed route ends the session only when it
	 * carries the current device.
	 */
	private class CustomMediaRouterCallback extends MediaRouter.Callback {

		@Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {

        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        	if (mDevice!=null && mDevice.equals(CastDevice.getFromBundle(route.getExtras()))){
        		endSession();
        	}
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        	// The device is read from the route extras and mirrored to the service before the
        	// session starts, so it can be restored later.
        	mDevice = CastDevice.getFromBundle(route.getExtras());
        	
        	if(musicSrv!=null){
        		musicSrv.setmDevice(mDevice);
        	}
        	
        	startSession();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        	Log.i("kkk","onRouteUnSelected() ");
            mDevice = null;
        	endSession();

        }

    }
	
	/**
	 * Logs a Cast-StartSession event with the device name and id, then builds a listener whose app
	 * disconnect ends the session. It also builds a client with this fragment as its callbacks.
	 * connect() is asynchronous; work continues in onConnected or onConnectionFailed. The client
	 * is stored in the service right away.
	 */
	private void startSession(){
	    Log.i("22", "startSession");
	    
	    
	    if (mDevice!=null){
	    	Utilities util=new Utilities();
	    	util.gaTrackEvent(getActivity(), "Media", "Cast-StartSession", mDevice.getFriendlyName()+":"+mDevice.getDeviceId(), 1L,null);
	    }
	    
	    
	    mCastListener = new Cast.Listener() {

	   	  @Override
	   	  public void onVolumeChanged() {
	   	  }

	   	  @Override
	   	  public void onApplicationStatusChanged() {
	   		if (mApiClient != null) {
	   			Log.i("22", "onApplicationStatusChanged: "+Cast.CastApi.getApplicationStatus(mApiClient));
	   		}
	   	  }

	   	  @Override
	   	  public void onApplicationDisconnected(int errorCode) {
	   		Log.i("22", "onApplicationDisconnected "+Integer.toString(errorCode));
	   		endSession();
	   	  }

	   	      };

	   	  Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mDevice,  mCastListener);

	   	  mApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
	   	     .addApi(Cast.API, apiOptionsBuilder.build())
	   	     .addConnectionCallbacks(this)
	   	     .addOnConnectionFailedListener(this)
	   	     .build();
	   	  
	   	  mApiClient.connect();
	   	  
	   	  if (musicSrv!=null){
	   		  musicSrv.setmApiClient(mApiClient);
	   	  }
	    
	}
	/**
	 * The order matters: detachMediaPlayer needs mApiClient still set to remove the namespace
	 * callbacks, and updateCastStates then sees no player. The service copies are cleared next.
	 * Finally the receiver app is stopped and the client disconnected if connected, and the client
	 * and device are dropped.
	 */
	private void endSession(){
		Log.i("22", "endSession");
		
		if (mDevice!=null){
			Utilities util=new Utilities();
			util.gaTrackEvent(getActivity(), "Media", "Cast-EndSession", mDevice.getFriendlyName()+":"+mDevice.getDeviceId(), 1L,null);
		}
		// Disables the route button while the session is torn down.
		mMediaRouteButton.setEnabled(false);
		mAppMetadata=null;
		detachMediaPlayer();
		updateCastStates();
		
		if (musicSrv!=null){
	    	musicSrv.setmDevice(null);
	    	musicSrv.setmApiClient(null);
			musicSrv.setmRemoteMediaPlayer(null);
	    }
	    
		if (mApiClient != null) {
	            if (mApiClient.isConnected()) {
	                Cast.CastApi.stopApplication(mApiClient);
	                mApiClient.disconnect();
	            }
	            mApiClient = null;
	            mDevice = null;
		}
		
				
	}
	
	/**
	 * Does nothing without a player; an IllegalStateException from the remote pause is ignored, as
	 * in Castplay below.
	 */
	private void Castpause(){
		if (mRemoteMediaPlayer != null) {
            try {
				mRemoteMediaPlayer.pause(mApiClient);
			} catch (IllegalStateException e) {
			}
        }
	}
	private void Castplay(){
        if (mRemoteMediaPlayer != null) {
                try {
					mRemoteMediaPlayer.play(mApiClient);
				} catch (IllegalStateException e) {
				}
            }
	}
	/**
	 * A null song does nothing. Without a player it logs and returns after building the media
	 * info. When skipping, it first logs a Skipped-Cast event with the replaced media's id and
	 * position. The load autoplays. On success the local player is paused if playing, and the song
	 * is recorded in service and fragment before the labels refresh. On failure the state is left
	 * unchanged.
	 */
	private void CastplayMedia(final Song s,boolean IsSkipping){
		Log.d(TAG, "playMedia: " + s);
		if (s!=null){
			Log.i("jjj", "CastplayMedia()"+s.getTitle());
			MediaInfo media=BuildMediaInfoFromSong(s);
			
			if (mRemoteMediaPlayer == null) {
			 Log.e(TAG, "Trying to play a media with no active media session");
				return;
			}
			MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
			if (mediaStatus!=null && IsSkipping){
				Utilities util=new Utilities();
				util.gaTrackEvent(getActivity(), "Media", "Skipped-Cast",mediaStatus.getMediaInfo().getContentId(),mediaStatus.getStreamPosition(),null);
			}
			if (mediaStatus!=null){
				mediaStatus.getPlayerState();
			}
			
			
			Log.i("jjj", "trying to play: "+ s.getTitle());
			
			
			mRemoteMediaPlayer.load(mApiClient, media, true)
			         .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
			          @Override
			          public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
			           if (!result.getStatus().isSuccess()) {
			            Log.e(TAG, "Failed to load media.");
			           }
			           else{
			        	   
			        	   if (musicSrv!=null){
			        		   if (musicSrv.isPng()){
			        			   musicSrv.pausePlayer();
			        		   }
			        		   musicSrv.setmCurrentSong(s);
			        	   }
			        	   
			        	   CurrentSong=s;
			        	   UpdateCurrentSongData();
			        	   Log.i("fff","UpdateCurrentSongData 2");
			        	   ((MainActivity)getActivity()).SetTrackListScrollPosition();
			           }
			          }
			         });
	    }
	}
	/**
	 * Without a service, plays a random song from FsongList, or logs when it is empty. With a
	 * service, a forward move first records the outgoing song as played or skipped. Going back
	 * takes the last entry of getLastPlayedSongs and calls RemoveLastPlayedSong: history A,B,C
	 * plays C. With an empty history it falls back to GetNextSong(true). Load errors are only
	 * logged.
	 */
	private void CastPlayNext(boolean IsSkipping, boolean PlayPrevious){
		if (musicSrv==null){
			Log.i("jjj", "music Service is null");
			
			if (FsongList!=null && FsongList.size()>0){
		 		 Log.i(TAG, " FsongList > 0 = "+Integer.toString(FsongList.size()));
				Song s=GetNextSongFromFrag(true);
		 		 
		 		try {
					CastplayMedia(s, IsSkipping);
				} catch (Exception e) {
					Log.e(TAG, "Problem while loading media", e);
				}
		 		 
		 	 	}
		 	 	else{
		 	 		Log.i(TAG, " FsongList is null");
		 	 	}
			
		}
		else{
			Log.i("jjj", "musicSrv is not null");
			
			if (!PlayPrevious){
				if (!IsSkipping){
					musicSrv.AddToPlayedSongs();
				}
				else{
					musicSrv.AddToSkippedSongs();
				}
			}
			
			Song s;
			if (PlayPrevious){
				ArrayList<Song> LastPlayedSongs=musicSrv.getLastPlayedSongs();
				if (LastPlayedSongs!=null && LastPlayedSongs.size()>0){
					s=LastPlayedSongs.get(LastPlayedSongs.size()-1);
					musicSrv.RemoveLastPlayedSong();
				}
				else{
					s=musicSrv.GetNextSong(true);
				}
			}
			else{
				s=musicSrv.GetNextSong(true);
			}
			
			try {
				CastplayMedia(s, IsSkipping);
			} catch (Exception e) {
				Log.e(TAG, "Problem while loading media", e);
			}
		}
		 
	}
	/**
	 * The content id is the server root followed by the track path, sent as a buffered audio/mp3
	 * stream. The title is the custom title plus " - " and the artist unless the artist is null or
	 * hidden, so "Intro" by "Band" becomes "Intro - Band". The album title is always the app name,
	 * and an image is added only for a non-empty URL.
	 */
	private MediaInfo BuildMediaInfoFromSong(Song s){
		mMediaMetadata = new MediaMetadata(
				MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);

		if (s.getImageUrl()!=null && !s.getImageUrl().isEmpty()){
			WebImage wm=new WebImage(Uri.parse(s.getImageUrl()));
			mMediaMetadata.addImage(wm);
		}
		String titlestr=s.getCustomTitle();
		if (s.getArtistName()!=null && !s.isDontDisplayArtistName()){
			titlestr+=" - "+s.getArtistName();
		}
		
		mMediaMetadata.putString(MediaMetadata.KEY_TITLE,titlestr);
		mMediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE,getResources().getString(R.string.app_name));
		MediaInfo mediaInfo = new MediaInfo.Builder(
		        s.getServerRoot()+s.getTrackPath())
		        .setContentType("audio/mp3")
		        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
		        .setMetadata(mMediaMetadata)
		        .build();
		return mediaInfo;
	}
	
	/**
	 * Picks a uniform random index in [0, size): size 5 gives 0 to 4. The Shff argument is not
	 * read. nextInt throws IllegalArgumentException on an empty list, which is why CastPlayNext
	 * checks the size first.
	 */
	public Song GetNextSongFromFrag(boolean Shff){
    	int nextSong=rand.nextInt(FsongList.size());
    	return FsongList.get(nextSong);
    }
    public void SetupButtonClicks(){
    	 // All player buttons
        
        songProgressBar = (SeekBar) PlayerHolderView.findViewById(R.id.songProgressBar);
        // Attaching the listener routes drag start and end to the handlers above that pause and
        // resume the poll.
        songProgressBar.setOnSeekBarChangeListener(this); // Important
        utils = new Utilities();
        updateProgressBar();
        nextButton = (ImageButton) PlayerHolderView.findViewById(R.id.next_button);
		playButton = (ImageButton) PlayerHolderView.findViewById(R.id.play_button);
		stopButton = (ImageButton) PlayerHolderView.findViewById(R.id.stop_button);
		prevButton = (ImageButton) PlayerHolderView.findViewById(R.id.prev_button);
		shareButton = (ImageButton) PlayerHolderView.findViewById(R.id.share_button);
		songCurrentDurationLabel = (TextView) PlayerHolderView.findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) PlayerHolderView.findViewById(R.id.songTotalDurationLabel);
        
        currentTrackTitle=(TextView) PlayerHolderView.findViewById(R.id.currentTrackTitle); 
        currentPlaylist=(TextView) PlayerHolderView.findViewById(R.id.currentPlaylist);
        
        currentImage=(ImageView) PlayerHolderView.findViewById(R.id.currentImage);
        offlineMessage=(TextView) PlayerHolderView.findViewById(R.id.offlineMessage);
        spinnerProgress=(ProgressBar) PlayerHolderView.findViewById(R.id.spinnerProgress);
        wvDailyMessage=(WebView) PlayerHolderView.findViewById(R.id.wvDailymessage);
        wvfoholder=(LinearLayout) PlayerHolderView.findViewById(R.id.wvfoholder);
                
        // Play, next and previous act only when online and a playlist exists; offline they store a
        // request and let CheckConnectivity register the receiver.
        playButton.setOnClickListener(new View.OnClickListener() {
         	
        	public void onClick(View v){
        		Log.i("kjk", "playButton");
        		  if (((MainActivity) getActivity()).IsConnected()){
        			  if(!SelectPlaylist()){
        				  UniversalPlay();
        			  }
        		  }
        		  else{
        			  // remember the request and retry once connectivity returns
        			  RequestedOperation="UniversalPlay";
        			  CheckConnectivity();
        		  }
        	}
         });
        
        nextButton.setOnClickListener(new View.OnClickListener() {
         	
        	public void onClick(View v){
        		Log.i("kjk", "nextButton");
        		   
        		  if (((MainActivity) getActivity()).IsConnected()){
        			  if(!SelectPlaylist()){
        				  UniversalNext(true);
        			  }
        		  }
        		  else{
        			  RequestedOperation="UniversalNext";
        			  CheckConnectivity();
        		  }
        	}
         });
     
        prevButton.setOnClickListener(new View.OnClickListener() {
         	
        	public void onClick(View v){
        		Log.i("kjk", "prevButton");
        		  if (((MainActivity) getActivity()).IsConnected()){
        			  if(!SelectPlaylist()){
        				  UniversalPrev();
        			  }
        		  }
        		  else{
        			  RequestedOperation="UniversalPrev";
        			  CheckConnectivity();
        		  }
        	}
         });
        // Stop needs no network, so only the playlist check applies.
        stopButton.setOnClickListener(new View.OnClickListener() {
        
        	public void onClick(View v){
        		  if(!SelectPlaylist()){
        			  UniversalPause();
        		  }
      	        	
      	    }
    	});
        
        shareButton.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View v){
        		HandleShare();
            }
    	});
    }
    
    /**
     * Prefers the service's current song. The artist part comes from the activity's current
     * artist, lowercased with spaces turned into hyphens ("Some Band" becomes "some-band"), or
     * else from the song's artist name. With no artist, the share text links the activity's
     * current collection as a playlist. With no song at all, it shares the app instead.
     */
    private void HandleShare(){
    	if (musicSrv!=null){
    		CurrentSong=musicSrv.getmCurrentSong();
    	}
    	
    	if (CurrentSong!=null){
    		
    		String ArtName="unk";
    		if (((MainActivity) getActivity()).GetCurrentArtist()!=null){
    			Artist artt=((MainActivity) getActivity()).GetCurrentArtist();
    			ArtName=artt.getName().toLowerCase().replace(" ","-");
    			
    		}
    		else if (CurrentSong.getArtistName()!=null){
    			ArtName=CurrentSong.getArtistName();
    		}
    		
    		Intent share = new Intent(Intent.ACTION_SEND);
    	    share.setType("text/plain");
    	    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	    share.putExtra(Intent.EXTRA_SUBJECT, CurrentSong.getCustomTitle()); 
    	    // Takes the artist link when a branch above replaced the initial value, otherwise the
    	    // playlist link built from the collection's name and id.
    	    if(ArtName!="unk"){
    	    	share.putExtra(Intent.EXTRA_TEXT, "http://www.music-site.example/"+ArtName.replace(" ","-")+"/"+CurrentSong.getCustomTitle()+"/"+CurrentSong.getTrackId());
	    	}
	    	else{
	    		Collection cc=((MainActivity) getActivity()).GetCurrentCollection();
	    		share.putExtra(Intent.EXTRA_TEXT, "http://www.music-site.example/playlist/"+cc.getName().toLowerCase().replace(" ","-")+"/"+cc.getCollectionId());
	    		
	    	}
    	    
    	    startActivity(Intent.createChooser(share, "Sample Music")); 
            
    	}
    	else{
    		((MainActivity) getActivity()).ShareApp();
    	}
    }
    
    /**
     * Returns true when there is nothing to play (no service or no playing list), after sending
     * the user to tab 0 with a toast; callers skip their action when it returns true.
     */
    private boolean SelectPlaylist(){
    	boolean Ret=false;
         if (musicSrv==null || musicSrv.getPlayingList()==null){
       	  ((MainActivity) getActivity()).ChangeTabPosition(0);
       	  Toast toast = Toast.makeText(this.getActivity().getApplicationContext(), "Please select a playlist", Toast.LENGTH_LONG);
  	      toast.show();
   		  Ret=true;
   		 }
    	return Ret;
    }
    
    /**
     * Each flag is reset to false and then set from the current objects. hasCastMedia is true only
     * when the player reports a status whose state is not IDLE, for example playing, paused or
     * buffering. UniversalPlay uses it to choose between resuming and loading a new song.
     */
    private void updateCastStates(){ 
    	hasCastDeviceConnection=false;
    	if (mApiClient!=null && mApiClient.isConnected()){
    		hasCastDeviceConnection=true;
    	}
    	hasCastAppConnection=false;
    	if (mAppMetadata!=null){
    		hasCastAppConnection=true;
    	}
    	
    	hasCastMediaConnection=false;
    	if (mRemoteMediaPlayer!=null){
    		hasCastMediaConnection=true;
    	}
    	
    	hasCastMedia=false;
    	
   	 if (hasCastMediaConnection){
		MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
		if (mediaStatus!=null) {
			mediaStatus.getPlayerState();
			if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
				    hasCastMedia = false;
				}
			else{
				hasCastMedia = true;
			}
		}
	}
   	
   	 boolean hasmDevice=false;
   	 if (mDevice!=null){
   		 hasmDevice=true;
   	 }
   	 
   	 Log.i("ccc","hasCastDeviceConnection hasCastAppConnection hasCastMediaConnection hasCastMedia hasmDevice");
   	 Log.i("ccc",Boolean.toString(hasCastDeviceConnection)+" "+Boolean.toString(hasCastAppConnection)+" "+Boolean.toString(hasCastMediaConnection)+" "+Boolean.toString(hasCastMedia)+" "+Boolean.toString(hasmDevice));
    }
    
    /**
     * Builds the player only once. Its status listener advances to the next song when the receiver
     * goes IDLE with reason FINISHED, after logging a Played-Cast event with the media's duration.
     * Registering the namespace callbacks lets receiver messages reach the player. The player is
     * then stored in the service.
     */
    private void attachMediaPlayer(){
   	
    	if (mRemoteMediaPlayer == null) {
    		mRemoteMediaPlayer = new RemoteMediaPlayer();
    	   mRemoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
    		   
    		   @SuppressLint("NewApi")
			@Override
    		    public void onStatusUpdated() {
    		   
    		    Log.d("999", "MediaControlChannel.onStatusUpdated");
    		    
    		    MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
				
				// the current track finished on the receiver: move on to the next one
				if (mediaStatus != null && mediaStatus.getPlayerState()==MediaStatus.PLAYER_STATE_IDLE && mediaStatus.getIdleReason()==MediaStatus.IDLE_REASON_FINISHED){
					Utilities util=new Utilities();
			    	util.gaTrackEvent(getActivity(), "Media", "Played-Cast", mediaStatus.getMediaInfo().getContentId(), mediaStatus.getMediaInfo().getStreamDuration(),null);
			    	
			    	CastPlayNext(false,false);
				}
    		    }
    		});
    		   
    		   mRemoteMediaPlayer.
    		   setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
    		   	@Override
    		   	public void onMetadataUpdated() {
    		   		Log.d(TAG, "MediaControlChannel.onMetadataUpdated");
    		   		MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
    		   		if(mediaInfo!=null){
	    		   		MediaMetadata metadata = mediaInfo.getMetadata();
	    		   		if (metadata!=null){
	    		   			
	    		   			String currentTitle=metadata.getString(MediaMetadata.KEY_TITLE);
	    		   			String currentArtist=metadata.getString(MediaMetadata.KEY_ARTIST);
	    		   			// The artist falls back to the studio key when the receiver's metadata
	    		   			// has no artist entry.
	    		   			if (currentArtist==null){
	    		   				currentArtist=metadata.getString(MediaMetadata.KEY_STUDIO);
	    		   			}
	    		   		}
    		   		}
    		   	}
    		   });
    	   try {
    		    Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
    		           mRemoteMediaPlayer.getNamespace(),
    		           mRemoteMediaPlayer);
    		      } catch (IOException e) {
    		           Log.w(TAG, "Exception while launching application", e);
    		 		      }
    		            
    	   if(musicSrv!=null){
    		   musicSrv.setmRemoteMediaPlayer(mRemoteMediaPlayer);
    	   }
    	}
   }

    /**
     * Needs both the player and the client; nothing happens if either was not restored from the
     * service.
     */
    private void reattachMediaPlayer(){
    	
    if (mRemoteMediaPlayer!=null && mApiClient!=null ){ 
    	try {
    		    Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
    		           mRemoteMediaPlayer.getNamespace(),
    		           mRemoteMediaPlayer);
    		      } catch (IOException e) {
    		           Log.w(TAG, "Exception while launching application", e);
    		 		      }
    	}
   }
 
    /**
     * The player is dropped even when the client is null or removing the callbacks failed.
     */
    private void detachMediaPlayer(){
   	
    if (mRemoteMediaPlayer!=null && mApiClient!=null ){ 
    	try {
    	    Cast.CastApi.removeMessageReceivedCallbacks(mApiClient,
    	           mRemoteMediaPlayer.getNamespace());
    		      } catch (IOException e) {
    		           Log.w(TAG, "Exception while launching application", e);
    		 		      }
    	}
    mRemoteMediaPlayer=null;
   }
    
    /**
     * Adds delta to the receiver's current volume, so 0.5 with delta 0.1 is set to 0.6; IO and
     * state errors are only logged.
     */
    protected void onVolumeChange(double delta) {
        if (mApiClient != null) {
            try {
                double volume = Cast.CastApi.getVolume(mApiClient) + delta;
                Cast.CastApi.setVolume(mApiClient, volume);
            } catch (IOException e) {
                Log.w(TAG, "Unable to change volume", e);
            } catch (IllegalStateException e) {
                Log.w(TAG, "Unable to change volume", e);
            }
        }
    }
    
    /**
     * In cast mode it resumes media already on the receiver, or loads the next song when the
     * receiver is idle or has none. Otherwise the service resumes local playback. The stop button
     * and STATE_PLAYING are reported in every case, whether or not playback starts.
     */
    public void UniversalPlay(){
    	updateCastStates();
    	if (hasCastDeviceConnection && hasCastMediaConnection){
    		if(hasCastMedia){
    			Log.i("jjj","castmode");
    			Castplay();
    		}
    		else{
    			CastPlayNext(false,false);
    		}
    	}
		else{
			musicSrv.go();
		}
    	TogglePlayStopButtons(true);
    	musicSrv.UpdateRemoteControlData(musicSrv.getmCurrentSong(),PlaybackState.STATE_PLAYING);
	}

	/**
	 * Mirrors UniversalPlay: pauses the receiver or the local player, shows the play button and
	 * reports STATE_PAUSED.
	 */
	public void UniversalPause(){
		updateCastStates();
		if (hasCastDeviceConnection && hasCastMediaConnection){
	    	Log.i("jjj","castmode");
	    	Castpause();
		}
		else{
			musicSrv.pausePlayer();
		}
    	TogglePlayStopButtons(false);
    	musicSrv.UpdateRemoteControlData(musicSrv.getmCurrentSong(),PlaybackState.STATE_PAUSED);
	}
	
	/**
	 * True for user and remote-control taps, false for automatic advances. Locally a skip is
	 * logged as Skipped-Local with the position and current song, and recorded before
	 * playNext(true). In cast mode CastPlayNext records it.
	 */
	public void UniversalNext(boolean IsSkipping){
		updateCastStates();
		if (hasCastDeviceConnection && hasCastMediaConnection){
			CastPlayNext(IsSkipping,false);
    	}
		else{
			if (IsSkipping){
				Utilities util=new Utilities();
				util.gaTrackEvent(getActivity(), "Media", "Skipped-Local", "", musicSrv.getPosn(),musicSrv.getmCurrentSong());
				musicSrv.AddToSkippedSongs();
			}
			musicSrv.playNext(true);
		}
	}
	/**
	 * In cast mode, previous is served from the played-song history in CastPlayNext.
	 */
	public void UniversalPrev(){
		updateCastStates();
		if (hasCastDeviceConnection && hasCastMediaConnection){
			CastPlayNext(false,true);
    	}
		else{
			musicSrv.playPrevious();
		}
	}
	
	/**
	 * A PLAYING receiver counts first; otherwise the local player decides. With a paused receiver
	 * and no service bound it returns false.
	 */
	public boolean IsLocalorCastPlaying(){
		if (mRemoteMediaPlayer!=null){
			MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
			if (mediaStatus!=null && mediaStatus.getPlayerState()==MediaStatus.PLAYER_STATE_PLAYING){
				return true;
			}
		}
		if (musicSrv!=null){
			return musicSrv.isPng();
		}
		
		return false;
		
	}
	
	/**
	 * When unbound, the last CurrentSong is shown again instead of clearing the labels.
	 */
	private void UpdateCurrentSongData(){
	 	 if (musicSrv!=null){
	 		 CurrentSong=musicSrv.getmCurrentSong();
	 	 }
	 UpdateCurrentSongData(CurrentSong);
	}
    /**
     * A null song leaves the labels unchanged. The image request uses AQuery with memory and file
     * caching, the activity's sample rate as target width and 0 for no fallback image; the
     * callback puts the bitmap into the view.
     */
    private void UpdateCurrentSongData(Song s){
    	if (s!=null){
    		currentTrackTitle.setText(s.getCustomTitle());
    		if (CurrentCollection!=null){
		    	currentPlaylist.setText(CurrentCollection.getName());	
	        }
    		if (CurrentArtist!=null){
    			currentPlaylist.setText(CurrentArtist.getName());
    		}
    		
    		AQuery aq =new AQuery(getActivity().getApplication());
			  int samp=((MainActivity)getActivity()).getSampleRate();
			  	  Log.i("BitmapAjaxCallback", s.getImageUrl()+" sample:"+Integer.toString(samp));
				  aq.id(currentImage).image(
						  s.getImageUrl()
				    , true 
				    , true 
				    , samp
				    , 0
				    , new BitmapAjaxCallback() {

					    @Override
					    protected void callback(String url,
								ImageView currentImage, Bitmap bm,
								AjaxStatus status) {
							currentImage.setImageBitmap(bm);
							
						}
						 
						
				    });
    	}
    	
    }
	 
	 /**
	  * The receiver is unregistered and set to null first; any error from that is logged. If
	  * bound, the player is stopped, the service unbound and then stopped. Any other exception is
	  * caught and logged, so the caller never sees one.
	  */
	 public void StopService(){
		 try{
			 if (mInternetStatusNotifier!=null){
				 try{
					 getActivity().unregisterReceiver(mInternetStatusNotifier);
				 }
				 catch(Exception ex){
					 Log.i(TAG, ex.getMessage());
				 }
			 }
			 mInternetStatusNotifier=null;
	        	
	        	if(musicSrv!=null){
	        		musicSrv.stop();
	        		getActivity().getApplication().unbindService(musicConnection);
	        		musicBound=false;
	        		getActivity().getApplication().stopService(playIntent);
	        		
	        	}
		 }
		 catch (Exception ex){
			 Log.i("eee", ex.getMessage());
		 }
	 }
	 
	 private class InternetStatusNotifier extends BroadcastReceiver {

	        /**
	         * Notification that the Internet status may have changed.
	         *
	         * @param context Context
	         * @param intent Intent
	         */
	        @Override
	        public void onReceive(Context context, Intent intent) {
	                	// Runs only while attached. It rechecks connectivity here and in the track
	                	// list (tag 2) and playlist holder (tag 0) fragments. ForceReload is
	                	// passed as true when the service is bound but has no playing list.
	                	if (getActivity()!=null){
	                		CheckConnectivity();
		                	Fragment fTrackList=getActivity().getSupportFragmentManager().findFragmentByTag(((MainActivity) getActivity()).getFragmentTag(2));
							Fragment fPlayListHolder=getActivity().getSupportFragmentManager().findFragmentByTag(((MainActivity) getActivity()).getFragmentTag(0));
							boolean ForceReload=false;
							if (musicSrv!=null){
								if (musicSrv.getPlayingList()==null ){
									ForceReload=true;
								}
							}
							
							if (fTrackList!=null){
								((TrackList) fTrackList).CheckConnectivity();
							}
							
							if (fPlayListHolder!=null){
								((PlaylistHolder) fPlayListHolder).CheckConnectivity(ForceReload);
							}
	                	}
	        }
	    }
 	 
 	/**
 	 * doInBackground picks the endpoint by the "/GetArtistTrackList/" substring, using the
 	 * artist's or the collection's name, so those must be set before execute. The response goes
 	 * into RestOutPut, and the URL is returned so onPostExecute can choose the matching parser.
 	 */
 	private class GetTrackListTask  extends AsyncTask<String, String, String> {
		 String RestOutPut;
		  @Override
		 protected String doInBackground(String... params) {
			  try {
				  Log.i("mmm", "doInBackground");
				  RestHandler rh=new RestHandler();
				  if (params[0].contains("/GetArtistTrackList/")){
					  RestOutPut=rh.MakeHttpCallURLConnection(params[0],getActivity(),"GetArtistTrackList",CurrentArtist.getName());
				  }
				  else{
					  RestOutPut=rh.MakeHttpCallURLConnection(params[0],getActivity(),"GetPlaylist",CurrentCollection.getName());
				  }
				  
			   	  Log.i("eee", "Resoutput: "+ RestOutPut);
			   	  
				 
			  } catch (Exception e) {
					  // On any exception RestOutPut stays null, and onPostExecute then only logs.
					  Log.i("eee", e.getLocalizedMessage()+" exception in api call : "+params[0]);
   		  	  }
			   	  
				  
			  return params[0];
		 }
		  
		 @Override
		 protected void onPreExecute() {
			 
		 }
		 
		 @Override
			protected void onPostExecute(String url) {
			 Log.i(TAG,"onPostExecute");
			 // A non-empty response clears the fragment's list, parses with the matching JsonUtil
			 // method, and gives the new list and init data to the service. It then refreshes the
			 // track list, starts the next song without counting a skip, and restarts polling;
			 // musicSrv must be bound here.
			 if(RestOutPut!=null && !RestOutPut.isEmpty()){
				initdata=((MainActivity)getActivity()).getInitd();
				
				ArrayList<Song> FsongListTemp;
				FsongList.clear();	
				  JsonUtil Ju=new JsonUtil();
					
					if (url.contains("/GetArtistTrackList/")){
			    		 FsongListTemp=Ju.GetArtistTrackListFromJson(RestOutPut,initdata);
			    	 }
			    	 else{
			    		 FsongListTemp=Ju.GetTrackListFromJson(RestOutPut,initdata);
			    	 }
					Log.i("444", Integer.toString(FsongListTemp.size()));
					musicSrv.setList(FsongListTemp);
					musicSrv.setInitdata(initdata);
    		    	PopulateTrackListFrag();
    		    	UniversalNext(false);
    		    	updateProgressBar();
    		    	Log.i(TAG,"onPostExecute 2");
			 }
			else{
				Log.i("eee", "null or no response from api");
			}
		}
}
	 
	 /**
	  * Fetches the bitmap off the main thread through RestHandler and sets it only when one came
	  * back; errors leave the view unchanged.
	  */
	 private class GetImageTask extends AsyncTask<String, Void, Bitmap> {
		    ImageView bmImage;

		    public GetImageTask(ImageView bmImage) {
		        this.bmImage = bmImage;
		    }

		    @Override
		    protected Bitmap doInBackground(String... urls) {
		        String urldisplay = urls[0];
		        Bitmap bm = null;
		        Log.i("onPostExecute ImgTask", "");	
		        try {
		        	RestHandler rh=new RestHandler();
		        	bm=rh.GetBitMapFromUrl(urldisplay);
		        } catch (Exception e) {
		        	Log.i(TAG, e.getMessage());
		        }
		        return bm;
		    }

		    @Override
		    protected void onPostExecute(Bitmap result) {
		    	
		    	if (result!=null){
		    		Log.i("onPostExecute ImgTask", "1");
		    		bmImage.setImageBitmap(result);
			    }        
		    }
		}
	 
	 /**
	  * Created in onCreate, so messages from the service are handled on the main thread. A next
	  * key cannot also match the later checks, so each key triggers one action. The play/pause key
	  * toggles on IsLocalorCastPlaying. "CheckConnectivity" queues a non-skip next for when the
	  * network is up. Every message ends by posting the progress task.
	  */
	 public class IncomingHandler  extends Handler {
	        @Override
	        public void handleMessage(Message msg) {
	                Bundle bundle = msg.getData();
	                if (bundle.getString("RemoteControl")!=null){
	                	String str=bundle.getString("RemoteControl");
	                	if(str.equals("KEYCODE_MEDIA_NEXT")){
	                		UniversalNext(true);
	                	}
	                	
	                	if(str.equals("KEYCODE_MEDIA_PREVIOUS")){
	                		UniversalPrev();
	                	}
	                	else if (str.equals("KEYCODE_MEDIA_PLAY_PAUSE")){
	                		if (IsLocalorCastPlaying()){
	                			UniversalPause();
	                		}
	                		else{
	                			UniversalPlay();
	                		}
	                		
	                	}
	                }
	                else if (bundle.getString("UpdateSongData")!=null){
	                	UpdateCurrentSongData();
	                	Log.i("fff","UpdateCurrentSongData 3");
	                }
	                else if (bundle.getString("CheckConnectivity")!=null){
	                	RequestedOperation="Service";
	                	CheckConnectivity();
	                	
	                }
	                updateProgressBar();
	        }
	}
	 
	 public Collection getCurrentCollection() {
			return CurrentCollection;
			
		}


		public Song GetCurrentSong() {
			return CurrentSong;
		}
		
		/**
		 * Sets only the fragment's field; unlike GetRestTrackList it does not reach the service,
		 * and onServiceConnected pushes it there on the next bind.
		 */
		public void setCurrentCollection(Collection currentCollection)
		{
			this.CurrentCollection = currentCollection;
			
		}


		public Artist getCurrentArtist() {
			return CurrentArtist;
		}


		public void setCurrentArtist(Artist currentArtist) {
			CurrentArtist = currentArtist;
		}

	
}
