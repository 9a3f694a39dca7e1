package de.rallerel.SovokTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent VOD Category object
 */
public class VODGenre
{
	/**
	 * Constructor which will create an empty object
	 */
	public VODGenre()
	{
		m_id = "";
		m_name = "";
	}
	
	/**
	 * Constructor which will create an objet from JSONObject
	 * @param jsonObject
	 */
	public VODGenre(JSONObject jsonObject)
	{
		try
		{
			// A missing key leaves the field at "". On a JSONException the trace is printed and
			// the defaults remain.
			if (jsonObject.has("id"))
				m_id = jsonObject.getString("id");
			
			if (jsonObject.has("name"))
				m_name = jsonObject.getString("name");
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Get ID of this genre
	 * @return genre ID
	 */
	public String GetID()
	{
		return m_id;
	}
	
	/**
	 * Get name of this genre
	 * @return Name of the genre
	 */
	public String GetName()
	{
		return m_name;
	}
	
	/**
	 * Set ID of this genre
	 */
	public void SetID(String strID)
	{
		m_id = strID;
	}
	
	/**
	 * Set name of this genre
	 */
	public void SetName(String strName)
	{
		m_name = strName;
	}

	
	/**
	 * Field initializers run before either constructor body, so both fields start as "" even
	 * though they are declared last.
	 */
	private String m_id = "";
	private String m_name = "";
}
