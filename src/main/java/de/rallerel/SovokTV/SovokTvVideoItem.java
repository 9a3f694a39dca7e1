/*
 * Holds the detailed record of one video title together with its playable files. The constructor
 * sets defaults, copies descriptive keys from a JSON object, and turns each element of the
 * "videos" array into a SovokTvVideoFile. Names, description, director and actors are
 * HTML-decoded; the other text fields are stored raw. Files can also be appended later with Add,
 * and GetVideoFiles returns that same list.
 */
package de.rallerel.SovokTV;

import android.text.Html;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SovokTvVideoItem
{
	private String m_country;
	  private String m_description;
	  private String m_director;
	  private String m_id;
	  private String m_length;
	  private String m_name;
	  private String m_name_orig;
	  private String m_strImdb;
	  private String m_strKinopoisk;
	  private ArrayList<SovokTvVideoFile> m_files;
	  private String m_actors;
	  private String m_scenario;
	  
	  public SovokTvVideoItem(JSONObject pJSONObject)
	  {
	    this.m_country = "";
	    this.m_description = "";
	    this.m_director = "";
	    this.m_id = "";
	    // The length defaults to "0" rather than an empty string, so a missing value still reads
	    // as numeric text.
	    this.m_length = "0";
	    this.m_name = "";
	    this.m_name_orig = "";
	    this.m_strImdb = "";
	    this.m_strKinopoisk = "";
	    this.m_files = new ArrayList<SovokTvVideoFile>();
	    this.m_actors = "";
	    this.m_scenario = "";
	    // One try block covers every key. The first failing read logs a stack trace and stops the
	    // parse, so later keys keep their defaults and the file list holds only the files built
	    // before the failure.
	    try
	    {
	      if (pJSONObject.has("id")) {
	        this.m_id = pJSONObject.getString("id");
	      }
	      if (pJSONObject.has("name")) {
	        this.m_name = Html.fromHtml(pJSONObject.getString("name")).toString();
	      }
	      if (pJSONObject.has("description")) {
	        this.m_description = Html.fromHtml(pJSONObject.getString("description")).toString();
	      }
	      if (pJSONObject.has("lenght")) {
	        // Read from the key spelled "lenght".
	        this.m_length = pJSONObject.getString("lenght");
	      }
	      if (pJSONObject.has("country")) {
	        this.m_country = pJSONObject.getString("country");
	      }
	      if (pJSONObject.has("director")) {
	        this.m_director = Html.fromHtml(pJSONObject.getString("director")).toString();
	      }
	      if (pJSONObject.has("actors")) {
	        this.m_actors = Html.fromHtml(pJSONObject.getString("actors")).toString();
	      }
	      if (pJSONObject.has("scenario")) {
	        this.m_scenario = pJSONObject.getString("scenario");
	      }
	      if (pJSONObject.has("rate_imdb")) {
	        this.m_strImdb = pJSONObject.getString("rate_imdb");
	      }
	      if (pJSONObject.has("rate_kinopoisk")) {
	        this.m_strKinopoisk = pJSONObject.getString("rate_kinopoisk");
	      }
	      if (pJSONObject.has("videos"))
	      {
	        JSONArray videos = pJSONObject.getJSONArray("videos");
	        for (int i = 0; i < videos.length(); i++) {
	          // Each file parses its own object and catches its own errors, so a bad field inside
	          // one file does not stop the loop; only a failing getJSONObject ends it.
	          m_files.add(new SovokTvVideoFile(videos.getJSONObject(i)));
	        }
	      }
	    }
	    catch (JSONException ex)
	    {
	      ex.printStackTrace();
	    }
	  }
	  
	  public void Add(SovokTvVideoFile video)
	  {
	    this.m_files.add(video);
	  }

	  public String GetActors() {
	    return this.m_actors;
	  }

	  public String GetDirector() {
	    return this.m_director;
	  }

	  public String GetId() {
	    return this.m_id;
	  }

	  public String GetLength() {
	    return this.m_length;
	  }
	  
	  public String GetScenario() {
		    return this.m_scenario;
	  }
	  
	  public ArrayList<SovokTvVideoFile> GetVideoFiles() {
	    // Returns the live list that Add also appends to.
	    return this.m_files;
	  }
	  
	  public String GetImdb() {
		  return this.m_strImdb;
	  }
	  
	  public String GetKinopoisk() {
		  return this.m_strKinopoisk;
	  }
}
