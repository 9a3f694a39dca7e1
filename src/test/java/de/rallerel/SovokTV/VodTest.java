/*
 * Robolectric tests of the video-on-demand tab: each logs in through TestApp, opens the tab, waits
 * for its film grid to fill and then drives search, genre filtering, the details dialog and
 * playback as a user would. The expected titles and counts match StubApiServer's FILMS table.
 */
package de.rallerel.SovokTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VodTest
{
	/**
	 * Reads the title of the grid item at a position; the cast throws if the adapter holds
	 * anything but SovokTvVideo.
	 */
	private static String film(GridView grid, int position)
	{
		return ((SovokTvVideo) grid.getItemAtPosition(position)).GetName();
	}

	/** The video tab of the demo account, once it shows the latest films. */
	private static VODActivity openVod(SovokTvActivity main)
	{
		VODActivity vod = (VODActivity) TestApp.tab(main, "vod");
		GridView grid = (GridView) vod.findViewById(R.id.vod_grid);
		TestApp.waitFor("latest films", () -> grid.getCount() == 4);
		return vod;
	}

	@Test
	public void filmsBrowseSearchAndPlay() throws Exception
	{
		SovokTvActivity main = TestApp.logIn("demo");
		VODActivity vod = openVod(main);
		GridView grid = (GridView) vod.findViewById(R.id.vod_grid);
		// vod_list in StubApiServer walks FILMS from the end, so film 104, "The Last Letter",
		// comes first.
		assertEquals("The Last Letter", film(grid, 0));

		vod.SearchFilm(null);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) search.findViewById(R.id.search_text)).setText("harbour");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor("search result", () -> grid.getCount() == 1);
		assertEquals("Winter Harbour", film(grid, 0));

		grid.getAdapter().getView(0, null, grid).findViewById(R.id.vod_details_button).performClick();
		// get() throws NoSuchElementException if the details button showed no PlayVideoFile
		// dialog.
		PlayVideoFile details = (PlayVideoFile) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PlayVideoFile).findFirst().get();
		TextView director = (TextView) details.findViewById(R.id.vod_director);
		TestApp.waitFor("film details", () -> director.getText().toString().contains("L. Weiss"));
		ListView files = (ListView) details.findViewById(R.id.video_files);
		files.performItemClick(null, 1, 0);
		Intent play = TestApp.waitForStart(main, null);
		// The file id is the film id with "1" appended, so Winter Harbour (103) plays 1031.mp4.
		assertTrue(play.getDataString().endsWith("/vod/1031.mp4"));
	}

	@Test
	public void genreListsItsFilmsAndBasicPacketHasNoVod() throws Exception
	{
		VODActivity vod = openVod(TestApp.logIn("demo"));
		GridView grid = (GridView) vod.findViewById(R.id.vod_grid);
		// Genre "2" is drama, the second genre, which holds films 103 and 104.
		vod.UpdateVODList("2");
		TestApp.waitFor("drama films", () -> grid.getCount() == 2);

		assertNull(TestApp.tab(TestApp.logIn("basic"), "vod"));
	}
}
