/*
 * Robolectric tests of the programme guide, archive playback and the favourite programmes tab, run
 * against the server that TestApp points the app at. Each test logs in as "demo" and opens a
 * screen by a row button, a quick action or a tab. Loading runs on other threads, so every check
 * on fresh data goes through TestApp.waitFor, which idles the main looper until the condition
 * holds or 15 seconds pass. Playback is checked through the intent the screen starts.
 */
package de.rallerel.SovokTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest
{
	/**
	 * Day starts are computed in this zone, so the expected first start is midnight of the current
	 * day in Berlin.
	 */
	static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");

	private static ArchiveActivity openGuide(SovokTvActivity main, String channel)
	{
		// Clicks the channel's guide button, builds the ArchiveActivity from the intent that click
		// started, and waits until its list holds programmes.
		TestApp.clickInRow(main, channel, R.id.epg_button);
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class,
				TestApp.waitForStart(main, ArchiveActivity.class)).setup().get();
		TestApp.waitFor("guide", () -> programs(archive).getCount() > 0);
		return archive;
	}

	private static ListView programs(ArchiveActivity archive)
	{
		return (ListView) archive.findViewById(R.id.programs_list);
	}

	@Test
	public void guideShowsTheDayAndThePreviousDay() throws Exception
	{
		ArchiveActivity archive = openGuide(TestApp.logIn("demo"), "Cinema One");
		ListView list = programs(archive);
		long today = LocalDate.now(BERLIN).atStartOfDay(BERLIN).toEpochSecond();
		long tomorrow = LocalDate.now(BERLIN).plusDays(1).atStartOfDay(BERLIN).toEpochSecond();
		// Ceiling division gives the number of 90-minute slots in the day: an ordinary day of
		// 86400 s gives (86400 + 5399) / 5400 = 16; a 25-hour day of 90000 s gives 17.
		assertEquals((tomorrow - today + 90 * 60 - 1) / (90 * 60), list.getCount());
		SovokTvProgram first = (SovokTvProgram) list.getItemAtPosition(0);
		assertEquals(today, first.GetStart());
		assertEquals(first.GetStart() + 90 * 60, first.GetEnd());

		// Loading the previous day is asynchronous, so the check waits until the first row starts
		// at yesterday's midnight.
		archive.findViewById(R.id.prev_day).performClick();
		long yesterday = LocalDate.now(BERLIN).minusDays(1).atStartOfDay(BERLIN).toEpochSecond();
		TestApp.waitFor("previous day", () -> ((SovokTvProgram) list.getItemAtPosition(0)).GetStart() == yesterday);
	}

	@Test
	public void archivedShowPlaysFromItsStart() throws Exception
	{
		ArchiveActivity archive = openGuide(TestApp.logIn("demo"), "First News");
		ListView list = programs(archive);
		SovokTvProgram first = (SovokTvProgram) list.getItemAtPosition(0);
		// Moves the seek bar of row 0 to 5400, then binds that same view to the last row, as a
		// recycling list does; the bar must be back at 0 and the play button must carry the last
		// programme's start.
		View row = list.getAdapter().getView(0, null, list);
		((SeekBar) row.findViewById(R.id.RewindBar)).setProgress(90 * 60);
		int last = list.getCount() - 1;
		list.getAdapter().getView(last, row, list);
		assertEquals(0, ((SeekBar) row.findViewById(R.id.RewindBar)).getProgress());
		assertEquals(((SovokTvProgram) list.getItemAtPosition(last)).GetStart(), ((ArchivePlayButton) row.findViewById(R.id.icon)).GetTime());
		// Clicking the first programme starts an intent whose URL asks for stream 1 from that
		// programme's start time.
		list.performItemClick(null, 0, 0);
		Intent play = TestApp.waitForStart(archive, null);
		assertTrue(play.getDataString().endsWith("/stream/1.ts?gmt=" + first.GetStart()));
	}

	@Test
	public void favouriteProgramIsListedAndDeleted() throws Exception
	{
		SovokTvActivity main = TestApp.logIn("demo");
		// Both programmes are added through the long-press quick action of their channel rows.
		TestApp.quickAction(main, "World Report", R.string.add_remove_fav_program);
		TestApp.quickAction(main, "First News", R.string.add_remove_fav_program);
		FavoriteProgramsActivity favourites = (FavoriteProgramsActivity) TestApp.tab(main, "fav_programs");
		ListView list = (ListView) favourites.findViewById(R.id.programs_list);
		assertEquals(2, list.getCount());
		FavoriteProgram program = (FavoriteProgram) list.getItemAtPosition(0);
		// The long press on a favourite must be consumed, so the listener returns true.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0));

		// Removal needs the dialog's positive button, and the list shrinks from 2 to 1 only after
		// the asynchronous deletion.
		list.getAdapter().getView(0, null, list).findViewById(R.id.fav_program_remove_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor("deletion", () -> list.getCount() == 1);
		FavoriteProgram remaining = (FavoriteProgram) list.getItemAtPosition(0);
		assertTrue(!remaining.GetChannelName().equals(program.GetChannelName()));

		list.performItemClick(null, 0, 0);
		Intent play = TestApp.waitForStart(favourites, null);
		// The URL is passed as the failure message; gmt must equal the begin of the remaining
		// favourite.
		assertTrue(play.getDataString(), play.getDataString().endsWith(".ts?gmt=" + remaining.GetBegin()));
	}
}
