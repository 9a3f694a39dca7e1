/*
 * Describes one video-library title. The constructor fills every field with an empty default, then
 * copies the known keys from a JSON object, decoding HTML in the name, original name and
 * description. The playable details live in a separate SovokTvVideoItem, which stays null until
 * SetVideoItem attaches one. The poster path is kept relative and joined to Globals.GetSovokHost()
 * only when it is read.
 */
package de.rallerel.SovokTV;

import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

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
	
	/**
	 * Defaults are set first, so a null or partial object still leaves non-null strings.
	 */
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
		
		ReadJSON(pJSONObject);
	}
	
	private void ReadJSON(JSONObject pJSONObject)
	{
		if(pJSONObject == null) return;
		
		// All keys share one try block, so the first value getString cannot read ends the parse.
		// Later keys keep their empty defaults, and the exception is dropped without logging.
		try
		{	
			// The id is stored as a string and is not parsed as a number.
			if(pJSONObject.has("id")) SetId(pJSONObject.getString("id"));
			if(pJSONObject.has("name")) SetName(pJSONObject.getString("name"));
			if(pJSONObject.has("name_orig")) SetNameOrig(pJSONObject.getString("name_orig"));
			if(pJSONObject.has("description")) SetDescription(pJSONObject.getString("description"));
			if(pJSONObject.has("poster")) SetPosterUrl(pJSONObject.getString("poster"));
			if(pJSONObject.has("year")) SetYear(pJSONObject.getString("year"));
			if(pJSONObject.has("country")) SetCountry(pJSONObject.getString("country"));
			if(pJSONObject.has("rate_imdb")) SetRateImdb(pJSONObject.getString("rate_imdb"));
			if(pJSONObject.has("rate_kinopoisk")) SetRateKinopoisk(pJSONObject.getString("rate_kinopoisk"));
			// The genre is kept as given, without HTML decoding.
			if(pJSONObject.has("genre_str")) SetGenre(pJSONObject.getString("genre_str"));
		}
		catch (JSONException e) {}
	}
	
	//	Setters
	private void SetCountry(String strCountry)
	{
		this.m_country = strCountry;
	}
	
	private void SetDescription(String strDescription)
	{
		// fromHtml turns entities and tags into plain text, so the stored description carries no
		// markup.
		this.m_description = Html.fromHtml(strDescription).toString();
	}
	
	private void SetId(String strId)
	{
		this.m_id = strId;
	}

	private void SetName(String strName)
	{
		this.m_name = Html.fromHtml(strName).toString();
	}
	
	private void SetNameOrig(String strNameOrig)
	{
		this.m_nameOrig = Html.fromHtml(strNameOrig).toString();
	}
	
	private void SetPosterUrl(String strPosterUrl)
	{
		this.m_posterUrl = strPosterUrl;
	}
	
	private void SetRateImdb(String strRateImdb)
	{
		this.m_rateImdb = strRateImdb;
	}
	
	private void SetRateKinopoisk(String strRateKinopoisk)
	{
		this.m_rateKinopoisk = strRateKinopoisk;
	}
	
	private void SetRateMPAA(String strRateMPAA)
	{
		this.m_rateMPAA = strRateMPAA;
	}
	
	private void SetYear(String strYear)
	{
		this.m_year = strYear;
	}


	//	Getters
	public String GetCountry()
	{
		return m_country;	}
	
	public String GetDescription()
	{
		return m_description;	}

	public SovokTvVideoItem GetVideoItem()
	{
		// Null until SetVideoItem is called.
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
		// A host "h/" and poster "p.jpg" give "h/p.jpg"; with no poster key, the result is the
		// host alone.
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
