/*
 * Reads and writes video rows in the default database: the VideoFile list, the RecentVideoFile
 * history with play position, subtitle and decode, and the VideoFormat extension list. Every
 * method opens its own LocalDatabase through openDefault and closes it again, so each call stands
 * alone and yields an empty list, null or false when no context is set. queryFileItems turns any
 * result set into FileItem objects and copies only the columns a query returned, so the narrower
 * union query in findVideoFile can share it. saveRecentVideo looks a path up in both tables before
 * it rewrites the path's recent row.
 */
package com.jalronor.android.localdb;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.FileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public final class VideoFileDao {
	/**
	 * Inserts one row per item over a single connection, with Sample and MediaInfo as null and
	 * PlayPosition as 0. The full path goes into FileName, the column every lookup here matches
	 * on. It returns true once the loop ends whatever each insert reported, and false only when
	 * the database cannot be opened.
	 */
	private static boolean insertVideoFiles(ArrayList<FileItem> videoFiles) {
		boolean result = false;
		LocalDatabase db = LocalDatabase.openDefault();
		if(db !=  null) {
			int count = videoFiles.size();
			FileItem videoFile;
			for(int i=0;i<count;i++) {
				videoFile = videoFiles.get(i);
				String insertVideoFileQuery = "insert into VideoFile (FileName, FolderPath, FileSize, Duration, Sample, MediaInfo, PlayPosition) values (?,?,?,?,?,?,0)";
				Object[] params = new Object[6];
				params[0] = videoFile.FilePath;
				params[1] = videoFile.getFolderPath();
				params[2] = videoFile.FileSize;
				params[3] = videoFile.Duration;
				params[4] = null;
				params[5] = null;
					
				db.executeNonQuery(insertVideoFileQuery, params);
			}
			db.close();
			result = true;
		}
		return result;
	}
	
	private static ArrayList<FileItem> queryFileItems(String sql, String[] params) {
		ArrayList<FileItem> items = new ArrayList<FileItem>();
		LocalDatabase db = LocalDatabase.openDefault();
		if (db != null) {
			ArrayList<HashMap<String, Object>> resultSet;
			// The connection can be closed before the rows are read, because query hands back
			// plain maps.
			resultSet = db.query(sql, params);
			db.close();
			if (resultSet != null) {
				Iterator<HashMap<String, Object>> it = resultSet.iterator();
				HashMap<String, Object> row;
				FileItem file;
				while (it.hasNext()) {
					row = it.next();
					file = new FileItem();
					
					// Each field is set only when the query selected that column, so columns
					// missing from the select leave FileItem's defaults in place.
					if (row.containsKey("FileName")) {
						file.FilePath = (String) row.get("FileName");
					}
					if (row.containsKey("FileSize")) {
						file.FileSize = Utility.parseLong(row.get("FileSize"));
					}
					if (row.containsKey("Duration")) {
						file.Duration = Utility.parseInt(row.get("Duration"));
					}
					if (row.containsKey("PlayPosition")) {
						file.PlayPosition = Utility.parseInt(row.get("PlayPosition"));
					}
					if (row.containsKey("Sample")) {
						file.Sample = (String) row.get("Sample");
					}
					if (row.containsKey("MediaInfo")) {
						file.MediaInfo = (String) row.get("MediaInfo");
					}
					if (row.containsKey("Id")) {
						file.Id = Utility.parseInt(row.get("Id"));
					}
					if (row.containsKey("Decode")) {
						file.Decode = Utility.parseInt(row.get("Decode"));
					}
					if (row.containsKey("Subtitle")) {
						file.subtitle = (String) row.get("Subtitle");
					}

					if(row.containsKey("FileCount")) {
						file.FileCount = Utility.parseInt(row.get("FileCount"));
					}
					// Every row is treated as a file, and a row is kept only when its Id is
					// non-negative.
					file.IsDirectory = false;
					if (file.Id >= 0)
						items.add(file);
				}
			}
		}
		return items;
	}
	
	public static ArrayList<FileItem> getVideoFiles() {
		// Id>0 leaves out rows with a zero Id; the list is sorted by the stored path.
		return queryFileItems("select * from VideoFile where Id>0 order by FileName", null);
	}
	
	public static FileItem findVideoFile(String videoFileName) {
		FileItem fileItem = null;
		// The union searches both tables and only the first returned row is used. Subtitle and
		// Decode are not selected, so they stay unset on the result.
		String sql = 
		    "select [Id],[FileName],[Duration],[FileSize],[Sample],[PlayPosition],[MediaInfo] from VideoFile where FileName=? " +
		    "union all select [Id],[FileName],[Duration],[FileSize],[Sample],[PlayPosition],[MediaInfo] from RecentVideoFile where FileName=?";
		// String.valueOf turns a null name into the text "null" rather than a SQL NULL, so that
		// lookup matches only a row stored under that text.
		String[] params = new String[] { String.valueOf(videoFileName), String.valueOf(videoFileName) };
		ArrayList<FileItem> fileItems = queryFileItems(sql, params);
		if (fileItems != null && fileItems.size() > 0) {
			fileItem = fileItems.get(0);
		}
		return fileItem;
	}

	/**
	 * Returns the first recent row for the path with all its columns, including Subtitle and
	 * Decode, or null.
	 */
	public static FileItem findRecentVideoFile(String videoFilePath) {
		FileItem fileItem = null;
		String findRecentVideoFileQuery = "select * from RecentVideoFile where FileName=?";
		String[] params = new String[] {String.valueOf(videoFilePath) };
		ArrayList<FileItem> videoFiles = queryFileItems(findRecentVideoFileQuery, params);
		if (videoFiles != null && videoFiles.size() > 0) {
			fileItem = videoFiles.get(0);
		}
		return fileItem;
	}
	
	/**
	 * Example: a path found at position 5000 in RecentVideoFile takes position 5000, its recent
	 * rows are deleted, and a new row is inserted with the given subtitle and decode. A path found
	 * in neither table is built by FileItem.getFileItem and added to VideoFile first; if that
	 * returns null, nothing is written and false is returned.
	 */
	public static boolean saveRecentVideo(String fileName, String subtitle,int decode) {	
		boolean result = false;
		FileItem newFile = findVideoFile(fileName);
		FileItem recentFile = findRecentVideoFile(fileName);
		boolean isExisted = true;
		if (newFile == null) {
			newFile = FileItem.getFileItem(fileName);
			if (newFile == null) return result;
			isExisted = false;
		}
		// The recent row's position replaces whatever the union row carried.
		if (recentFile != null) {
			newFile.PlayPosition = recentFile.PlayPosition;
		}
		// A path found in either table has all its recent rows deleted, so the insert below leaves
		// one row for it.
		if (isExisted) {
			String deleteRecentVideoQuery = "delete from RecentVideoFile where FileName=?";
			Object[] params = new Object[1];
			params[0] = fileName;
			LocalDatabase.executeUpdate(deleteRecentVideoQuery, params);
		}
		else {
			ArrayList<FileItem> videoFiles = new ArrayList<FileItem>();
			videoFiles.add(newFile);
			insertVideoFiles(videoFiles);
		}
		// Sample and media info are carried over from the found row, and play position from the
		// recent row when one exists. Subtitle and decode come from the caller.
		String saveRecentQuery = "insert into RecentVideoFile (FileName, FileSize, Duration, Sample, MediaInfo, PlayPosition, Subtitle , Decode) values (?,?,?,?,?,?,?,?)";
		
		Object[] params = new Object[8];
		params[0] = newFile.FilePath;
		params[1] = newFile.FileSize;
		params[2] = newFile.Duration;
		params[3] = newFile.Sample;
		params[4] = newFile.MediaInfo;
		params[5] = newFile.PlayPosition;
		params[6] = subtitle;
		params[7] = decode;
		
		// The result reflects only this final insert, not the delete or the VideoFile insert
		// above.
		result = LocalDatabase.executeUpdate(saveRecentQuery, params);

		return result;
	}
	
	/**
	 * Touches only RecentVideoFile, so a path with no recent row changes nothing; the result is
	 * whatever executeNonQuery reports.
	 */
	public static boolean updatePlayPosition(String filePath, int position) {
		boolean result = false;
		String updateVideoPlayPositionQuery = "update RecentVideoFile set PlayPosition=? where FileName=?";
		Object[] params = new Object[2];
		params[0] = position;
		params[1] = filePath;
		
		result = LocalDatabase.executeUpdate(updateVideoPlayPositionQuery, params);
		return result;
	}
	
	/**
	 * Collects stored extensions into a sorted set. An empty table, or no database, falls back to
	 * loadDefaultVideoFormats, which also writes the table so later calls read it back.
	 */
	public static TreeSet<String> getVideoFormats(){
		TreeSet<String> videoFormats = new TreeSet<String>();
		LocalDatabase db = LocalDatabase.openDefault();
		if(db != null) {
			String getVideoFormatsQuery = "select Ext from VideoFormat order by Ext";
			ArrayList<HashMap<String, Object>>formats = db.query(getVideoFormatsQuery);
			db.close();
			if(formats != null) {
				Iterator<HashMap<String, Object>> it = formats.iterator();
				HashMap<String, Object> row;
				String ext;
				while (it.hasNext()) {
					row = it.next();
					ext = (String) row.get("Ext");
					if(!videoFormats.contains(ext)) {
						videoFormats.add(ext);
					}
				}
			}
		}
		if(videoFormats.size() == 0) {
			videoFormats = loadDefaultVideoFormats();
		}
		// "dat" is dropped from the returned set on each call, but it stays in the table and in
		// the defaults written there.
		if(videoFormats.contains("dat")) {
			videoFormats.remove("dat");
		}
		return videoFormats;
	}
	
	/**
	 * Builds the built-in extension list, stores each entry in VideoFormat over one connection,
	 * and returns the set even when the database cannot be opened. Changes to this list reach only
	 * devices whose table is still empty, because getVideoFormats calls this method only then.
	 */
	private static TreeSet<String> loadDefaultVideoFormats() {
		TreeSet<String> defaultFormats = new TreeSet<String>();
		defaultFormats.add("264");
		defaultFormats.add("26l");
		defaultFormats.add("3g2");
		defaultFormats.add("3gp");
		defaultFormats.add("4kn");
		defaultFormats.add("5kn");
		defaultFormats.add("5ks");
		defaultFormats.add("aac");
		defaultFormats.add("aacp");
		defaultFormats.add("ac3");
		defaultFormats.add("acm");
		defaultFormats.add("acm-2");
		defaultFormats.add("act");
		defaultFormats.add("adts");
		defaultFormats.add("aif");
		defaultFormats.add("aiff");
		defaultFormats.add("amr");
		defaultFormats.add("amv");
		defaultFormats.add("aob");
		defaultFormats.add("ape");
		defaultFormats.add("asf");
		defaultFormats.add("asx");
		defaultFormats.add("at3");
		defaultFormats.add("au");
		defaultFormats.add("avc");
		defaultFormats.add("avd");
		defaultFormats.add("avi");
		defaultFormats.add("avs");
		defaultFormats.add("awb");
		defaultFormats.add("ax");
		defaultFormats.add("bit");
		defaultFormats.add("bits");
		defaultFormats.add("caf");
		defaultFormats.add("cdk");
		defaultFormats.add("cmp");
		defaultFormats.add("cpk");
		defaultFormats.add("cpl");
		defaultFormats.add("dat");
		defaultFormats.add("divx");
		defaultFormats.add("dll-2");
		defaultFormats.add("dmskm");
		defaultFormats.add("drc");
		defaultFormats.add("dts");
		defaultFormats.add("duk");
		defaultFormats.add("dv");
		defaultFormats.add("dvr-ms");
		defaultFormats.add("eac3");
		defaultFormats.add("evo");
		defaultFormats.add("f4v");
		defaultFormats.add("fa");
		defaultFormats.add("flac");
		defaultFormats.add("flc");
		defaultFormats.add("fli");
		defaultFormats.add("flv");
		defaultFormats.add("gxf");
		defaultFormats.add("h264");
		defaultFormats.add("hlv");
		defaultFormats.add("ivf");
		defaultFormats.add("jsv");
		defaultFormats.add("jvt");
		defaultFormats.add("k3g");
		defaultFormats.add("kar");
		defaultFormats.add("la");
		defaultFormats.add("lvf");
		defaultFormats.add("lxf");
		defaultFormats.add("m2p");
		defaultFormats.add("m2t");
		defaultFormats.add("m2ts");
		defaultFormats.add("m2v");
		defaultFormats.add("m4a");
		defaultFormats.add("m4b");
		defaultFormats.add("m4v");
		defaultFormats.add("mcm");
		defaultFormats.add("mid");
		defaultFormats.add("midi");
		defaultFormats.add("mjpg");
		defaultFormats.add("mka");
		defaultFormats.add("mkv");
		defaultFormats.add("mlp");
		defaultFormats.add("mmv");
		defaultFormats.add("mod");
		defaultFormats.add("mov");
		defaultFormats.add("movie");
		defaultFormats.add("mp1");
		defaultFormats.add("mp2");
		defaultFormats.add("mp3");
		defaultFormats.add("mp4");
		defaultFormats.add("mpc");
		defaultFormats.add("mpeg");
		defaultFormats.add("mpg");
		defaultFormats.add("mqv");
		defaultFormats.add("mts");
		defaultFormats.add("mtv");
		defaultFormats.add("mxf");
		defaultFormats.add("mza");
		defaultFormats.add("neo");
		defaultFormats.add("nsv");
		defaultFormats.add("nuv");
		defaultFormats.add("ocx");
		defaultFormats.add("ogg");
		defaultFormats.add("ogm");
		defaultFormats.add("ogv");
		defaultFormats.add("oma");
		defaultFormats.add("orc");
		defaultFormats.add("oxm");
		defaultFormats.add("pcm");
		defaultFormats.add("pmd");
		defaultFormats.add("pmf");
		defaultFormats.add("pmp");
		defaultFormats.add("pss");
		defaultFormats.add("pva");
		defaultFormats.add("qcp");
		defaultFormats.add("qt");
		defaultFormats.add("qts");
		defaultFormats.add("qtx");
		defaultFormats.add("r3d");
		defaultFormats.add("ra");
		defaultFormats.add("ram");
		defaultFormats.add("rec");
		defaultFormats.add("rm");
		defaultFormats.add("rma");
		defaultFormats.add("rmvb");
		defaultFormats.add("rmx");
		defaultFormats.add("s16");
		defaultFormats.add("sfd");
		defaultFormats.add("shn");
		defaultFormats.add("skm");
		defaultFormats.add("smv");
		defaultFormats.add("snm");
		defaultFormats.add("spc");
		defaultFormats.add("spu");
		defaultFormats.add("spx");
		defaultFormats.add("ssif");
		defaultFormats.add("swf");
		defaultFormats.add("swp");
		defaultFormats.add("td");
		defaultFormats.add("tiff");
		defaultFormats.add("tp");
		defaultFormats.add("trp");
		defaultFormats.add("try2");
		defaultFormats.add("ts");
		defaultFormats.add("tta");
		defaultFormats.add("tts");
		defaultFormats.add("vc1");
		defaultFormats.add("vcm");
		defaultFormats.add("vdr");
		defaultFormats.add("vid");
		defaultFormats.add("vmf");
		defaultFormats.add("vob");
		defaultFormats.add("vp5");
		defaultFormats.add("vp6");
		defaultFormats.add("vp7");
		defaultFormats.add("vqa");
		defaultFormats.add("vqf");
		defaultFormats.add("vwp");
		defaultFormats.add("w64");
		defaultFormats.add("wav");
		defaultFormats.add("webm");
		defaultFormats.add("webp");
		defaultFormats.add("wm");
		defaultFormats.add("wma");
		defaultFormats.add("wmv");
		defaultFormats.add("wot");
		defaultFormats.add("wtv");
		defaultFormats.add("wv");
		defaultFormats.add("xa");
		defaultFormats.add("xesc");
		defaultFormats.add("xma");
		defaultFormats.add("znm");
		
		
		LocalDatabase db = LocalDatabase.openDefault();
		if(db != null) {
			String insertVideoFormatQuery = "insert into VideoFormat (Ext) values (?)";
			Object[] params = new Object[1];
			// One params array is reused for each insert; the statements run in the set's sorted
			// order.
			Iterator<String> it = defaultFormats.iterator();
			while(it.hasNext()) {
				params[0] = it.next();
				db.executeNonQuery(insertVideoFormatQuery, params);
			}
			db.close();
		}
		return defaultFormats;
	}
}
