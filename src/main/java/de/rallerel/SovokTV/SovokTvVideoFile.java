/*
 * One playable file of a video item, read once from a JSON object; afterwards only the title can
 * change, through SetTitle.
 */
package de.rallerel.SovokTV;

import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

public class SovokTvVideoFile
{
	private String m_format;
	  private String m_id;
	  private String m_length;
	  private String m_title;
	  private String m_url;
	  
	  public SovokTvVideoFile(JSONObject pJSONObject)
	  {
	    this.m_format = "";
	    this.m_id = "";
	    this.m_length = "";
	    this.m_title = "";
	    this.m_url = "";
	    // Keys are read in order inside one try block, so a failure logs the stack trace and
	    // leaves that key and every later one at the empty default.
	    try
	    {
	      if (pJSONObject.has("id")) {
	        this.m_id = pJSONObject.getString("id");
	      }
	      if (pJSONObject.has("title")) {
	        this.m_title = Html.fromHtml(pJSONObject.getString("title")).toString();
	      }
	      if (pJSONObject.has("format")) {
	        this.m_format = pJSONObject.getString("format");
	      }
	      // The length comes from the key spelled "lenght" and is kept as text.
	      if (pJSONObject.has("lenght")) {
	        this.m_length = pJSONObject.getString("lenght");
	      }
	      if (pJSONObject.has("url")) {
	        this.m_url = pJSONObject.getString("url");
	      }
	    }
	    catch (JSONException ex)
	    {
	      ex.printStackTrace();
	    }
	  }

	  public String GetFormat()
	  {
	    return this.m_format;
	  }

	  public String GetId()
	  {
	    return this.m_id;
	  }

	  public String GetLength()
	  {
	    return this.m_length;
	  }

	  public String GetTitle()
	  {
	    return this.m_title;
	  }

	  public void SetTitle(String str) {
	    this.m_title = str;
	  }

	  public String GetUrl() { return this.m_url; }
}
