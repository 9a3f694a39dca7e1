/*
 * Runs one API call as a background HTTP POST to the URL given at construction and parses the
 * response body as a JSON object. CreateRequest supplies a cookie store and starts the task.
 * onPreExecute shows a progress dialog whose message depends on the call type, doInBackground
 * posts and parses, and onPostExecute dismisses the dialog and hands the task and the JSON to the
 * API's PostExecute. The JSON is null on any failure. The session cookies stay in the task for the
 * API to read through GetCookies.
 */
package de.rallerel.SovokTV;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpRequest extends AsyncTask<String, Void, JSONObject>
{
	/**
	 * Set by CreateRequest before execution and, only if still null, by doInBackground from the
	 * client once the request completes.
	 */
	private CookieStore m_cookies = null;
	private String m_strRequest = "";
	private ProgressDialog progressDialog = null;
	private SovokTvAPI m_KartinaAPI;
	/**
	 * Call type carried by this task: it picks the progress message and lets the API tell results
	 * apart through GetMsg.
	 */
	private Globals.APICalls m_Msg;

	MyHttpRequest(SovokTvAPI _KartinaApi, Globals.APICalls _msg, String _strRequest)
	{
		m_strRequest = _strRequest;
		m_KartinaAPI = _KartinaApi;
		m_Msg = _msg;
		progressDialog = null;
	}

	/**
	 * Joins all lines with "\n", so a non-empty result always ends in a newline. It returns null
	 * for a null stream or when reading fails partway.
	 */
	private String convertStreamToString(InputStream is)
	{

		BufferedReader reader = null;
		String s = null;
		if (is != null)
		{
			try
			{
				reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}
				is.close();
				s = sb.toString();
				return s;
			}
			catch (IOException e)
			{
				System.out.println("Error converting InputStream to String.");
			}
		}

		return s;

	} // convertStreamToString

	@Override
	protected JSONObject doInBackground(String... _request)
	{
		// Only the first argument is used; CreateRequest passes m_strRequest.
		String strURL = _request[0];
		DefaultHttpClient pDefaultHttpClient = new DefaultHttpClient();

		// Reusing the supplied store sends cookies from earlier requests with this one.
		if (m_cookies != null)
			pDefaultHttpClient.setCookieStore(m_cookies);

		HttpPost pHttpPost = null;

		try
		{
			// A malformed URL makes HttpPost throw; pHttpPost then stays null and the method
			// returns null.
			pHttpPost = new HttpPost(strURL);
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}

		if (pHttpPost != null)
		{
			HttpEntity pHttpEntity = null;
			try
			{
				// A protocol or I/O failure leaves the entity null, which skips straight to
				// returning null.
				pHttpEntity = pDefaultHttpClient.execute(pHttpPost).getEntity();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (pHttpEntity != null)
			{
				InputStream pInputStream = null;
				try
				{
					pInputStream = pHttpEntity.getContent();
				}
				catch (IllegalStateException ex)
				{
					ex.printStackTrace();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}

				// A null stream or an unparseable body leaves pJSONObj null, which is still
				// returned, so the API is called with null.
				String strData = convertStreamToString(pInputStream);
				JSONObject pJSONObj = null;
				if (strData != null)
				{
					try
					{
						pJSONObj = new JSONObject(strData);
					} // try - catch
					catch (JSONException ex)
					{
						ex.printStackTrace();
					} // catch
				}

				if (pInputStream != null)
				{
					try
					{
						pInputStream.close();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}

				// get cookies
				CookieStore cookies = pDefaultHttpClient.getCookieStore();
				// A supplied store was already attached to the client and collects new cookies
				// itself; only when none was supplied is the client's own store kept.
				if (m_cookies == null)
					m_cookies = cookies;

				return pJSONObj;
			}
		}

		return null;
	}

	/**
	 * An AsyncTask can be executed only once, so each request needs a new MyHttpRequest.
	 */
	public void CreateRequest(CookieStore cookies)
	{
		m_cookies = cookies;
		this.execute(m_strRequest);
	}

	@Override
	protected void onPreExecute()
	{
		String strMsg = "";
		boolean bShowDialog = true;
		Resources res = null;
		// Without a context the message falls back to built-in English text and no dialog is
		// shown.
		if (m_KartinaAPI.getContext() != null)
			res = m_KartinaAPI.getContext().getResources();

		switch (m_Msg)
		{
			case LOGIN:
				if (res != null)
					strMsg = res.getString(R.string.msg_login);
				else
					strMsg = "Login...";
				break;
			case LOGOUT:
				if (res != null)
					strMsg = res.getString(R.string.msg_logout);
				else
					strMsg = "Logout...";
				break;
			case CHANNEL_LIST:
			case UPDATE_CHANNEL_LIST:
			case CHANNEL_LIST_FULL:
				if (res != null)
					strMsg = res.getString(R.string.msg_load_channel_list);
				else
					strMsg = "Load channel list...";
				break;
			case URL:
				if (res != null)
					strMsg = res.getString(R.string.msg_get_url);
				else
					strMsg = "Get URL...";
				break;
			case EPG:
				if (res != null)
					strMsg = res.getString(R.string.msg_epg);
				else
					strMsg = "Load EPG...";
				break;
			case VOD_GENRES:
				if (res != null)
					strMsg = res.getString(R.string.msg_vod_get_genres);
				else
					strMsg = "Get genres list";
				break;
			case VOD_LIST:
				if (res != null)
					strMsg = res.getString(R.string.msg_vod_get_video_list);
				else
					strMsg = "Get video list";
				break;
			case VOD_FILM_URL:
				if (res != null)
					strMsg = res.getString(R.string.msg_get_url);
				else
					strMsg = "Get film URL";
				break;

			// Settings reads and writes still pick a message but run without a dialog.
			case SETTINGS_GET_BITRATE:
			case SETTINGS_GET_STREAM_SERVER:
			case SETTINGS_GET_CACHING:
			case SETTINGS_GET_TIMESHIFT:
			case SETTINGS_GET_TIMEZONE:
				if (res != null)
					strMsg = res.getString(R.string.msg_get_settings);
				else
					strMsg = "Get settings...";
				bShowDialog = false;
				break;

			case SETTINGS_SET_BITRATE:
			case SETTINGS_SET_STREAM_SERVER:
			case SETTINGS_SET_CACHING:
			case SETTINGS_SET_TIMESHIFT:
			case SETTINGS_SET_TIMEZONE:
			case SETTINGS_SET_PARENT_CODE:
				if (res != null)
					strMsg = res.getString(R.string.msg_set_settings);
				else
					strMsg = "Set settings...";
				bShowDialog = false;
				break;

			case FAVORITES_GET:
				if (res != null)
					strMsg = res.getString(R.string.msg_get_favorites);
				else
					strMsg = "Get favorites...";
				break;
			case FAVORITES_SET_CHANNEL:
				if (res != null)
					strMsg = res.getString(R.string.msg_set_favorite);
				else
					strMsg = "Set favorite...";
				break;
			case FAVORITES_REMOVE_CHANNEL:
				if (res != null)
					strMsg = res.getString(R.string.msg_remove_favorite);
				else
					strMsg = "Remove favorite...";
				break;
			case RESET_CHANNELS:
				if (res != null)
					strMsg = res.getString(R.string.msg_reset_channels);
				else
					strMsg = "Reset channels";
				break;
			case SHOW_HIDE_CHANNEL:
				if (res != null)
					strMsg = res.getString(R.string.msg_show_hide_channel);
				else
					strMsg = "Show/hide channel";
				break;
			case EPG_SEARCH:
				if (res != null)
					strMsg = res.getString(R.string.msg_search_epg);
				else
					strMsg = "Search EPG";
				break;
		}

		// Call types missing from the switch still get a dialog, with an empty message.
		if ((m_KartinaAPI.getContext() != null) && bShowDialog)
			progressDialog = ProgressDialog.show(m_KartinaAPI.getContext(), "", strMsg);
	}

	@Override
	protected void onProgressUpdate(Void... values)
	{
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(JSONObject pJSONObj)
	{
		// close process bar
		try
		{
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
		}
		catch (Exception ex)
		{
		}

		try
		{
			// Passing the task itself lets the API read its call type and cookies.
			m_KartinaAPI.PostExecute(this, pJSONObj);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public CookieStore GetCookies()
	{
		return m_cookies;
	}

	public void SetMsg(Globals.APICalls msg)
	{
		m_Msg = msg;
	}

	public Globals.APICalls GetMsg()
	{
		return m_Msg;
	}

	/**
	 * A cancelled task only closes its dialog; PostExecute is not called, so the API receives no
	 * result for it.
	 */
	@Override
	protected void onCancelled()
	{
		// close process bar
		try
		{
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
		}
		catch (Exception ex)
		{
		}
	}
}
