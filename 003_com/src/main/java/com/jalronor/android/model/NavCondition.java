/*
 * Parses a navigation condition from JSON: channel id, display name, parameter name, and child
 * WebVideoCondition items built from "navs". When "pl_navs" is also present, its entries are
 * spliced into the "navs" order before the children are built, and their pk values are gathered
 * into specilPkList. Each valid child gets conditionIndex 0 and the parent's paramName. Parse
 * errors are swallowed, so a partly filled object can be returned instead of null.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavCondition extends WebVideoCondition {

	/**
	 * Stays null unless at least one nav entry is present to build from.
	 */
	private ArrayList<WebVideoCondition> conditionItems;
	public int channelId;
	/**
	 * Holds the pk of each "pl_navs" entry with a display and pk, in input order, even when its
	 * anchor was not found.
	 */
	private ArrayList<String> specilPkList = null;

	public ArrayList<WebVideoCondition> getConditionItems() {
		return conditionItems;
	}

	public ArrayList<String> getSpecilPkList() {
		return specilPkList;
	}

	public void setConditionItems(ArrayList<WebVideoCondition> conditionItems) {
		this.conditionItems = conditionItems;
	}

	/**
	 * Returns null only for a null or empty object; otherwise always a NavCondition.
	 */
	public static NavCondition parseJson(JSONObject jsonObject) {
		if (jsonObject == null || jsonObject.length() == 0)
			return null;

		NavCondition navCondition = new NavCondition();
		try {

			// A non-int "channel" throws to the outer catch, skipping display, pn and navs while
			// still returning the object.
			if (jsonObject.has("channel"))
				navCondition.channelId = jsonObject.getInt("channel");

			if (jsonObject.has("display"))
				navCondition.name = jsonObject.getString("display");

			if (jsonObject.has("pn"))
				navCondition.paramName = jsonObject.getString("pn");


			if(jsonObject.has("navs") && jsonObject.has("pl_navs")) {
                // Failures in the merge are caught here, leaving conditionItems null or partly
                // filled.
                try {
                    if (jsonObject == null || !jsonObject.has("navs") || !jsonObject.has("pl_navs")) {
                        return navCondition;
                    }

                    JSONArray navs = jsonObject.getJSONArray("navs");
                    JSONArray pl_navs = null;
                    if(jsonObject.has("pl_navs")) {
                        pl_navs = jsonObject.getJSONArray("pl_navs");
                    }

                    ArrayList<JSONObject> navs_list = new ArrayList<JSONObject>();
                    for(int i = 0; i < navs.length(); ++i) {
                        navs_list.add(navs.getJSONObject(i));
                    }

                    if(pl_navs != null && pl_navs.length() > 0) {
                        navCondition.specilPkList = new ArrayList<String>();

                        for(int i = 0; i < pl_navs.length(); ++i) {
                            JSONObject pl_nav = pl_navs.getJSONObject(i);

                            String display = JsonUtil.getJsonString(pl_nav, "display");
                            String pl_nav_pk = JsonUtil.getJsonString(pl_nav, "pk");
                            String pl_nav_after = JsonUtil.getJsonString(pl_nav, "after");

                            if(Utility.stringIsEmpty(display) || Utility.stringIsEmpty(pl_nav_pk)) {
                                continue;
                            }

                            // An entry goes right after the first nav whose pk equals its "after";
                            // with no match it is not placed but its pk is still recorded. Entries
                            // sharing an anchor end up reversed: navs [A,B] with X then Y after A
                            // gives [A,Y,X,B].
                            if(!Utility.stringIsEmpty(pl_nav_after)) {
                                for(int j = 0; j < navs_list.size(); ++j) {
                                    if(pl_nav_after.equals(JsonUtil.getJsonString(navs_list.get(j), "pk"))) {
                                        navs_list.add(j + 1, pl_nav);
                                        break;
                                    }
                                }
                            }else{
                                // Entries without "after" are prepended, so several of them also
                                // come out in reverse order.
                                navs_list.add(0, pl_nav);
                            }

                            navCondition.specilPkList.add(pl_nav_pk);
                        }
                    }

                    if(navs_list.size() > 0) {
                        navCondition.conditionItems = new ArrayList<WebVideoCondition>();
                        for (JSONObject j : navs_list) {
                            if (j == null || j.length() == 0) continue;
                            WebVideoCondition items = new WebVideoCondition(j);
                            if (items.isValid) {
                                items.conditionIndex = 0;
                                // Relies on "pn" having been read above, before any children are
                                // built.
                                items.paramName = navCondition.paramName;
                                navCondition.conditionItems.add(items);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } else if (jsonObject.has("navs")) {

				JSONArray jsonArray = jsonObject.getJSONArray("navs");
				if (jsonArray == null || jsonArray.length() <= 0)
					return navCondition;

				navCondition.conditionItems = new ArrayList<WebVideoCondition>();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					
					JSONObject j = jsonArray.getJSONObject(i);
					if (j == null || j.length() == 0)
						continue;
					WebVideoCondition items = new WebVideoCondition(j);
					if (items.isValid) {
						items.conditionIndex = 0;
						items.paramName = navCondition.paramName;
						navCondition.conditionItems.add(items);
					}
				}
			}
		} catch (JSONException e) {
		}

		return navCondition;
	}

}
