package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * A topic page: its background and poster images and its items.
 */
public class Topic {
	/**
	 * What a topic id opens: a topic page or a vod play list.
	 */
	public static enum TopicType {
		Topic, VodPlayList
	}

	public List<MListItemData> items;
	public String topicBg;
	public String topicPosterImg;

	/**
	 * Reads {topicBg, topicPosterImg, list:[item…]}; items are topics unless they carry a type.
	 * Null for no JSON.
	 */
	public static Object parserTopicData(JSONObject obj) {
		if (obj == null)
			return null;
		Topic topic = new Topic();
		topic.topicBg = JsonUtil.getJsonString(obj, "topicBg");
		topic.topicPosterImg = JsonUtil.getJsonString(obj, "topicPosterImg");
		topic.items = MListItemData.parseMListItemData(JsonUtil.getJsonArray(obj, "list"), MListItemData.DATATYPE_TOPIC);
		return topic;
	}
}
