/*
 * Robolectric tests of the main options menu. Item 6 opens ShowHideChannels, whose checkboxes hide
 * channels until its item 7 resets them. Item 2 refreshes the channel list, 402 sorts it, and 3
 * exits. Hiding and reset are checked by the channel count after each refresh, 9 with all channels
 * and 8 with one hidden.
 */
package de.rallerel.SovokTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	private static ShowHideChannels openShowHide(SovokTvActivity main)
	{
		// The menu is filled by onPrepareOptionsMenu, so item 6 is checked there before the shadow
		// clicks it.
		RoboMenu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(6));
		shadowOf((Activity) main).clickMenuItem(6);
		return Robolectric.buildActivity(ShowHideChannels.class, TestApp.waitForStart(main, ShowHideChannels.class)).setup().get();
	}

	private static ExpandableListAdapter channelsOf(ShowHideChannels showHide)
	{
		ExpandableListView list = (ExpandableListView) showHide.findViewById(R.id.channels_list);
		// The show/hide list is ready once it has three groups.
		TestApp.waitFor("all channels", () -> list.getExpandableListAdapter().getGroupCount() == 3);
		return list.getExpandableListAdapter();
	}

	@Test
	public void hiddenChannelLeavesListUntilReset() throws Exception
	{
		TestApp.setPreference("parental_code", "1234");
		SovokTvActivity main = TestApp.logIn("demo");
		ShowHideChannels showHide = openShowHide(main);
		ExpandableListAdapter channels = channelsOf(showHide);
		assertEquals("World Report", ((SovokTvChannel) channels.getChild(0, 1)).GetName());
		// Ticks World Report, group 0 child 1, to hide it; finishing the screen returns to the
		// main screen.
		channels.getChildView(0, 1, false, null, null).findViewById(R.id.CheckBox).performClick();
		showHide.finish();

		shadowOf((Activity) main).clickMenuItem(2);
		// The refresh drops the hidden channel, so the count goes from 9 to 8.
		TestApp.waitFor("refresh without the hidden channel", () -> TestApp.channelList(main).getCount() == 8);

		ShowHideChannels again = openShowHide(main);
		assertTrue(((SovokTvChannel) channelsOf(again).getChild(0, 1)).IsHidden());
		// Item 7 of the show/hide screen clears the hidden flag; the later refresh brings the
		// count back to 9.
		shadowOf(again).clickMenuItem(7);
		TestApp.waitFor("reset", () -> !((SovokTvChannel) channelsOf(again).getChild(0, 1)).IsHidden());
		again.finish();
		shadowOf((Activity) main).clickMenuItem(2);
		TestApp.waitFor("refresh with all channels", () -> TestApp.channelList(main).getCount() == 9);
	}

	@Test
	public void wrongParentalCodeIsReported() throws Exception
	{
		// With 1234, as in the test above, the list opens; with this code a wrong-password toast
		// is expected.
		TestApp.setPreference("parental_code", "0000");
		ShowHideChannels showHide = openShowHide(TestApp.logIn("demo"));
		TestApp.waitFor("toast", () -> ShadowToast.showedToast(showHide.getString(R.string.channels_list_wrong_password)));
	}

	@Test
	public void sortAndExit() throws Exception
	{
		SovokTvActivity main = TestApp.logIn("demo");
		// Item 402 puts World Report first and stores sort type 2.
		shadowOf((Activity) main).clickMenuItem(402);
		assertEquals("World Report", ((SovokTvChannel) TestApp.channelList(main).getItemAtPosition(0)).GetName());
		assertEquals(2, Globals.GetChannelsSortType(main));

		// Exit finishes the main screen with result code 33.
		shadowOf((Activity) main).clickMenuItem(3);
		assertTrue(main.isFinishing());
		assertEquals(33, shadowOf((Activity) main).getResultCode());
	}
}
