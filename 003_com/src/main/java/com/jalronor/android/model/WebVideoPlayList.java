package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.localdb.LocalDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A vod play list (album): title, author, tags, the tabs it is shown under and its entries, each a
 * PlayList of episodes. Positions count through all entries in order: index is the entry being
 * played, subIndex the episode in it. Favourite and played lists are stored in the VodPlayList
 * table of webvideo.db.
 */
public class WebVideoPlayList implements PlayListProvider {
	public int id;
	private String title = "";
	private String desc = "";
	private String author = "";
	private String tags = "";
	private String thumbnail = "";
	private final ArrayList<String> tabTags = new ArrayList<String>();
	private final ArrayList<PlayList> playLists = new ArrayList<PlayList>();
	private int index;
	private int subIndex;

	public WebVideoPlayList() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public String getAuthor() {
		return author;
	}

	public String getTags() {
		return tags;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public ArrayList<String> getTabTags() {
		return tabTags;
	}

	public int getPlayListCount() {
		return playLists.size();
	}

	public PlayList getPlayList(int index) {
		return index >= 0 && index < playLists.size() ? playLists.get(index) : null;
	}

	public void addPlayList(PlayList playList) {
		playLists.add(playList);
	}

	public int getIndex() {
		return index;
	}

	public int getSubIndex() {
		return subIndex;
	}

	public void setIndex(int index, int subIndex) {
		this.index = index;
		this.subIndex = subIndex;
	}

	/**
	 * The position, counted through all entries, of episode sub of entry idx.
	 */
	public int getPos(int idx, int sub) {
		int pos = 0;
		for (int i = 0; i < idx && i < playLists.size(); i++)
			pos += playLists.get(i).size();
		return pos + sub;
	}

	@Override
	public int getPlayCount() {
		return getPos(playLists.size(), 0);
	}

	/**
	 * Makes the episode at that position current; a position outside the list is ignored.
	 */
	@Override
	public void setCurrentPos(int pos) {
		if (pos < 0)
			return;
		for (int i = 0; i < playLists.size(); i++) {
			int size = playLists.get(i).size();
			if (pos < size) {
				setIndex(i, pos);
				return;
			}
			pos -= size;
		}
	}

	@Override
	public PlayItem getItem(int pos) {
		if (pos < 0)
			return null;
		for (PlayList list : playLists) {
			if (pos < list.size())
				return list.get(pos);
			pos -= list.size();
		}
		return null;
	}

	@Override
	public PlayItem getCurrentItem() {
		PlayList list = getPlayList(index);
		return list == null ? null : list.getItem(subIndex);
	}

	@Override
	public PlayItem getStartItem() {
		return getCurrentItem();
	}

	@Override
	public String[] getSubTitles(String path) {
		return null;
	}

	public void setDecodeType(int decodeType) {
		for (PlayList list : playLists) {
			for (int i = 0; i < list.size(); i++)
				list.get(i).setDecodeType(decodeType);
		}
	}

	/* ---------- parsing ---------- */

	private static void readSummary(WebVideoPlayList playList, JSONObject obj) {
		playList.id = JsonUtil.getJsonInt(obj, "id", 0);
		playList.title = JsonUtil.getJsonString(obj, "title", "");
		playList.desc = JsonUtil.getJsonString(obj, "desc", "");
		playList.author = JsonUtil.getJsonString(obj, "author", "");
		playList.tags = JsonUtil.getJsonString(obj, "tags", "");
		playList.thumbnail = JsonUtil.getJsonString(obj, "thumbnail", "");
	}

	private static ArrayList<String> splitTags(String tags) {
		ArrayList<String> list = new ArrayList<String>();
		for (String tag : Utility.checkNullString(tags).split("/")) {
			if (tag.trim().length() > 0)
				list.add(tag.trim());
		}
		return list;
	}

	/**
	 * Reads a play list answer {id, title, desc, author, tags ("a/b"), thumbnail, tabTags ("all/a/b"),
	 * items:[{id, title, tags, episodes:[episode…]} | {id, title, tags, media:[…]}]}: an entry with
	 * episodes holds those catalogue episodes, any other entry is one item played from its media.
	 * Null when there is no JSON or no id.
	 */
	public static WebVideoPlayList parserWebVideoPlayList(JSONObject obj) {
		if (obj == null || JsonUtil.getJsonInt(obj, "id", 0) == 0)
			return null;
		WebVideoPlayList playList = new WebVideoPlayList();
		readSummary(playList, obj);
		playList.tabTags.addAll(splitTags(JsonUtil.getJsonString(obj, "tabTags")));
		JSONArray items = JsonUtil.getJsonArray(obj, "items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject itemObj = JsonUtil.getJsonObject(items, i);
			if (itemObj == null)
				continue;
			PlayList list = new PlayList();
			list.id = JsonUtil.getJsonInt(itemObj, "id", 0);
			list.title = JsonUtil.getJsonString(itemObj, "title");
			list.tags = splitTags(JsonUtil.getJsonString(itemObj, "tags"));
			JSONArray episodes = JsonUtil.getJsonArray(itemObj, "episodes");
			if (episodes != null) {
				for (int j = 0; j < episodes.length(); j++) {
					JSONObject episode = JsonUtil.getJsonObject(episodes, j);
					if (episode != null)
						list.add(new WebVideoPlayItem(new WebVideoItem(episode)));
				}
			} else {
				list.add(new ParsePlayItem(itemObj));
			}
			if (list.size() > 0)
				playList.playLists.add(list);
		}
		return playList;
	}

	/**
	 * Reads the answer for several play lists: [play list…] or {list:[play list…]}.
	 */
	public static ArrayList<WebVideoPlayList> parseWebVideoPlayList(String text) {
		ArrayList<WebVideoPlayList> result = new ArrayList<WebVideoPlayList>();
		Object json = Utility.parseJSONObject(text);
		JSONArray array = json instanceof JSONArray ? (JSONArray) json : JsonUtil.getJsonArray(json instanceof JSONObject ? (JSONObject) json : null, "list");
		for (int i = 0; array != null && i < array.length(); i++) {
			WebVideoPlayList playList = parserWebVideoPlayList(JsonUtil.getJsonObject(array, i));
			if (playList != null)
				result.add(playList);
		}
		return result;
	}

	/**
	 * Reads a tag or author search answer {total, list:[{id, title, desc, author, tags,
	 * thumbnail}]}: play lists without their entries.
	 */
	public static ArrayList<WebVideoPlayList> parseWebvideoPlayListFromSearchJson(String text) {
		ArrayList<WebVideoPlayList> result = new ArrayList<WebVideoPlayList>();
		JSONArray array = JsonUtil.getJsonArray(JsonUtil.getJsonObject(text), "list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = JsonUtil.getJsonObject(array, i);
			if (obj == null)
				continue;
			WebVideoPlayList playList = new WebVideoPlayList();
			readSummary(playList, obj);
			result.add(playList);
		}
		return result;
	}

	/* ---------- storage ---------- */

	public static WebVideoPlayList parseFromDatabase(HashMap<String, Object> row) {
		if (row == null || row.size() == 0)
			return null;
		WebVideoPlayList playList = new WebVideoPlayList();
		playList.id = Utility.parseInt(row.get("Id"));
		playList.title = Utility.checkNullString((String) row.get("Title"));
		playList.desc = Utility.checkNullString((String) row.get("Desc"));
		playList.author = Utility.checkNullString((String) row.get("Author"));
		playList.tags = Utility.checkNullString((String) row.get("Tags"));
		playList.thumbnail = Utility.checkNullString((String) row.get("Thumbnail"));
		return playList;
	}

	private static ArrayList<WebVideoPlayList> query(String sql, String[] params) {
		ArrayList<WebVideoPlayList> result = new ArrayList<WebVideoPlayList>();
		LocalDatabase db = LocalDatabase.open("webvideo.db");
		if (db == null)
			return result;
		ArrayList<HashMap<String, Object>> rows = db.query(sql, params);
		db.close();
		if (rows != null) {
			for (HashMap<String, Object> row : rows) {
				WebVideoPlayList playList = parseFromDatabase(row);
				if (playList != null)
					result.add(playList);
			}
		}
		return result;
	}

	private static void execute(String sql, Object[] params) {
		LocalDatabase db = LocalDatabase.open("webvideo.db");
		if (db != null) {
			db.executeNonQuery(sql, params);
			db.close();
		}
	}

	public static WebVideoPlayList getVodPlayListById(int id) {
		ArrayList<WebVideoPlayList> lists = query("select * from VodPlayList where Id=?", new String[] { String.valueOf(id) });
		return lists.size() > 0 ? lists.get(0) : null;
	}

	/**
	 * Stores the play list, replacing the row of the same id.
	 */
	public static void insert(WebVideoPlayList playList) {
		if (playList == null || playList.id == 0)
			return;
		execute("insert or replace into VodPlayList(Id,PlayListId,Title,Desc,Author,Tags,Thumbnail,UpdateTime) values(?,?,?,?,?,?,?,?)",
				new Object[] { playList.id, playList.id, playList.title, playList.desc, playList.author, playList.tags, playList.thumbnail,
						System.currentTimeMillis() });
	}

	/**
	 * Deletes the stored play list once neither a favourite nor a play history row refers to it.
	 */
	public static void checkVodPlayList(int id) {
		execute("delete from VodPlayList where Id=? and not exists (select 1 from VodPlayListFavorite where Id=?)"
				+ " and not exists (select 1 from VodPlayListHistory where Id=?)", new Object[] { id, id, id });
	}

	/**
	 * The favourite (-98) or played (-99) play lists, last added or played first.
	 */
	public static ArrayList<WebVideoPlayList> getLocalWebVideoPlayList(int categoryId) {
		if (categoryId == -98)
			return query("select a.* from VodPlayList as a inner join VodPlayListFavorite as b on a.Id=b.Id order by b.FavoriteTime desc", null);
		if (categoryId == -99)
			return query("select a.* from VodPlayList as a inner join (select Id,max(PlayTime) PlayTime from VodPlayListHistory group by Id) as b"
					+ " on a.Id=b.Id order by b.PlayTime desc", null);
		return new ArrayList<WebVideoPlayList>();
	}

	/**
	 * The favourite (-98) or played (-99) play lists as a list answer {list:[…]} whose entries open
	 * the play list (MListItemData of a topic with playlistId).
	 */
	public static String getLocalRecordWebVideoData(int categoryId) {
		JSONArray array = new JSONArray();
		for (WebVideoPlayList playList : getLocalWebVideoPlayList(categoryId)) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", playList.id);
				obj.put("playlistId", playList.id);
				obj.put("title", playList.title);
				obj.put("desc", playList.desc);
				obj.put("thumbnail", playList.thumbnail);
			} catch (Exception e) {
			}
			array.put(obj);
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("list", array);
		} catch (Exception e) {
		}
		return obj.toString();
	}
}
