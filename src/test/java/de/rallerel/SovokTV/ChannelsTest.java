/*
 * Robolectric tests of the channel list screen: group filtering and its survival across saved
 * state, playing through the internal player or an outside viewer, parental-coded channels,
 * favourite channels kept on the server, and guide search. Each test logs in as "demo" through
 * TestApp, acts on rows via TestApp helpers, and waits with TestApp.waitFor for anything that
 * depends on a server reply.
 */
package de.rallerel.SovokTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest
{
	@Test
	public void groupShowsOnlyItsChannels() throws Exception
	{
		// Selecting the Radio group leaves a single enabled channel row, at position 0.
		SovokTvActivity main = TestApp.logIn("demo");
		TestApp.selectGroup(main, "Radio");
		TestApp.waitFor("radio group", () -> TestApp.channelList(main).getCount() == 1);
		assertEquals(0, TestApp.row(main, "Radio Music"));
		ListView list = TestApp.channelList(main);
		ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.iconID);
		// ImageDownloader sets the icon through a post to the view, which runs only while waitFor
		// idles the main looper.
		TestApp.waitFor("icon from the server", () -> icon.getDrawable() != null);

		// Saves the screen's state, builds a fresh ChannelsActivity from it, and expects the same
		// group selected and the same single row.
		Bundle state = new Bundle();
		TestApp.channels(main).onSaveInstanceState(state);
		ChannelsActivity recreated = Robolectric.buildActivity(ChannelsActivity.class).setup(state).get();
		ListView again = (ListView) recreated.findViewById(R.id.channels_list);
		TestApp.waitFor("restored group", () -> again.getCount() == 1);
		assertEquals("Radio", ((SovokTvGroup) ((Spinner) recreated.findViewById(R.id.groups_spinner)).getSelectedItem()).GetName());
	}

	@Test
	public void playButtonHandsStreamToInternalPlayer() throws Exception
	{
		// Set before login, so the play button starts VideoPlayer instead of an outside viewer.
		TestApp.setPreference("use_internal_player", true);
		SovokTvActivity main = TestApp.logIn("demo");
		TestApp.clickInRow(main, "World Report", R.id.play_button);
		Intent play = TestApp.waitForStart(main, VideoPlayer.class);
		// The stream URL is built from the test server's port; World Report is stream 2.
		assertEquals("http://127.0.0.1:" + TestApp.server.getPort() + "/stream/2.ts", play.getStringExtra("url"));
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
	}

	@Test
	public void protectedChannelNeedsParentalCode() throws Exception
	{
		// The code is stored in preferences before login; a click on the Night Cinema row then
		// starts an ACTION_VIEW intent for stream 4.
		TestApp.setPreference("parental_code", "1234");
		SovokTvActivity main = TestApp.logIn("demo");
		TestApp.channelList(main).performItemClick(null, TestApp.row(main, "Night Cinema"), 0);
		Intent play = TestApp.waitForStart(main, null);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertTrue(play.getDataString().endsWith("/stream/4.ts"));
	}

	@Test
	public void favouriteChannelIsKeptAndRemoved() throws Exception
	{
		SovokTvActivity main = TestApp.logIn("demo");
		TestApp.clickInRow(main, "Cinema One", R.id.favorite_button);
		// The first click adds channel 3; the test waits for the server's favourites of "demo" and
		// then checks FavoritesManager holds it too.
		TestApp.waitFor("favourite on the server", () -> TestApp.server.favorites("demo").contains(3));
		assertTrue(FavoritesManager.getInstance().Exist(3));

		// A second click asks for confirmation, and only the positive button removes the channel
		// on the server and locally.
		TestApp.clickInRow(main, "Cinema One", R.id.favorite_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor("favourite removed", () -> !TestApp.server.favorites("demo").contains(3));
		assertFalse(FavoritesManager.getInstance().Exist(3));
	}

	@Test
	public void guideSearchListsArchivedShowsAndPlaysOne() throws Exception
	{
		SovokTvActivity main = TestApp.logIn("demo");
		// Called directly with a null view; it opens the search dialog read below.
		TestApp.channels(main).SearchInEPG(null);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) search.findViewById(R.id.search_text)).setText("sport");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = TestApp.channelList(main);
		// Waits until the list shows search results: the first row must name the programme "Sport"
		// and have channel index -1.
		TestApp.waitFor("search results", () -> "Sport".equals(((SovokTvChannel) list.getItemAtPosition(0)).GetEpgProgName())
				&& ((SovokTvChannel) list.getItemAtPosition(0)).GetChannelIndex() == -1);
		for (int i = 0; i < list.getCount(); i++)
		{
			SovokTvChannel hit = (SovokTvChannel) list.getItemAtPosition(i);
			assertEquals("Sport", hit.GetEpgProgName());
			// Each hit must come from a channel with an archive and start inside the window
			// Globals.InArchive accepts.
			assertTrue(hit.HaveArchive() && Globals.InArchive(hit.GetEpgStart()));
		}

		SovokTvChannel first = (SovokTvChannel) list.getItemAtPosition(0);
		list.performItemClick(null, 0, 0);
		Intent play = TestApp.waitForStart(main, null);
		// Playing a hit uses its channel ID as stream number and its programme start as gmt.
		assertTrue(play.getDataString().endsWith("/stream/" + first.GetID() + ".ts?gmt=" + first.GetEpgStart()));
	}
}
