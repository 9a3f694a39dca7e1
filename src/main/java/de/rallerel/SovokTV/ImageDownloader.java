package de.rallerel.SovokTV;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures (channel icons, film posters) from a URL on a background thread, keeps them in
 * memory and sets them on the given ImageView. A reused view shows only the last URL asked for it.
 */
public class ImageDownloader
{
	private static ImageDownloader m_instance;
	private final Map<String, Bitmap> m_cache = new HashMap<String, Bitmap>();

	public static synchronized ImageDownloader getInstance()
	{
		if (m_instance == null)
			m_instance = new ImageDownloader();
		return m_instance;
	}

	public void download(final String url, final ImageView imageView)
	{
		if (url == null || imageView == null)
			return;
		imageView.setTag(url);
		Bitmap cached;
		synchronized (m_cache) { cached = m_cache.get(url); }
		if (cached != null)
		{
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageDrawable(null);
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try
				{
					InputStream in = new URL(url).openStream();
					try { bitmap = BitmapFactory.decodeStream(in); } finally { in.close(); }
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (bitmap == null)
					return;
				synchronized (m_cache) { m_cache.put(url, bitmap); }
				final Bitmap result = bitmap;
				imageView.post(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(result);
					}
				});
			}
		}).start();
	}
}
