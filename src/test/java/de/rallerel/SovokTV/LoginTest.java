package de.rallerel.SovokTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
}
