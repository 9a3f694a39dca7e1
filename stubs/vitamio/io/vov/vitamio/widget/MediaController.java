/*
 * Stand-in for the video player library's MediaController (io.vov.vitamio.widget), which no
 * registry serves: the platform controller.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController
{
	public MediaController(Context context)
	{
		super(context);
	}
}
