/*
 * Keeps a most-recent-first list of at most three images, each an id and a filename, as one JSON
 * array string in a private SharedPreferences file. addImage reads the stored list and returns
 * without change if the id is already present. Otherwise it inserts the new entry at the front,
 * drops the oldest entry past the cap and writes the whole list back.
 */
package com.valbelia.watermark;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecentlyUsedImages {
	private static final String PREF_FILE = "recentImages";
	private static final String PARAM_RECENT_IMAGES = "recent";
	private static final String PARAM_ID = "id";
	private static final String PARAM_FILENAME = "filename";
	
	public static final int MAX_RECENTLY_USED = 3;
	
	public static void addImage(Context context, long id, String filename) {
		ImageInfo info = new ImageInfo(id, filename);
		List<ImageInfo> images = getRecentlyUsedImages(context);
		// check if the image has already been added to recent images
		for(ImageInfo data : images){
			// Duplicates are found by id alone, so adding a known id again leaves it where it is
			// rather than moving it to the front.
			if(data.id == id){
				return; // already exist, return.
			}
		}
		images.add(0, info);
		// Example: stored [a, b, c] plus new d gives [d, a, b, c], and then the last entry c is
		// removed.
		if(images.size() > MAX_RECENTLY_USED) {
			images.remove(images.size() -1);
		}
		storeRecentlyUsedImages(context, images);
	}
	
	public static List<ImageInfo> getRecentlyUsedImages(Context context) {
		List<ImageInfo> images = new ArrayList<ImageInfo>();
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		String jsonStr = pref.getString(PARAM_RECENT_IMAGES, null);
		// With nothing stored the list is empty, and if parsing fails partway, the entries read
		// before the failure are still returned.
		if(jsonStr != null) {
			try {
				JSONArray jsonList = new JSONArray(jsonStr);
				for(int i = 0; i < jsonList.length(); i++) {
					JSONObject json = jsonList.getJSONObject(i);
					// A missing id becomes -1 and a missing filename becomes null.
					long id = json.optLong(PARAM_ID, -1);
					String filename = json.optString(PARAM_FILENAME, null);
					ImageInfo info = new ImageInfo(id, filename);
					images.add(info);
				}
			} catch (JSONException e) {
			}
		}
		return images;
	}
	
	public static void storeRecentlyUsedImages(Context context, List<ImageInfo> images) {
		JSONArray jsonList = new JSONArray();
		for(ImageInfo info : images) {
			try {
				JSONObject json = new JSONObject();
				json.put(PARAM_ID, info.id);
				json.put(PARAM_FILENAME, info.filename);
				jsonList.put(json);
			} catch (JSONException e) {
			}
		}
		String jsonStr = jsonList.toString();
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PARAM_RECENT_IMAGES, jsonStr);
		editor.commit();
	}
	
	public static class ImageInfo {
		public long id;
		public String filename;
		public ImageInfo(long id, String filename) {
			this.id = id;
			this.filename = filename;
		}
	}
}
