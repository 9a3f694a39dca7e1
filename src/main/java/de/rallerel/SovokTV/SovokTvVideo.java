package de.rallerel.SovokTV;

import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Film entry. Every text field defaults to "", so its getter returns "" when a key is missing.
 */
public class SovokTvVideo
{
	private String m_country;
	private String m_description;
	private SovokTvVideoItem m_VideoItem;
	private String m_id;
	private String m_name;
	private String m_nameOrig;
	private String m_posterUrl;
	private String m_rateImdb;
	private String m_rateKinopoisk;
	private String m_rateMPAA;
	private String m_year;
	
	private String m_genre_str;
	
	public SovokTvVideo(JSONObject pJSONObject)
	{	
		m_country = "";
		m_description = "";
		m_VideoItem = null;
		m_id = "";
		m_name = "";
		m_nameOrig = "";
		m_posterUrl = "";
		m_rateImdb = "";
		m_rateKinopoisk = "";
		m_rateMPAA = "";
		m_year = "";
		
		m_genre_str = "";
		
		// A null object is accepted and leaves all fields empty.
		ReadJSON(pJSONObject);
	}
	
	private void ReadJSON(JSONObject pSONObject)
	{
		if(pSONObject == null) return;
		
		// One try block covers all keys in this order. The first failing key stops the remaining
		// ones, which stay "". The exception is dropped without logging.
		try
		{	
			if(pSONObject.has("id")) SetId(pSONObject.getString("id"));
			if(pSONObject.has("name")) SetName(pSONObject.getString("name"));
			if(pSONObject.has("name_orig")) SetNameOrig(pSONObject.getString("name_orig"));
			if(pSONObject.has("description")) SetDescription(pSONObject.getString("description"));
			if(pSONObject.has("poster")) SetPosterUrl(pSONObject.getString("poster"));
			if(pSONObject.has("year")) SetYear(pSONObject.getString("year"));
			if(pSONObject.has("country")) SetCountry(pSONObject.getString("country"));
			if(pSONObject.has("rate_imdb")) SetRateImdb(pSONObject.getString("rate_imdb"));
			if(pSONObject.has("rate_kinopoisk")) SetRateKinopoisk(pSONObject.getString("rate_kinopoisk"));
			if(pSONObject.has("genre_str")) SetGenre(pSONObject.getString("genre_str"));
		}
		catch (JSONException localJSONException) {}
	}
	
	//	Setters
	private void SetCountry(String paramString)
	{
		this.m_country = paramString;
	}
	
	private void SetDescription(String paramString)
	{
		// Description, name and original name are decoded from HTML. The id, poster, year,
		// country, ratings and genre are stored as received.
		this.m_description = Html.fromHtml(paramString).toString();
	}
	
	private void SetId(String paramString)
	{
		this.m_id = paramString;
	}

	private void SetName(String paramString)
	{
		this.m_name = Html.fromHtml(paramString).toString();
	}
	
	private void SetNameOrig(String paramString)
	{
		this.m_nameOrig = Html.fromHtml(paramString).toString();
	}
	
	private void SetPosterUrl(String paramString)
	{
		this.m_posterUrl = paramString;
	}
	
	private void SetRateImdb(String paramString)
	{
		this.m_rateImdb = paramString;
	}
	
	private void SetRateKinopoisk(String paramString)
	{
		this.m_rateKinopoisk = paramString;
	}
	
	private void SetRateMPAA(String paramString)
	{
		this.m_rateMPAA = paramString;
	}
	
	private void SetYear(String paramString)
	{
		this.m_year = paramString;
	}


	//	Getters
	public String GetCountry()
	{
		return m_country;	}
	
	public String GetDescription()
	{
		return m_description;	}

	/**
	 * Null until SetVideoItem is called.
	 */
	public SovokTvVideoItem GetVideoItem()
	{
		return m_VideoItem;	}

	public String GetId()
	{
		return m_id;
	}
	
	public String GetName()
	{
		return m_name;
	}
	
	public String GetNameOrig()
	{
		return m_nameOrig;
	}
	
	public String GetPosterUrl()
	{
		// The poster path is appended to the host with no separator. Without a "poster" key the
		// result is the host alone.
		String strPosterURL = String.format("%s%s", Globals.GetSovokHost(), m_posterUrl);
				
		return strPosterURL;
	}
	
	public String GetRateImdb()
	{
		return m_rateImdb;
	}
	
	public String GetRateKinopoisk()
	{
		return m_rateKinopoisk;
	}
	
	public String GetRateMPAA()
	{
		return m_rateMPAA;
	}
	
	public String GetYear()
	{
		return m_year;
	}
	
	public void SetVideoItem(SovokTvVideoItem item)
	{
		m_VideoItem = item;
	}
	
	private void SetGenre(String str)
	{
		this.m_genre_str = str;
	}
	
	public String GetGenre()
	{
		return this.m_genre_str;
	}
}
