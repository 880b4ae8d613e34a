/*
 * Hosts the app's four pages in a ViewPager whose positions match the action bar's tabs, and is
 * the go-between for those pages: they reach the player, track and artist pages through it, by the
 * tag the pager gives each fragment. Tab clicks move the pager, and swipes select the matching
 * tab. It also sends the volume keys to a cast session, asks the player page to stop the service
 * when the activity really finishes, and answers questions about connectivity and screen width.
 */
package com.ixbetor.music;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;

/**
 * The start of the app: four pages in a ViewPager (playlists, player, tracks, artists), titled by
 * the action bar's tabs. The pages find each other through this activity, by the tags the pager
 * adapter gives them.
 */
public class MainActivity extends FragmentActivity implements ActionBar.TabListener {

	private static String TAG = "MAIN";
	/**
	 * The share of the receiver's volume that one key press moves; only the key-down counts, so a
	 * press and release changes the volume by 0.05 once.
	 */
	private static final double VOLUME_INCREMENT = 0.05;

	private ViewPager mViewPager;
	private InitData initd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Positions 0 to 3 are playlists, player, tracks and artists; any other position falls to
		// the artist page, and getCount of 4 keeps the pager from asking for one.
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
					case 0: return new PlaylistHolder();
					case 1: return new PlayerHolder();
					case 2: return new TrackList();
					default: return new ArtistList();
				}
			}

			@Override
			public int getCount() {
				return 4;
			}
		});

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The tabs are added in the same order as the pager's positions, so a tab's position is
		// its page's position.
		int[] titles = { R.string.tab_playlists, R.string.tab_player, R.string.tab_tracks, R.string.tab_artists };
		for (int title : titles) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		PlayerHolder ph = GetPlayerHolder();
		// isFinishing is false when the activity is only being recreated, as on rotation, so the
		// service keeps playing then and is stopped only on a real exit.
		if (isFinishing() && ph != null) {
			ph.StopService();
		}
		super.onDestroy();
	}

	/**
	 * While a cast session is open the volume keys change the receiver's volume; otherwise the
	 * system handles them.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		PlayerHolder ph = GetPlayerHolder();
		int keyCode = event.getKeyCode();
		if (ph != null && ph.GetApiClient() != null
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				ph.onVolumeChange(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? VOLUME_INCREMENT : -VOLUME_INCREMENT);
			}
			// Both key-down and key-up are consumed, so the phone's own volume does not change as
			// well.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/** The tag FragmentPagerAdapter gives the fragment of page position. */
	public String getFragmentTag(int position) {
		// Mirrors the name FragmentPagerAdapter gives a page, built from the pager's view id and
		// the page's item id, which here equals its position. GetPlayerHolder uses position 1, so
		// it returns null until the player page has been made.
		return "android:switcher:" + R.id.pager + ":" + position;
	}

	PlayerHolder GetPlayerHolder() {
		return (PlayerHolder) getSupportFragmentManager().findFragmentByTag(getFragmentTag(1));
	}

	public void ChangeTabPosition(int position) {
		mViewPager.setCurrentItem(position);
	}

	public boolean IsConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public InitData getInitd() {
		return initd;
	}

	public void setInitd(InitData initd) {
		this.initd = initd;
	}

	/**
	 * Fetches and plays the list at url in the player; the artist's row is highlighted before its
	 * page leaves the screen.
	 */
	public void RunPlayerForUrl(String url, Collection coll, Artist art) {
		Log.i(TAG, "RunPlayerForUrl() " + url);
		GetPlayerHolder().GetRestTrackList(url, coll, art);
		// When an artist is given, its row on page 3 is marked only while that page still has a
		// view, since there is no list to mark otherwise.
		if (art != null) {
			ArtistList artistList = (ArtistList) getSupportFragmentManager().findFragmentByTag(getFragmentTag(3));
			if (artistList != null && artistList.getView() != null) {
				artistList.HighLightSelectedItem(art);
			}
		}
		ChangeTabPosition(1);
	}

	public Collection GetCurrentCollection() {
		PlayerHolder ph = GetPlayerHolder();
		return ph == null ? null : ph.getCurrentCollection();
	}

	public Artist GetCurrentArtist() {
		PlayerHolder ph = GetPlayerHolder();
		return ph == null ? null : ph.getCurrentArtist();
	}

	public InitData GetInitDataFromService() {
		PlayerHolder ph = GetPlayerHolder();
		return ph == null ? null : ph.GetInitDataFromService();
	}

	public void SetTrackListScrollPosition() {
		PlayerHolder ph = GetPlayerHolder();
		TrackList trackList = (TrackList) getSupportFragmentManager().findFragmentByTag(getFragmentTag(2));
		if (ph != null && ph.GetCurrentSong() != null && trackList != null && trackList.getView() != null) {
			// The current song's position is its row index in the track list; it is cast to int
			// for setSelection.
			trackList.getListView().setSelection((int) ph.GetCurrentSong().getPosition());
		}
	}

	public void ShareApp() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + ": http://www.music-site.example/");
		startActivity(Intent.createChooser(share, getString(R.string.app_name)));
	}

	/** The width, in pixels, that the cover image is sampled to. */
	public int getSampleRate() {
		return getResources().getDisplayMetrics().widthPixels;
	}
}
