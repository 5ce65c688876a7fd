/*
 * Holds one stored message (id, title, description, date, read state, behavior string) and
 * persists it in the UserMessage table of main.db. Instances come from direct values, a Bundle, or
 * a row map returned by LocalDatabase.query. The static methods each open the database, run one
 * SQL statement, close it, and turn row maps back into UserMessage objects through the Map
 * constructor. State is stored as the enum name, so it must read back as exactly UNREAD or READ.
 */
package com.jalronor.android.model;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.jalronor.android.localdb.LocalDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserMessage {

	/**
	 * Persisted by name(); reading back any other string through valueOf throws.
	 */
	public enum MessageState
	{
		UNREAD,
		READ
    }
	
	private int msgId;
	
	private String title;
	
	private String desc;
	
	private long date;
	
	private MessageState msgState;
	
	private String behavior;
	
	public UserMessage(int msgId, String title, String desc, String behavior,MessageState msgState, long date)
	{
		this.msgId = msgId;
		this.title = title;
		this.desc = desc;
		this.behavior = behavior;
		this.msgState = msgState;
		this.date = date;
	}
	
	public UserMessage(int msgId, String title, String desc, String behavior,String msgState, long date)
	{
		// The string must match a constant name exactly, or valueOf throws
		// IllegalArgumentException.
		this(msgId, title, desc, behavior, MessageState.valueOf(msgState), date);
	}
	
	public UserMessage(Bundle messageBundle)
	{
		this.msgId = messageBundle.getInt("Id");
		this.title = messageBundle.getString("Title");
		this.desc = messageBundle.getString("Desc");
		this.date = messageBundle.getLong("Date");
        // A missing State key passes null to valueOf, which throws.
        this.msgState = MessageState.valueOf(messageBundle.getString("State"));
        this.behavior = messageBundle.getString("Behavior");
	}
	
    /**
     * Built from query rows; keys other than Id are optional, and an absent one leaves its field
     * null or zero.
     */
    public UserMessage(Map<String, Object> messageMap) {
    	this.msgId = Utility.parseInt(messageMap.get("Id"));
    	if(messageMap.containsKey("Title"))
    		this.title = messageMap.get("Title").toString();
    	if(messageMap.containsKey("Desc"))
    		this.desc = messageMap.get("Desc").toString();
    	if(messageMap.containsKey("Date"))
    		this.date = Utility.parseLong(messageMap.get("Date"));
    	if(messageMap.containsKey("State"))
    		this.msgState = MessageState.valueOf(messageMap.get("State").toString());
    	if(messageMap.containsKey("Behavior"))
    		this.behavior = messageMap.get("Behavior").toString();
    }

    public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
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

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public MessageState getMsgState() {
		return msgState;
	}

	public void setMsgState(MessageState msgState) {
		this.msgState = msgState;
	}
	
	public void setMsgState(String msgState){
		this.msgState = MessageState.valueOf(msgState);
	}

	public String getMsgBehavior() {
		return behavior;
	}

	public void setMsgBehavior(String behavior) {
		this.behavior = behavior;
	}
	
	@SuppressLint("DefaultLocale")
	public static void saveUserMessageToDB(UserMessage userMessage) {
		LocalDatabase db = LocalDatabase.open("main.db");
		if (db == null)
			return;
		// Single quotes are doubled so the text stays inside its SQL string literal; null or empty
		// text is stored as an empty string.
		String title = Utility.stringIsEmpty(userMessage.title) ? "" : userMessage.title.replace("'", "''");
		String desc = Utility.stringIsEmpty(userMessage.desc) ? "" : userMessage.desc.replace("'", "''");
		String behavior = userMessage.behavior;
		behavior = Utility.stringIsEmpty(behavior) ? "" : behavior.replace("'", "''");
		// Date is written as the insert time, not the message's own date field, and Id is not
		// written.
		db.execSql(String.format(Locale.US, "insert into UserMessage(Title,Desc,Date,State,Behavior) values('%1$s','%2$s',%3$d,'%4$s','%5$s')",
				title, desc, System.currentTimeMillis(), userMessage.msgState.name(), behavior));
		// Each static method opens and closes its own connection around a single statement.
		db.close();
	}
	
	public static UserMessage obtainLastUserMessageFromDb()
	{
		UserMessage userMessage = null;
		LocalDatabase db = LocalDatabase.open("main.db");
		if (db == null)
			return null;
		// Descending Id with limit 1 gives the single row with the largest Id, or null when the
		// table is empty.
		ArrayList<HashMap<String, Object>> lastMessageGetList = db.query(String.format("select * from UserMessage order by Id DESC limit 1"));
		db.close();
		if (lastMessageGetList == null || lastMessageGetList.size() == 0)
			return userMessage;
		userMessage = new UserMessage(lastMessageGetList.get(0));
		return userMessage;
	}
	
	public static UserMessage obtainUserMessageFromDb(int userMessageId)
	{
		UserMessage userMessage = null;
		// Negative ids return null without opening the database.
		if(userMessageId >= 0)
		{
			LocalDatabase db = LocalDatabase.open("main.db");
			if (db == null)
				return null;
			ArrayList<HashMap<String, Object>> messageGetList = db.query(String.format(Locale.US, "select * from UserMessage where Id=%d", userMessageId));
			db.close();
			if (messageGetList == null || messageGetList.size() == 0)
				return userMessage;
			userMessage = new UserMessage(messageGetList.get(0));
		}
		return userMessage;
	}
	
	@SuppressLint("DefaultLocale")
	public static void changedUserMessageState(int userMessageId, MessageState msgState)
	{
		// Negative ids are ignored; an Id with no row updates nothing.
		if(userMessageId >= 0)
		{
			LocalDatabase db = LocalDatabase.open("main.db");
			if (db == null)
				return ;
			db.execSql(String.format(Locale.US, "update UserMessage set State='%1$s' where Id=%2$d" , msgState.name(), userMessageId));
			db.close();
		}
	}
	
	/**
	 * Returns null, not an empty list, when the table has no rows; rows keep the database's
	 * default order.
	 */
	public static ArrayList<UserMessage> ObtainAllUserMessageFromDb()
	{
		ArrayList<UserMessage> userMessgeList = null;
		LocalDatabase db = LocalDatabase.open("main.db");
		if (db == null)
			return null;
		ArrayList<HashMap<String, Object>> allMessagesGetList = db.query(String.format("select * from UserMessage"));
		db.close();
		if (allMessagesGetList == null || allMessagesGetList.size() == 0)
			return userMessgeList;
		userMessgeList = new ArrayList<UserMessage>();
		for(HashMap<String, Object> userMessageMap : allMessagesGetList)
		{
			UserMessage userMessage = new UserMessage(userMessageMap);
			userMessgeList.add(userMessage);
		}
		return userMessgeList;
	}
	
	public static int getUnReadMessageCounts()
	{
		LocalDatabase db = LocalDatabase.open("main.db");
		if (db == null)
			return 0;
		ArrayList<HashMap<String, Object>> allMessagesGetList = 
								db.query(String.format("select count(Id) as UnreadMsgCount from UserMessage where State = '%s'" , MessageState.UNREAD.name()));
		db.close();
		if (allMessagesGetList == null || allMessagesGetList.size() == 0)
			return 0;
		HashMap<String, Object> map = allMessagesGetList.get(0);
		// Zero is also returned when the database cannot be opened or the query gives no rows.
		return Utility.parseInt((map.get("UnreadMsgCount")));
	}
}
