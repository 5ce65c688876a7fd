/*
 * Stores log items in a Log table of the content provider's database, creating the table on first
 * use, and reads them back or deletes them by id. Each operation gets the database, runs one
 * statement and closes it. It returns without effect when no provider or database is available.
 */
package com.belnovio.android.log;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.Database;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class LogStorage {
	private static boolean mDBReady = false;
	private static synchronized Database getLogDB() {
		if(BaseContentProvider.Default == null)
			return null;
		Database db = BaseContentProvider.Default.getDB();
		if(db == null)
			return null;
		// The static flag makes the table check run once per process; later calls skip it.
		if(!mDBReady) {
			if(!db.tableExists("Log")){
				db.execute("create table Log([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT, [Url] TEXT, [Headers] Text, [Type] INTEGER DEFAULT '0', [CreatedTime] INTEGER DEFAULT '0')");
			}
			mDBReady = true;
		}
		return db;
	}
	public static void save(LogItem item) {
		if(item == null || Utility.stringIsEmpty(item.getUrl()))
			return;
		Database db = getLogDB();
		if(db == null)
			return;
		JSONObject jsonObject = JsonUtil.toJSONObject(item.getHeaders());
		String headers = jsonObject != null ? jsonObject.toString() : "";
		// Headers are stored as JSON text, or as an empty string when conversion yields null. Both
		// strings pass through getDBString before going into the quoted SQL.
		db.execute(String.format("insert into Log(Url, Headers, Type, CreatedTime) values('%s', '%s', %d, %d)", 
				Utility.getDBString(item.getUrl()), 
				Utility.getDBString(headers), 
				item.getType(), item.getCreatedTime()));
		db.close();
	}
	public static List<LogItem> getLog(int limit) {
		List<LogItem> result = null;
		Database db = getLogDB();
		if(db == null)
			return null;
		// A limit of zero or below reads every row. The method returns null, not an empty list,
		// when there are no rows.
		ArrayList<HashMap<String, Object>> rows = db.query(limit > 0 ? String.format("select * from Log limit %d", limit) : "select * from Log");
		db.close();
		if(rows != null && rows.size() > 0) {
			result = new ArrayList<LogItem>();
			Iterator<HashMap<String, Object>> iterator = rows.iterator();
			while(iterator.hasNext()) {
				LogItem item = new LogItem(iterator.next());
				result.add(item);
			}
		}
		return result;
	}
	public static void deleteLog(int id) {
		Database db = getLogDB();
		if(db == null)
			return;
		db.execute(String.format("delete from Log where Id=%d", id));
		db.close();
	}
}
