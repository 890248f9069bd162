/*
 * Builds the JSON feed URLs and queues them as Volley GET requests. Each public method composes a
 * path under API_URL and hands it to addRequest, which appends the device type and app version as
 * query parameters and adds the request to the static queue. Responses and errors go straight to
 * the caller's listeners. The static queue, version and isTablet fields must be set before the
 * first call, as SalonApp.onCreate does; until then queue is null.
 */
package com.dalvetix.salonapp;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SalonFeedClient {
	
	// The feed's base URL; the system property salon.feed.url points the app at another server.
	static String API_URL = System.getProperty("salon.feed.url", "https://json.newsfeed.example/api/v3/");

	public static String version;
	public static boolean isTablet;
	public static RequestQueue queue;
	
	//NEWS FEEDS
	public static void getFeed(Section s, int pg, Response.Listener<JSONObject> resp, Response.ErrorListener err) {
		String url;
		// The most-read feed ignores both the page number and the section id.
		if(s.type.compareTo("mostread") == 0) {
			url = API_URL + "most_read/most_read/days/2/";
		} else {
			url = API_URL + "chronology/chronology/";
			// A section id of zero or less gives the unfiltered chronology. For example, a topic
			// section with id 12 and page 3 yields API_URL +
			// "chronology/chronology/topic/12/page/3/".
			if(s.sectionID > 0) {
				if(s.type.compareTo("topic") == 0) {
					url += "topic/" + s.sectionID + "/";
				} else {
					url += "category/" + s.sectionID + "/";
				}
			}
			url += "page/" + pg + "/";
		}
		addRequest(url,resp,err,false);
	}

	public static void getArticle(long aid, Response.Listener<JSONObject> resp, Response.ErrorListener err) {
		String url = API_URL + "slnmposts/post/" + aid + "/";
		addRequest(url,resp,err,false);
	}

	public static void getCommentCount(long aid, Response.Listener<JSONObject> resp, Response.ErrorListener err) {
		String url = API_URL + "slnmcomments/post/" + aid + "/count/";
		addRequest(url,resp,err,false);
	}

	public static void getComments(long aid, int pg, Response.Listener<JSONObject> resp, Response.ErrorListener err) {
		String url = API_URL + "/slnmcomments/post/" + aid + "/page/" + pg + "/";
		addRequest(url,resp,err,false);
	}
	
	public static void getCommentThread(long cid, long aid, Response.Listener<JSONObject> resp, Response.ErrorListener err) {
		String url = API_URL + "/slnmcomments/post/" + aid + "/thread/" + cid + "/";
		addRequest(url,resp,err,false);
	}

	public static void getSlideshow(long sid, Response.Listener<JSONObject> resp, Response.ErrorListener err) {
		String url = API_URL + "slnmposts/slideshow/"+sid+"/";
		addRequest(url,resp,err,false);
	}

	public static void search(String qry, int pg, Response.Listener<JSONObject> resp, Response.ErrorListener err) {
		String url = "";
		String q = "";
		try {
			// URLEncoder turns "red wine" into "red+wine". If encoding ever failed, q would stay
			// empty and the search would run with an empty term.
			q = URLEncoder.encode(qry, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = API_URL + "/slnmsearch/search/?search="+q+"&page="+pg;
		addRequest(url,resp,err,true);
	}

	private static void addRequest(String url, Response.Listener<JSONObject> resp, Response.ErrorListener err, boolean hasParams) {
		// hasParams picks the separator, so search URLs continue their existing query with "&"
		// while path-only URLs start one with "?". For example, getArticle(42) on a phone becomes
		// ".../slnmposts/post/42/?device=androidphone&devicever=" followed by the version.
		url += hasParams ? "&" : "?";
		url += "device=" + (SalonFeedClient.isTablet ? "androidtablet" : "androidphone") + "&devicever=" + SalonFeedClient.version;
		// A null request body with GET sends no payload; the response is parsed as a JSONObject
		// before it reaches resp.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, resp, err);
		queue.add(request);
	}
}
