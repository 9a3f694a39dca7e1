/*
 * Stand-in for the video player library's installer check (io.vov.vitamio), which no registry
 * serves. The stand-in player is built into the app, so the check always passes.
 */
package io.vov.vitamio;

import android.content.Context;

public class VitamioInstaller
{
	public static class VitamioNotCompatibleException extends Exception
	{
	}

	public static class VitamioNotFoundException extends Exception
	{
	}

	public static void checkVitamioInstallation(Context context) throws VitamioNotCompatibleException, VitamioNotFoundException
	{
	}
}
