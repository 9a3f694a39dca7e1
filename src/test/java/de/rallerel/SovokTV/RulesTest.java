/*
 * Robolectric tests of rules below the screens: programme ends derived from the guide reply,
 * channel groups sent as an object, the archive window, the favourite programmes table of
 * Database, and how SovokTvAPI.PostExecute hands replies and errors to the message receiver. Each
 * test builds its objects directly and calls no screen.
 */
package de.rallerel.SovokTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Test
	public void eachProgrammeEndsWhereTheNextStarts() throws Exception
	{
		ResultDataObject data = new ResultDataObject();
		// Each end is the next start: 1000 ends at 1600 and 1600 at 2000, while the last, 2000,
		// gets one hour and ends at 5600.
		data.ParseEPG(new JSONObject("{epg:[{ut_start:1000,progname:'A'},{ut_start:1600,progname:'B'},{ut_start:2000,progname:'C'}]}"));
		List<SovokTvProgram> programs = data.GetPrograms();
		assertEquals(1600, programs.get(0).GetEnd());
		assertEquals(2000, programs.get(1).GetEnd());
		assertEquals(2000 + 3600, programs.get(2).GetEnd());
	}

	@Test
	public void channelGroupsMayComeAsAnObject() throws Exception
	{
		ResultDataObject data = new ResultDataObject();
		// Groups keyed by name instead of an array are still read; this group lands at index 2 of
		// GetGroups, and an empty colour becomes Color.BLACK.
		data.GetChannelList(new JSONObject("{groups:{g1:{id:1,name:'News',color:'',channels:[{id:7,name:'Seven'}]}}}"));
		assertEquals("News", data.GetGroups().get(2).GetName());
		assertEquals(Color.BLACK, data.GetGroups().get(2).GetColor());
		assertEquals("Seven", data.FindChannel(7).GetName());
		// The group at index 0 also holds the one channel of the reply.
		assertEquals(1, data.GetGroups().get(0).GetChannels().size());
	}

	@Test
	public void archiveHoldsTheLastTwoWeeks()
	{
		// One hour and 13 days back are inside the window; 15 days back and 60 seconds ahead are
		// outside.
		long now = System.currentTimeMillis() / 1000;
		assertTrue(Globals.InArchive(now - 3600));
		assertTrue(Globals.InArchive(now - 13 * 24 * 3600));
		assertFalse(Globals.InArchive(now - 15 * 24 * 3600));
		assertFalse(Globals.InArchive(now + 60));
	}

	/**
	 * Name and icon derive from the channel number, and every programme lasts 60 seconds.
	 */
	private static FavoriteProgram program(int channel, long begin, String title)
	{
		FavoriteProgram program = new FavoriteProgram();
		program.SetChannelID(channel);
		program.SetChannelName("Channel " + channel);
		program.SetChannelIcon("http://icons/" + channel + ".png");
		program.SetBegin(begin);
		program.SetEnd(begin + 60);
		program.SetDescription(title);
		return program;
	}

	private static List<Long> begins(Database db, Database.OrderType order)
	{
		List<Long> begins = new ArrayList<Long>();
		for (FavoriteProgram program : db.favGetPrograms(order))
			begins.add(program.GetBegin());
		return begins;
	}

	@Test
	public void favouriteProgramsAreKeptOnceSortedAndDeleted()
	{
		Database db = new Database(RuntimeEnvironment.getApplication()).open();
		assertTrue(db.favAddProgram(program(2, 200, "Late")));
		assertTrue(db.favAddProgram(program(1, 100, "Early")));
		// A programme with the same channel and begin as a stored one is refused although its
		// title differs.
		assertFalse(db.favAddProgram(program(1, 100, "Early again")));
		assertEquals(List.of(100L, 200L), begins(db, Database.OrderType.ORDER_BY_BEGIN_ASC));
		assertEquals(List.of(200L, 100L), begins(db, Database.OrderType.ORDER_BY_BEGIN_DESC));
		// "Channel 1" sorts before "Channel 2", so by channel name the begins come out as 100,
		// 200.
		assertEquals(List.of(100L, 200L), begins(db, Database.OrderType.ORDER_BY_CHANNEL_NAME_ASC));
		assertEquals("http://icons/2.png", db.favGetPrograms(Database.OrderType.ORDER_BY_BEGIN_DESC).get(0).GetChannelIcon());

		// Deletion names the programme by channel and begin.
		assertTrue(db.favDeleteProgram(1, 100));
		assertEquals(List.of(200L), begins(db, Database.OrderType.NO_ORDER));
		db.close();
	}

	@Test
	public void errorRepliesReachTheReceiverAndRefusedLoginKeepsNoSession() throws Exception
	{
		SovokTvAPI api = new SovokTvAPI();
		List<Long> codes = new ArrayList<Long>();
		// Records each reply's error code, or 0 when it has none.
		api.SetMessageReciever(result -> codes.add(result.HaveLastError() ? result.GetLastErrorCode() : 0));

		// A null reply to the channel list call reaches the receiver as code 555.
		api.PostExecute(new MyHttpRequest(api, Globals.APICalls.CHANNEL_LIST, ""), null);
		// The refused login reports code 4 and leaves no authenticated session.
		api.PostExecute(new MyHttpRequest(api, Globals.APICalls.LOGIN, ""), new JSONObject("{error:{code:4,message:'Wrong'}}"));
		// A reply without error reports 0 and stores its URL in the data object.
		api.PostExecute(new MyHttpRequest(api, Globals.APICalls.URL, ""), new JSONObject("{url:'http://stream'}"));
		assertEquals(List.of(555L, 4L, 0L), codes);
		assertFalse(api.IsAuthenticated());
		assertEquals("http://stream", api.GetDataObject().GetURL());
	}
}
