/*
 * Reads the sections table through DBHandler.query, which returns rows as a JSONArray of objects,
 * and turns the rows into Section values with id, title, type, rank and active flag. Each lookup
 * builds its own SQL and only reads. JSON errors are logged to Crashlytics and printed, not
 * thrown.
 */
package com.dalvetix.salonapp;

import com.crashlytics.android.Crashlytics;
import com.dalvetix.support.DBHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Section {
	public int sectionID;
	public String title;
	public String type;
	public int rank;
	public boolean active;
	
	/**
	 * Counts active rows of type section or mostread; a null or empty result, or an unreadable
	 * Count, gives 0.
	 */
	public static int sectionCount(DBHandler dbh)
	{
		int cnt = 0;
		String sql = "SELECT COUNT(*) AS Count FROM sections WHERE active AND type IN ('section', 'mostread')";
		JSONArray arr = dbh.query(sql);
		if (arr != null && arr.length() > 0)
		{
			try {
				JSONObject obj = (JSONObject)arr.get(0);
				cnt = obj.getInt("Count");
			} catch (JSONException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		
		return cnt;
	}
	
	/**
	 * Returns the first row with that rank, active or not; null when none matches or the row
	 * cannot be read.
	 */
	public static Section sectionForRank(int rank, DBHandler dbh)
	{
		Section s = null;
		
		String sql = "SELECT * FROM sections WHERE rank = " + rank;
		JSONArray arr = dbh.query(sql);
		if (arr != null && arr.length() > 0)
		{
			try {
				JSONObject obj = (JSONObject)arr.get(0);
				s = new Section();
				s.sectionID = obj.getInt("_id");
				s.title = obj.getString("title");
				s.type = obj.getString("type");
				s.rank = obj.getInt("rank");
				// active is stored as an integer, and only 1 maps to true.
				s.active = obj.getInt("active") == 1;
			} catch (JSONException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		
		return s;
	}
	
	/**
	 * Returns active sections ordered by rank. No rows gives null rather than an empty list, and a
	 * row that fails to parse is logged and skipped, so the list can be shorter than the query
	 * result.
	 */
	public static ArrayList<Section> sections(DBHandler dbh)
	{
		ArrayList<Section> lst = null;
		String sql = "SELECT * FROM sections WHERE active ORDER BY rank";
		JSONArray arr = dbh.query(sql);
		
		if (arr != null && arr.length() > 0)
		{
			lst = new ArrayList<Section>();
			
			int cnt = arr.length();
			JSONObject obj;
			
			for (int i = 0; i < cnt; i++)
			{
				try {
					obj = (JSONObject)arr.get(i);
					Section s = new Section();
					s.sectionID = obj.getInt("_id");
					s.title = obj.getString("title");
					s.type = obj.getString("type");
					s.rank = obj.getInt("rank");
					s.active = obj.getInt("active") == 1;
					
					lst.add(s);
				} catch (JSONException e) {
					Crashlytics.logException(e);
					e.printStackTrace();
				}
			}
		}
		
		return lst;
	}
}
