package com.ixbetor.music;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric against the stand-in music server, prints what each
 * tab shows and writes a picture of each tab to target/screens/. Run it with
 * mvn test -Dtest=Launcher (it is not part of the normal suite).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class Launcher extends AppHarness {

	private static final String[] TABS = { "Playlists", "Player", "Tracks", "Artists" };

	@Test
	public void start() throws Exception {
		startPlaying();
		idleFor(3000);
		waitFor(() -> ((ImageView) find(1, R.id.currentImage)).getDrawable() != null);
		File screens = new File("target/screens");
		screens.mkdirs();
		for (int tab = 0; tab < TABS.length; tab++) {
			activity.ChangeTabPosition(tab);
			idleFor(500);
			System.out.println("== " + TABS[tab] + " tab");
			if (tab == 1) {
				System.out.println("now playing: " + text(1, R.id.currentTrackTitle) + " (" + text(1, R.id.currentPlaylist) + ") "
						+ text(1, R.id.songCurrentDurationLabel) + " / " + text(1, R.id.songTotalDurationLabel)
						+ (service.isPng() ? ", playing" : ", not playing"));
			} else {
				for (String row : rows(tab)) {
					System.out.println("  " + row);
				}
			}
			File png = new File(screens, "tab" + tab + "-" + TABS[tab].toLowerCase() + ".png");
			View decor = activity.getWindow().getDecorView();
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			// No frames run here to finish the pager's smooth scroll, so the picture is taken at its end.
			View pager = activity.findViewById(R.id.pager);
			pager.scrollTo(tab * pager.getWidth(), 0);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  wrote " + png);
		}
	}
}
