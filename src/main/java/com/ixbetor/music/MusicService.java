/*
 * Runs music playback in the background for a bound activity, streaming songs from a list with one
 * MediaPlayer. playSong resets the player, points it at the song's server URL and prepares it
 * asynchronously; onPrepared then takes audio focus, starts playback and makes the service
 * foreground. onCompletion records the finished song and picks a shuffled next one. Two capped
 * history lists drive shuffle choices and playPrevious, and status goes back to the activity as
 * one-key Bundles over a Messenger. Receivers for calls, noisy audio and media buttons, a
 * RemoteControlClient and a focus listener, all set up in onCreate and removed in onDestroy, pause
 * and resume the same player.
 */
package com.ixbetor.music;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class MusicService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    /**
     * True only when an active network exists and reports connected; playSong and onCompletion
     * check it first and, when it is false, ask the activity to check connectivity instead of
     * touching the player.
     */
    public boolean IsConnected(){
        Context c =getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
    /**
     * Created in onCreate and released by onUnbind, QuitService and onDestroy; only isPng and the
     * focus-loss branch check it for null before use.
     */
    private MediaPlayer player;
    /**
     * Current queue that songPosn indexes into; setList replaces it and playSong treats null or
     * empty as nothing to play.
     */
    private ArrayList<Song> songs;

    public ArrayList<Song> getLastPlayedSongs() {
        return LastPlayedSongs;
    }

    public void setLastPlayedSongs(ArrayList<Song> lastPlayedSongs) {
        LastPlayedSongs = lastPlayedSongs;
    }

    public ArrayList<Song> getSkippedSongs() {
        return SkippedSongs;
    }

    public void setSkippedSongs(ArrayList<Song> skippedSongs) {
        SkippedSongs = skippedSongs;
    }

    /**
     * Recent history with the oldest entry at index 0 and the newest at the end; AddToPlayedSongs
     * caps it at 10 and playPrevious takes entries from the end.
     */
    private ArrayList<Song> LastPlayedSongs;
    /**
     * Capped at 20 by AddToSkippedSongs and passed with the played history to the shuffle pick.
     */
    private ArrayList<Song> SkippedSongs;
    public InitData getInitdata() {
        return initdata;
    }

    public void setInitdata(InitData initdata) {
        this.initdata = initdata;
    }

    private InitData initdata;

    private Artist mCurrentArtist;
    private Collection mCurrentCollection;
    private Messenger mActivityMessenger;
    /**
     * Id of the song whose data source was last set successfully in playSong.
     */
    private long mCurrentMediaPlayerSongId;
    /**
     * Index into songs; playNext(false) wraps past the end to 0 and playPrev wraps below 0 to the
     * last index, so with 5 songs, 4 goes to 0 and 0 goes to 4.
     */
    private int songPosn;
    public boolean isPng() {
        if (player!= null)
            return player.isPlaying();
        return false;
    }

    /**
     * Also reports the paused state to the RemoteControlClient, which must already exist from
     * onCreate.
     */
    public void pausePlayer(){
        player.pause();
        myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
    }

    public void seek(int posn){ player.seekTo(posn); }

    /**
     * Calls start on whatever the player holds, so it needs a prepared or paused player; after
     * stop or reset a new playSong is required.
     */
    public void go() {
        player.start();
        myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
    }

    private Random rand;
    private final IBinder musicBind = new MusicBinder();
    private String songTitle = "";
    /**
     * Every startForeground call uses this id, so each new song's notification replaces the
     * previous one.
     */
    private static final int NOTIFY_ID = 1;
    private boolean shuffle = false;

    public CastDevice getmDevice() {
        return mDevice;
    }

    public void setmDevice(CastDevice mDevice) {
        this.mDevice = mDevice;
    }

    private CastDevice mDevice;
    private GoogleApiClient mApiClient;
    private RemoteMediaPlayer mRemoteMediaPlayer;
    private Song mCurrentSong;



    /**
     * History lists and the player are built before any receiver is registered, since the
     * receivers call isPng, pausePlayer and go; the RemoteControlClient is created last and those
     * calls need it.
     */
    @Override
    public void onCreate() {
        Log.i("333", "Music service OnCreate");
        super.onCreate();
        songPosn = 0;
        rand = new Random();
        LastPlayedSongs = new ArrayList<Song>();
        SkippedSongs = new ArrayList<Song>();
        initdata = new InitData();
        player = new MediaPlayer();
        initMusicPlayer();

        // Phone-state and outgoing-call broadcasts go to CallReceiver, which pauses around calls.
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.intent.action.PHONE_STATE");
        filter2.addAction("android.intent.action.NEW_OUTGOING_CALL");

        mcReceiver = new CallReceiver();

        registerReceiver(mcReceiver, filter2);

        // REMOTE CONTROL
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Routes hardware media-button events through AudioManager to MediaControlReceiver.
        ComponentName component = new ComponentName(this, MediaControlReceiver.class);
        am.registerMediaButtonEventReceiver(component);

        activityMediaControlReceiver = new ActivityMediaControlReceiver();
        // In-app broadcasts with this action carry a KeyEvent and are handled by
        // ActivityMediaControlReceiver.
        IntentFilter filter = new IntentFilter("com.paad.ACTION_MEDIA_BUTTON");
        registerReceiver(activityMediaControlReceiver, filter);
        IntentFilter noiseFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
        registerReceiver(noisyAudioStreamReceiver, noiseFilter);
        registerRemoteControlClient();
    }


    /**
     * A partial wake lock keeps the CPU running while playing with the screen off; the service
     * itself handles prepare, completion and error callbacks.
     */
    public void initMusicPlayer(){
        Log.i("hh", "init MusicPlayer");
        player.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);



    }
    public GoogleApiClient getmApiClient() {
        return mApiClient;
    }

    public void setmApiClient(GoogleApiClient mApiClient) {
        this.mApiClient = mApiClient;
    }

    public RemoteMediaPlayer getmRemoteMediaPlayer() {
        return mRemoteMediaPlayer;
    }

    public void setmRemoteMediaPlayer(RemoteMediaPlayer mRemoteMediaPlayer) {
        this.mRemoteMediaPlayer = mRemoteMediaPlayer;
    }

    public Collection getmCurrentCollection() {
        return mCurrentCollection;
    }

    public void setmCurrentCollection(Collection mCurrentCollection) {
        this.mCurrentCollection = mCurrentCollection;
    }

    public Messenger getmActivityMessenger() {
        return mActivityMessenger;
    }

    public void setmActivityMessenger(Messenger mActivityMsgr) {
        this.mActivityMessenger = mActivityMsgr;
    }

    /**
     * Hands bound clients in the same process a direct reference to this service.
     */
    public class MusicBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Both histories are cleared because they refer to the previous queue; songPosn is left as it
     * was, so an index past the new list's end makes songs.get throw unless setSong runs first.
     */
    public void setList(ArrayList<Song> theSongs){
        songs = theSongs;
        LastPlayedSongs.clear();
        SkippedSongs.clear();
    }
    public ArrayList<Song> getPlayingList() {
        return songs;
    }
    public long getmCurrentMediaPlayerSongId() {
        return mCurrentMediaPlayerSongId;
    }

    public void setmCurrentMediaPlayerSongId(long mCurrentMediaPlayerSongId) {
        this.mCurrentMediaPlayerSongId = mCurrentMediaPlayerSongId;
    }

    /**
     * A null intent is replaced with an empty one so the extra lookup cannot fail; the messenger
     * is only replaced when one is supplied, so a later start without it keeps the old one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("vvv", "onStartCommand " + Integer.toString(startId));

        if (intent == null) {
            intent = new Intent(getApplicationContext(), MusicService.class);
        }
        if (intent.getParcelableExtra("Messenger") != null) {
            mActivityMessenger = intent.getParcelableExtra("Messenger");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("vvv", "MusicService onBind() ");
        return musicBind;
    }

    /**
     * Stops and releases the player when the client unbinds; returning false means onRebind is not
     * called for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("vvv", "MusicService onUnbind() ");
        player.stop();
        player.release();
        return false;
    }
    /**
     * Drops the queue and init data and releases the player, but leaves receivers, the foreground
     * notification and audio focus in place, unlike onDestroy.
     */
    public void QuitService(){
        songs = null;
        initdata = null;
        player.stop();
        player.release();
    }
    /**
     * When offline nothing happens to the player; the activity only receives a CheckConnectivity
     * message.
     */
    public void playSong(){
        if (!IsConnected()){
            sendMessageToActivity("CheckConnectivity","1");
        }else{
            Log.i("hh", Integer.toString(songs == null ? 0 : songs.size()) + "songposn:" +  Long.toString(songPosn) );
            // Reset returns the player to idle, which setDataSource requires; on an empty list the
            // method stops here, leaving the player idle.
            player.reset();

            //get song
            if (songs==null || songs.size()==0){
                return;
            }

            // songPosn is not bounds-checked here; callers keep it within the list.
            Song playSong = songs.get(songPosn);
            // Also pushes this song's metadata and a PLAYING state to the remote control before
            // preparation finishes.
            setmCurrentSong(playSong);
            songTitle = playSong.getTitle();
            Log.i("hh", "PlaySong" + playSong.getTitle());
            try{
                Log.i("rrr", playSong.getServerRoot() + playSong.getTrackPath());
                // The URL is the two strings joined directly, with no separator added.
                player.setDataSource(playSong.getServerRoot() + playSong.getTrackPath());
                mCurrentMediaPlayerSongId = playSong.getId();
                // Sent only after the data source is set; if setDataSource throws, the exception
                // is logged and the method returns without preparing, so nothing plays and no
                // update is sent.
                sendMessageToActivity("UpdateSongData", "1");
            }
            catch(Exception e){
                Log.e("MUSIC SERVICE", "Error setting data source", e);
                return;
            }

            // Returns at once; playback starts later in onPrepared.
            player.prepareAsync();
        }

    }

    /**
     * Selects a song and updates remote-control metadata without touching the player; playSong
     * must follow for it to be heard.
     */
    public void setSong(int songIndex){
        Log.i("hh", "setSong()" + Integer.toString(songIndex));
        songPosn = songIndex;
        Song playSong = songs.get(songPosn);
        setmCurrentSong(playSong);
    }

    /**
     * The position check skips history and auto-advance when the player reports position 0, as it
     * does after onError has reset it.
     */
    public void onCompletion(MediaPlayer mp) {
        if (!IsConnected()){
            sendMessageToActivity("CheckConnectivity","1");
        }
        else{
        if (player.getCurrentPosition() > 0) {
            Utilities util = new Utilities();
            // Reports the play with the song's duration before it is recorded in history.
            util.gaTrackEvent(getApplication(),"Media", "Played-Local", "", getDur(), getmCurrentSong());
            // The song enters history before the next pick, so the shuffle choice sees it;
            // playNext(true) always shuffles here, whatever the shuffle field says.
            AddToPlayedSongs();
            mp.reset();
            playNext(true);
        }
        }
    }

    /**
     * Resets the player; returning false makes MediaPlayer go on to call onCompletion.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i("hh", "Playback Error");
        mp.reset();
        return false;
    }

    /**
     * If focus is refused the song stays prepared but silent until go is called.
     */
    public void onPrepared(MediaPlayer mp) {

        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int result = am.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mp.start();
            // Notification.Builder.build needs Jelly Bean, so on older versions playback runs
            // without the foreground notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                SetNotification(songTitle);
            }
        }
    }
    /**
     * The ongoing notification reopens MainActivity with CLEAR_TOP; FLAG_UPDATE_CURRENT updates
     * the existing PendingIntent rather than creating another.
     */
    @SuppressLint("NewApi")
    private void SetNotification(String songTitle){
        Intent notIntent = new Intent(this, MainActivity.class);
        notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendInt = PendingIntent.getActivity(this, 0,
                notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentIntent(pendInt)
                .setSmallIcon(R.drawable.zematopiaicon)
                .setTicker(songTitle)
                .setOngoing(true)
                .setContentTitle("ixbetor")
                .setContentText(songTitle);
        Notification not = builder.build();
        startForeground(NOTIFY_ID, not);
    }

    /**
     * The same instance is passed to requestAudioFocus and abandonAudioFocus, which match by
     * listener. PausedByAudioFocusRequest separates focus pauses from user pauses, so a focus gain
     * resumes only the former.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    Log.i("hhr", "onAudioFocusChange" + Integer.toString(focusChange));

                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // resume playback
                            // Restores full volume after a duck.
                            player.setVolume(1.0f, 1.0f);
                            if (PausedByAudioFocusRequest) {
                                Log.i("hhr", "AUDIOFOCUS_GAIN true " + Integer.toString(focusChange));
                                player.start();
                                PausedByAudioFocusRequest = false;
                            }


                            break;

                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (player != null) {
                                if (player.isPlaying()) {
                                    player.pause();
                                    // The flag lets a later focus gain act on this pause.
                                    PausedByAudioFocusRequest = true;
                                }

                            }
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // Lost focus for a short time, but we have to stop
                            // playback. We don't release the media player because playback
                            // is likely to resume
                            if (player.isPlaying()) {
                                player.pause();
                                PausedByAudioFocusRequest = true;
                            }

                            break;
                        // Ducks to 20% volume; the next AUDIOFOCUS_GAIN restores 1.0.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // Lost focus for a short time, but it's ok to keep playing
                            // at an attenuated level
                            player.setVolume(0.2f, 0.2f);
                            break;
                    }
                }
            };

    /**
     * Stops the player and gives up focus; a stopped MediaPlayer must be prepared again, so
     * playback resumes only through playSong.
     */
    public void stop(){
        player.stop();
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(focusChangeListener);
    }
    /**
     * Only key-down events act. Play/pause, next and previous go to the activity as RemoteControl
     * messages, while play, pause and stop act on the player directly; stop only pauses, so go can
     * resume it.
     */
    public class ActivityMediaControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.paad.ACTION_MEDIA_BUTTON".equals(intent.getAction())) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                Log.i("hhr", "ActivityMediaControlReceiver() " + Integer.toString(event.getKeyCode()));
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            sendMessageToActivity("RemoteControl", "KEYCODE_MEDIA_PLAY_PAUSE");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            go();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            pausePlayer();break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT: sendMessageToActivity("RemoteControl", "KEYCODE_MEDIA_NEXT");break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS: sendMessageToActivity("RemoteControl", "KEYCODE_MEDIA_PREVIOUS");break;
                        case KeyEvent.KEYCODE_MEDIA_STOP: pausePlayer();break;
                    }
                }
            }
        }
    }
    private ActivityMediaControlReceiver activityMediaControlReceiver;
    private NoisyAudioStreamReceiver noisyAudioStreamReceiver;
    private RemoteControlClient myRemoteControlClient;

    /**
     * Set only when a focus loss paused active playback; cleared when focus gain resumes it.
     */
    private boolean PausedByAudioFocusRequest;
    /**
     * Set only when a call paused active playback, so a call ending resumes music only in that
     * case.
     */
    private boolean PausedByPhoneCall;
    private CallReceiver mcReceiver;

    private String TAG = "hht";

    /**
     * Errors are caught and logged so teardown in onDestroy carries on.
     */
    private void UnRegisterRemoteControlClient(){
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.unregisterRemoteControlClient(myRemoteControlClient);
            ComponentName component = new ComponentName(this, MediaControlReceiver.class);
            am.unregisterMediaButtonEventReceiver(component);
        }catch (Exception e){
            Log.i("unregister", e.getMessage());
        }
    }
    /**
     * The PendingIntent sends media-button broadcasts to MediaControlReceiver; the flags advertise
     * only previous, play/pause and next, so only those transport buttons are shown.
     */
    private void registerRemoteControlClient(){
        // Build the PendingIntent for the remote control client.
        Log.i("hhr", "registerRemoteControlClient()");
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        ComponentName component = new ComponentName(this, MediaControlReceiver.class);

        mediaButtonIntent.setComponent(component);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, mediaButtonIntent, 0);

// Create and register the remote control client
        myRemoteControlClient = new  RemoteControlClient(mediaPendingIntent);
        am.registerRemoteControlClient(myRemoteControlClient);
        myRemoteControlClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

    }
    /**
     * Artwork is fetched asynchronously and all metadata is written in the callback, so it appears
     * after the load finishes or fails. editMetadata(false) starts from the fields already
     * applied, so a failed load leaves the previous artwork in place.
     */
    private void setRemoteControlMetadata(Song s){
        final Song bmSong = s;

        AQuery aq = new AQuery(getApplication());
        aq.ajax(s.getImageUrl(), Bitmap.class, 800L, new AjaxCallback<Bitmap>() {
            @Override
            public void callback(String url, Bitmap bm, AjaxStatus status) {
                super.callback(url, bm, status);
                Log.i("555", "2" + url);
                RemoteControlClient.MetadataEditor editor = myRemoteControlClient.editMetadata(false);
                if (bm != null) {
                    editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bm);
                }
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, "IXBETOR");
                if (bmSong.getArtistName() != null) {
                    editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, bmSong.getArtistName());
                }
                editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, bmSong.getCustomTitle());
                // The song id is stored under the track-number key.
                editor.putLong(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, bmSong.getId());
                editor.apply();
            }
        });

    }
    /**
     * Loads the artwork with RestHandler on a background thread and writes the same metadata on
     * the main thread in onPostExecute; unlike the AQuery path, it puts the bitmap even when the
     * result is null.
     */
    private class SetRemoteControlDataTask extends AsyncTask<String, Void, Bitmap> {
        Song bmSong;
        public SetRemoteControlDataTask(Song bm){
             bmSong = bm;
        }
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            RestHandler rh = new RestHandler();
            Bitmap bm = rh.GetBitMapFromUrl(urldisplay);

            return bm;
        }

        protected void onPostExecute(Bitmap result) {
            RemoteControlClient.MetadataEditor editor = myRemoteControlClient.editMetadata(false);
            editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, result);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                    "IXBETOR");
            if (bmSong.getArtistName() != null) {
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                        bmSong.getArtistName());
            }
            editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                    bmSong.getCustomTitle());
            editor.putLong(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER,
                   bmSong.getId());
            editor.apply();
        }
    }

    /**
     * The playback state is set at once, while the metadata arrives later through the asynchronous
     * image load.
     */
    public void UpdateRemoteControlData(Song s, int RemoteControlClientStatus){

        setRemoteControlMetadata(s);
        myRemoteControlClient.setPlaybackState(RemoteControlClientStatus);

    }
    /**
     * Both values come straight from MediaPlayer in milliseconds.
     */
    public int getPosn(){
        return player.getCurrentPosition();
    }

    public int getDur(){
        return player.getDuration();
    }
    /**
     * Steps back through the list order, not the play history; see playPrevious for that.
     */
    public void playPrev(){
        songPosn--;
        if (songPosn<0) songPosn=songs.size()-1;
        playSong();
    }
    /**
     * With shuffle the index comes from the history lists and current song; otherwise the next
     * index is taken with wrap-around.
     */
    public void playNext(boolean Shff){
        if(Shff){
            Utilities U = new Utilities();
            songPosn = U.GetTheNextRandomSong(LastPlayedSongs, SkippedSongs, songs, mCurrentSong);
        }else {
            songPosn++;
            if (songPosn >= songs.size()) songPosn = 0;
        }
        playSong();
    }
    /**
     * Drops the newest history entry; does nothing when the list is empty.
     */
    public void RemoveLastPlayedSong(){
        if (LastPlayedSongs != null ){
            if (LastPlayedSongs.size() > 0){
                LastPlayedSongs.remove(LastPlayedSongs.size()-1);
            }

        }

    }



    /**
     * Looks up the newest history entry by id in the current queue. Example: history [A, B] with B
     * at index 3 gives songPosn 3 and history [A]. If history is empty or the song is not in the
     * queue, it falls back to a shuffled next song and the entry stays.
     */
    public void playPrevious(){
        if (LastPlayedSongs != null ){
            if (LastPlayedSongs.size() > 0){
                Song LastSongPlayed= LastPlayedSongs.get(LastPlayedSongs.size()-1);
                for (int i = 0; i < songs.size(); i++){
                    if (LastSongPlayed.getId()  == songs.get(i).getId()){
                        songPosn = i;
                        LastPlayedSongs.remove(LastPlayedSongs.size()-1);
                        playSong();
                        return;
                    }
                }
            }
        }
        playNext(true);
    }
    /**
     * Computes the next song the way playNext would but leaves songPosn unchanged.
     */
    public Song GetNextSong(boolean Shff) {
        int NextSong = 0 ;
        if(Shff){
            Utilities U = new Utilities();
            NextSong= U.GetTheNextRandomSong(LastPlayedSongs, SkippedSongs, songs, mCurrentSong);


        }else {
            NextSong = songPosn + 1;
            if (NextSong >= songs.size()) NextSong = 0;
        }
        return songs.get(NextSong);

    }

    /**
     * Each receiver was registered once in onCreate and is unregistered here; the player is
     * released and nulled before foreground state, remote control and audio focus are given up.
     */
    @Override
    public void onDestroy() {
        Log.i("vvv", "onDestroy() service");
        songs = null;
        initdata = null;
        player.release();
        player = null;
        stopForeground(true);
        unregisterReceiver(mcReceiver);
        unregisterReceiver(activityMediaControlReceiver);
        unregisterReceiver(noisyAudioStreamReceiver);
        UnRegisterRemoteControlClient();
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(focusChangeListener);
    }

    public void setShuffle() {
        if (shuffle)
            shuffle = false;
        else
            shuffle = true;
    }

    /**
     * Returns the player to idle; a new data source and prepare are needed before it can play.
     */
    public void ResetMP(){
        player.reset();
    }

    public Song getmCurrentSong() {
        return mCurrentSong;
    }

    /**
     * Always pushes a PLAYING state to the remote control, even before playback has started.
     */
    public void setmCurrentSong(Song mCurrentSong) {
        this.mCurrentSong = mCurrentSong;
        UpdateRemoteControlData(mCurrentSong, RemoteControlClient.PLAYSTATE_PLAYING);
    }
    /**
     * At 10 entries the oldest is dropped before appending, so the size stays 10; duplicates are
     * allowed.
     */
    public void AddToPlayedSongs(){
        if (LastPlayedSongs.size()>=10){
            LastPlayedSongs.remove(0);
        }
        LastPlayedSongs.add(getmCurrentSong());
    }

    /**
     * Same rule as played history, capped at 20.
     */
    public void AddToSkippedSongs(){
        if (SkippedSongs.size()>=20){
            SkippedSongs.remove(0);
        }
        SkippedSongs.add(getmCurrentSong());
    }
    public Artist getmCurrentArtist() {
        return mCurrentArtist;
    }

    public void setmCurrentArtist(Artist mCurrentArtist) {
        this.mCurrentArtist = mCurrentArtist;
    }

    /**
     * Each message carries one key/value pair; it is dropped when no messenger is set, and a
     * RemoteException is only printed.
     */
    public void sendMessageToActivity(String key, String data){
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString(key, data);
        msg.setData(bundle);
        try {
            if (mActivityMessenger != null)
                mActivityMessenger.send(msg);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Pauses only if playing and sets no resume flag, so playback does not restart on its own
     * afterwards.
     */
    private class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (isPng()) {
                    pausePlayer();
                }
            }
        }
    }
    /**
     * Incoming and outgoing calls pause only active playback and set PausedByPhoneCall; an ended
     * or missed call resumes only when that flag is set, then clears it.
     */
    public class CallReceiver extends PhoneCallReceiver
    {

        @Override
        protected void onIncomingCallStarted(Context ctx, String number, Date start){

            if (isPng()) {
                pausePlayer();
                PausedByPhoneCall = true;
            }
        }

        @Override
        protected void onOutgoingCallStarted(Context ctx, String number, Date start)
        {
            if (isPng()) {
                pausePlayer();
                PausedByPhoneCall = true;
            }

        }

        @Override
        protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
            if (PausedByPhoneCall){
                go();
                PausedByPhoneCall = false;
            }
        }

        @Override
        protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end){
            if (PausedByPhoneCall){
                go();
                PausedByPhoneCall = false;
            }
        }

        @Override
        protected void onMissedCall(Context ctx, String number, Date start){
            if (PausedByPhoneCall){
                go();
                PausedByPhoneCall = false;
            }
        }

    }
}
