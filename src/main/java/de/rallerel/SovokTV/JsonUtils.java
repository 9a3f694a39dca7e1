package de.rallerel.SovokTV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{
	/** The values of a JSON object, in the order of its keys. */
	public static List<Object> getListFromJsonObject(JSONObject object) throws JSONException
	{
		List<Object> list = new ArrayList<Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext())
			list.add(object.get(keys.next()));
		return list;
	}
}
