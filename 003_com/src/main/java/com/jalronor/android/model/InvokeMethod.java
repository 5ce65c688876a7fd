/*
 * Stores, lists and clears light-exercise history rows in the local "webvideo.db" database, and
 * uploads each new record. The insert runs as a background task. It logs an analytics event,
 * writes the row with a formatted SQL statement and sets the shared AppContext.hasWatchHistory
 * flag. It then closes the database and posts the same record as a one-element JSON array to the
 * upload URL. Reads and deletes run on the calling thread, opening and closing the database on
 * each call.
 */
package com.jalronor.android.model;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppInfo;
import com.jalronor.android.localdb.LocalDatabase;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvokeMethod {
	public static void insertLightExerciseHistory(final Map<String, Object> data)
	{
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				// Null data ends the task before any event, write or upload.
				if(data == null)
					return;
				
				if (Utility.getCurrentContext() != null)
					AnalyticsHelper.onEvent(Utility.getCurrentContext(), "InsertLightExerciseHistory");
				
				LocalDatabase db = LocalDatabase.open("webvideo.db");
				if(db == null)
					return;
				
				try {
					String title = (String)data.get("LightExerciseTitle");
					// Single quotes are doubled so the value stays inside its quoted SQL literal;
					// a missing or empty title becomes an empty string.
					if(!Utility.stringIsEmpty(title))
						title = title.replace("'", "''");
					else
						title = "";
					// These unboxing casts throw on a missing key or a value of another type. The
					// catch then reports the error and skips the row, but the upload below still
					// runs.
					int id = (Integer)data.get("LightExerciseId");
					String trace = (String)data.get("Trace");
					if (trace != null)
						trace = trace.replace("'", "''");
					int duration = (Integer)data.get("Duration");
					int times = (Integer)data.get("Times");
					float calorie = (Float)data.get("Calorie");
					int p = (Integer)data.get("PlayTime");
					
					
					// Locale.US keeps %f using a dot as decimal separator on any device locale, so
					// 12.5 is written as 12.500000.
					String strSql = "insert into LightExerciseHistory(LightExerciseId, LightExerciseTitle, Trace, Duration, Times, Calorie, PlayTime) values (%1$d, '%2$s', '%3$s', %4$d, %5$d, %6$f, %7$d)";
					db.executeNonQuery(String.format(Locale.US, strSql, id, title, trace, duration, times, calorie, p));
					AppContext.hasWatchHistory = true;
				} catch (Exception e) {
					AnalyticsHelper.reportError(Utility.getContext(), e);
				}
				
				// Closed after the try so the database is released whether or not the insert
				// succeeded.
				db.close();
				
				try {
					JSONArray arr = new JSONArray();
					JSONObject object = JsonUtil.toJSONObject(data);
					arr.put(object);
					Utility.LogD("Debug", object.toString());
					// The body is the JSON array text encoded in the platform default charset.
					HttpRequest.syncPost(AppConfig.getLightExerciseUploadUrl(AppInfo.getClientId(), AppInfo.getVersionName()), arr.toString().getBytes());
				} catch (Throwable th) {
					AnalyticsHelper.reportError(Utility.getContext(), th);
				}
			}
        });
	}
	public static ArrayList<HashMap<String, Object>> getLightExerciseHistory()
	{
		// Returns null when the database cannot be opened; otherwise it returns the query result,
		// newest PlayTime first.
		ArrayList<HashMap<String, Object>> list = null;
		LocalDatabase db = LocalDatabase.open("webvideo.db");
		if(db == null)
			return list;
		
		String strSql = "select * from LightExerciseHistory order by PlayTime desc";
		list = db.query(strSql);
		db.close();
		return list;
	}
	public static void clearLightExerciseHistory()
	{
		LocalDatabase db = LocalDatabase.open("webvideo.db");
		if(db == null)
			return;
		
		String strSql = "delete from LightExerciseHistory";
		db.executeNonQuery(strSql);
		db.close();
	}
	
	/**
	 * Copies the seven history columns into a JSON object, or returns null if any put throws
	 * JSONException.
	 */
	public static JSONObject toJSONObject(HashMap<String, Object> item){
		JSONObject relust=new JSONObject();
		try {
			relust.put("LightExerciseId",item.get("LightExerciseId"));
			relust.put("LightExerciseTitle",item.get("LightExerciseTitle"));
			relust.put("Trace",item.get("Trace"));
			relust.put("Times",item.get("Times"));
			relust.put("Calorie",item.get("Calorie"));
			relust.put("Duration",item.get("Duration"));
			relust.put("PlayTime",item.get("PlayTime"));
		} catch (JSONException e) {
			e.printStackTrace();
			relust=null;
		}
		return relust;
	}
}
