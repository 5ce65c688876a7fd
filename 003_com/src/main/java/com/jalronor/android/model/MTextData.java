/*
 * Holds a text string and, when the JSON carries a usable "goto" entry, a transfer target.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

public class MTextData extends MData {
    public String text;
    public MTextData() {}
    
    public MTextData(String text) {
        this.text = text;
    }
    
    public MTextData(JSONObject s) {
        if(s != null) {
            this.text = JsonUtil.getJsonString(s, "text");
            // A "goto" whose TransferData reports itself invalid is dropped, leaving transferData
            // as inherited.
            if(s.has("goto")) {
                TransferData data = new TransferData(JsonUtil.getJsonString(s, "goto"));
                if(data.isValid()) {
                    this.transferData = data;
                }
            }
        }
    }

}
