package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * One option of a channel's navigation or filter: its caption (name) and the query parameter it
 * sets (paramName=paramValue). id is its place among the options of its group, conditionIndex the
 * place of the group. An option that carries a link (goto, or a transfer type/value) opens it.
 */
public class WebVideoCondition extends MData {
	public int id;
	public int conditionIndex;
	public String name;
	public String paramName;
	public String paramValue;
	public boolean isValid;
	public boolean isInit;

	public WebVideoCondition() {
	}

	/**
	 * Reads {display, pk[, goto | type,value,arg]}; valid when display is not empty.
	 */
	public WebVideoCondition(JSONObject obj) {
		name = JsonUtil.getJsonString(obj, "display");
		paramValue = JsonUtil.getJsonString(obj, "pk", "");
		isValid = !Utility.stringIsEmpty(name);
		TransferData data = obj.has("goto") ? new TransferData(JsonUtil.getJsonString(obj, "goto")) : new TransferData(obj);
		if (data.isValid())
			transferData = data;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WebVideoCondition))
			return false;
		WebVideoCondition c = (WebVideoCondition) o;
		return Utility.checkNullString(paramName).equals(Utility.checkNullString(c.paramName))
				&& Utility.checkNullString(paramValue).equals(Utility.checkNullString(c.paramValue));
	}

	@Override
	public int hashCode() {
		return (Utility.checkNullString(paramName) + "=" + Utility.checkNullString(paramValue)).hashCode();
	}

	/**
	 * "paramName=paramValue", URL-encoded; empty when the option sets no value.
	 */
	public static String getQueryString(WebVideoCondition condition) {
		if (condition == null || Utility.stringIsEmpty(condition.paramName) || Utility.stringIsEmpty(condition.paramValue))
			return "";
		return Utility.encode(condition.paramName) + "=" + Utility.encode(condition.paramValue);
	}

	public static String getQueryString(ArrayList<WebVideoCondition> conditions) {
		StringBuilder sb = new StringBuilder();
		for (WebVideoCondition condition : conditions) {
			String query = getQueryString(condition);
			if (query.length() > 0)
				sb.append(sb.length() > 0 ? "&" : "").append(query);
		}
		return sb.toString();
	}

	/**
	 * The captions of the options that set a value, joined by " / ", as the list title.
	 */
	public static String getQueryValueString(ArrayList<WebVideoCondition> conditions) {
		StringBuilder sb = new StringBuilder();
		for (WebVideoCondition condition : conditions) {
			if (condition != null && !Utility.stringIsEmpty(condition.paramValue) && !Utility.stringIsEmpty(condition.name))
				sb.append(sb.length() > 0 ? " / " : "").append(condition.name);
		}
		return sb.toString();
	}

	/**
	 * Orders the options by the place of their group, ascending or descending.
	 */
	public static void sortWebVideoCondition(ArrayList<WebVideoCondition> conditions, final boolean ascending) {
		Collections.sort(conditions, new Comparator<WebVideoCondition>() {
			@Override
			public int compare(WebVideoCondition a, WebVideoCondition b) {
				return ascending ? a.conditionIndex - b.conditionIndex : b.conditionIndex - a.conditionIndex;
			}
		});
	}
}
