package de.rallerel.SovokTV;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its users would (see README): the login screen with -Dlogin and -Dpassword,
 * a click on its button, then prints the groups and channels of the first screen (or the
 * login error). Against the
 * server that -Dsovok.host names, or else a stand-in server of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		LoginActivity login = TestApp.clickLogin(System.getProperty("login", ""), System.getProperty("password", ""));
		TestApp.waitFor("login reply", () -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
		if (ShadowToast.getLatestToast() != null)
		{
			System.out.println("Login refused: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		SovokTvActivity main = TestApp.openMain(login);
		ListAdapter channels = TestApp.channelList(main).getAdapter();
		System.out.println("Logged in to " + Globals.GetSovokHost() + ", packet " + SovokTvAPI.getInstance().GetPacketName());
		for (int i = 0; i < channels.getCount(); i++)
		{
			SovokTvChannel channel = (SovokTvChannel) channels.getItem(i);
			System.out.println(channels.isEnabled(i) ? "    " + channel.GetName() + "  (now: " + channel.GetEpgProgName() + ")"
					: "[" + channel.GetGroup() + "]");
		}
	}
}
