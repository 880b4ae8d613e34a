/*
 * Checks the pure helpers of Utilities: random next-song choice, time formatting, conversion
 * between bar percent and milliseconds, and the artist filter. Songs are built fresh for each
 * list, so the checks show that exclusion goes by track id, not by object identity.
 */
package com.ixbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	private final Utilities util = new Utilities();

	/**
	 * Builds songs with the given ids; each one's position is its index in the list.
	 */
	private ArrayList<Song> songs(long... ids) {
		ArrayList<Song> list = new ArrayList<Song>();
		for (long id : ids) {
			list.add(new Song(id, "t" + id, "a", list.size()));
		}
		return list;
	}

	@Test
	public void shuffleAvoidsCurrentPlayedAndSkippedById() {
		ArrayList<Song> list = songs(1, 2, 3, 4, 5);
		for (int i = 0; i < 50; i++) {
			// The excluded songs 1, 2 and 3 are separate objects, so they must match by id. That
			// leaves ids 4 and 5 at indexes 3 and 4, and 50 rounds test the random choice.
			int next = util.GetTheNextRandomSong(songs(2), songs(3), list, songs(1).get(0));
			assertTrue(next == 3 || next == 4);
		}
	}

	@Test
	public void shuffleWithAllExcludedStillAvoidsTheCurrentSong() {
		ArrayList<Song> list = songs(1, 2, 3);
		for (int i = 0; i < 30; i++) {
			// With every song excluded, the returned index still avoids the current song; a list
			// holding only the current song, or an empty one with no current song, gives 0.
			assertTrue(util.GetTheNextRandomSong(songs(1, 2), songs(3), list, list.get(1)) != 1);
		}
		assertEquals(0, util.GetTheNextRandomSong(songs(), songs(), songs(7), songs(7).get(0)));
		assertEquals(0, util.GetTheNextRandomSong(songs(), songs(), songs(), null));
	}

	@Test
	public void timerShowsHoursOnlyFromOneHour() {
		assertEquals("0:00", util.milliSecondsToTimer(0));
		// 3599999 ms is truncated to 59:59, and hours appear only from 3600000 ms on.
		assertEquals("59:59", util.milliSecondsToTimer(3599999));
		assertEquals("1:00:05", util.milliSecondsToTimer(3605000));
	}

	@Test
	public void progressAndBarPositionConvert() {
		// 90000 of 180000 is 50%, and a zero total gives 0.
		assertEquals(50, util.getProgressPercentage(90000, 180000));
		assertEquals(0, util.getProgressPercentage(0, 0));
		assertEquals(90000, util.progressToTimer(50, 180000));
		// 100% of 36000000 ms comes back whole, although 100 * 36000000 is more than an int can
		// hold.
		assertEquals(36000000, util.progressToTimer(100, 36000000));
	}

	@Test
	public void displayArtistsLeaveOutDontDisplay() {
		// A new Artist is shown, and only the one marked DontDisplay is dropped; the order is
		// kept.
		Artist shown = new Artist();
		Artist hidden = new Artist();
		hidden.setDontDisplay(true);
		assertEquals(Arrays.asList(shown), util.GetDisplayArtists(new ArrayList<Artist>(Arrays.asList(hidden, shown))));
	}
}
