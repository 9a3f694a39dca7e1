/*
 * Robolectric tests of the login screen: a good login opens the account's channel list, an empty
 * password is refused at once with a toast that names the field, and a wrong password is refused
 * after the server replies, with no activity started.
 */
package de.rallerel.SovokTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	@Test
	public void loginOpensChannelsOfTheAccount() throws Exception
	{
		SovokTvActivity main = TestApp.logIn("demo");
		SovokTvChannel first = (SovokTvChannel) TestApp.channelList(main).getItemAtPosition(1);
		assertEquals("First News", first.GetName());
	}

	@Test
	public void emptyFieldAndWrongPasswordAreRefused() throws Exception
	{
		LoginActivity activity = TestApp.clickLogin("demo", "");
		// The empty field is caught before any request, so the toast can be checked without
		// waiting.
		assertEquals(String.format(activity.getString(R.string.login_error), activity.getString(R.string.password)),
				ShadowToast.getTextOfLatestToast());

		activity = TestApp.clickLogin("demo", "wrong");
		// The refusal comes from the server reply on another thread, hence the wait for the
		// login_failed toast.
		TestApp.waitFor("refusal", () -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.login_failed)));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
