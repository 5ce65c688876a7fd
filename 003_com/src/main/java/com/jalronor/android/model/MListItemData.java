/*
 * Builds one list entry from a JSON object. Shared display fields are read first; then the "type"
 * value, or the caller's default, picks a switch branch that may replace id and sets the
 * transferData field. parseMListItemData runs the same constructor over each object of a JSON
 * array with one shared default type. getNameSpannableString later colours the title characters at
 * the keyIndex positions and caches the result. handleData first offers the original JSON of
 * transferData to a plugin helper and only then falls back to the inherited handling.
 */
package com.jalronor.android.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MList数据
 */
public class MListItemData extends MData {
    /**
     * Values of the JSON "type" key. Each one except DATATYPE_NONE and
     * DATATYPE_TOPICWEBVIDEOCOLLECTION has its own branch in the two-argument constructor's
     * switch; those two take the default branch and leave transferData unset.
     */
    public static final int DATATYPE_NONE       = 0;
    public static final int DATATYPE_TOPICPLAYITEM    = 1; //拼接PlayItem
    public static final int DATATYPE_TOPICWEBVIDEOITEM= 2; //某一集视频
    public static final int DATATYPE_TOPICWEBVIDEO    = 3; //某一部视频
    public static final int DATATYPE_TOPICLIVECHANNEL = 4;
    public static final int DATATYPE_TOPICSTAR        = 5;
    public static final int DATATYPE_TOPIC            = 6;
    public static final int DATATYPE_MARKET           = 7;
    public static final int DATATYPE_TOPICWEBVIDEOCOLLECTION = 8;
    public static final int DATATYPE_TRANSFERDATA     = 9;

    /**
     * First read from "id"; the switch may then replace it with an app id, topic id, star id,
     * video id or the parsed transfer value.
     */
    public int id; //MListItem Id
    public String title;
    public String tags;
    public String desc;
    public String author;
    public int    vd;
    public String imgUrl;
    public boolean isNew;
    public String label;
    /**
     * Stays -1 only when the constructor receives a null object; otherwise it holds "type" or the
     * default passed in.
     */
    public int dataType        = -1; //数据类型

    /**
     * Title character positions to highlight. Null when the JSON has no "keyIndex" key or the
     * array is empty.
     */
    public int[] keyIndex      = null; //关键字索引

    /**
     * Uses DATATYPE_NONE as the fallback, so without a "type" key the switch takes its default
     * branch.
     */
    public MListItemData(JSONObject jObject) {
        this(jObject, DATATYPE_NONE);
    }

    public MListItemData(JSONObject jObject, int defaultDataType) {
        // A null object leaves every field at its initial value, including dataType at -1 and
        // keyIndex at null.
        if (jObject!=null) {
            id            = JsonUtil.getJsonInt(jObject, "id", 0);
            isNew         = JsonUtil.getJsonInt(jObject, "new", 0)==1;
            title         = JsonUtil.getJsonString(jObject, "title");
            desc          = JsonUtil.getJsonString(jObject, "desc");
            author        = JsonUtil.getJsonString(jObject, "author");
            tags          = JsonUtil.getJsonString(jObject, "tags");
            label         = JsonUtil.getJsonString(jObject, "label");
            // "imageUrl" is preferred over "thumbnail". With neither key, imgUrl stays null.
            if (jObject.has("imageUrl")) {
                imgUrl    = JsonUtil.getJsonString(jObject, "imageUrl", "");
            } else if (jObject.has("thumbnail")) {
                imgUrl    = JsonUtil.getJsonString(jObject, "thumbnail", "");
            }


            // vd is only read when the key exists, so otherwise it keeps 0.
            if (jObject.has("vd")) {
                vd        = JsonUtil.getJsonInt(jObject, "vd", 0);
            }

            if (jObject.has("keyIndex")) {
                JSONArray indexs = JsonUtil.getJsonArray(jObject, "keyIndex");
                if (indexs!=null && indexs.length()>0) {
                    int size = indexs.length();
                    int[] _indexs = new int[size];
                    for(int i=0;i<size; i++) {
                        // Each element goes through Utility.parseInt. For example, [0,3] marks the
                        // first and fourth characters of the title.
                        _indexs[i] = Utility.parseInt(JsonUtil.getObject(indexs, i));
                    }
                    keyIndex = _indexs;
                }
            }
            // A "type" in the JSON overrides the caller's default, so one parsed array can still
            // hold entries of mixed types.
            dataType = JsonUtil.getJsonInt(jObject, "type", defaultDataType);

            switch (dataType) {
                case DATATYPE_MARKET:
                    // The AppItem parsed from the same object supplies the id, replacing the one
                    // read from "id" above.
                    AppItem appItem = new AppItem(jObject);
                    appItem.style   = AppItem.STYLE_SIMPLE;
                    id              = appItem.id;
                    transferData    = (TransferData) new TransferData(TileData.TileDataType.App.ordinal(), appItem).setOriginalJson(jObject);
                    break;
                case DATATYPE_TOPIC:
                    // Lookup order is childTopicId, then topicId, then id. For example,
                    // {"id":5,"topicId":9} gives 9, and with none of the three keys the topic id
                    // is 0.
                    int childrenTopicId = 0;
                    if (jObject.has("childTopicId")) {
                        childrenTopicId = JsonUtil.getJsonInt(jObject, "childTopicId", 0);
                    } else if (jObject.has("topicId")) {
                        childrenTopicId = JsonUtil.getJsonInt(jObject, "topicId", 0);
                    } else if (jObject.has("id")) {
                        childrenTopicId = JsonUtil.getJsonInt(jObject, "id", 0);
                    }
                    id              = childrenTopicId;
                    transferData    = (TransferData) new TransferData(TileData.TileDataType.Topic.ordinal(), childrenTopicId).setOriginalJson(jObject);
                    break;
                case DATATYPE_TOPICLIVECHANNEL:
                    // This branch keeps id as read above. The channel is named by the
                    // liveChannelId string, with null passed as its fallback.
                    String liveChannelId = JsonUtil.getJsonString(jObject, "liveChannelId", null);
                    transferData    = (TransferData) new TransferData(TileData.TileDataType.LiveChannel.ordinal(), liveChannelId).setOriginalJson(jObject);
                    break;
                case DATATYPE_TOPICPLAYITEM:
                    ParsePlayItem playItem = new ParsePlayItem(jObject);
                    transferData    = (TransferData) new TransferData(TileData.TileDataType.PlayItem.ordinal(), playItem).setOriginalJson(jObject);
                    break;
                case DATATYPE_TOPICSTAR:
                    // "starId" takes precedence over "id". With neither key, id stays at the 0
                    // read above.
                    if (jObject.has("starId")) {
                        id = JsonUtil.getJsonInt(jObject, "starId", 0);
                    } else if (jObject.has("id")) {
                        id = JsonUtil.getJsonInt(jObject, "id", 0);
                    }
                    transferData = (TransferData) new TransferData(TileData.TileDataType.Star.ordinal(), id).setOriginalJson(jObject);
                    break;
                case DATATYPE_TOPICWEBVIDEO:
                    // "vid" takes precedence over "id", in the same way as the star branch.
                    if (jObject.has("vid")) {
                        id = JsonUtil.getJsonInt(jObject, "vid", 0);
                    } else if (jObject.has("id")) {
                        id = JsonUtil.getJsonInt(jObject, "id", 0);
                    }
                    transferData = (TransferData) new TransferData(TileData.TileDataType.WebVideoInfo.ordinal(), id).setOriginalJson(jObject);
                    break;
                case DATATYPE_TOPICWEBVIDEOITEM://某一集视频
                    WebVideoItem webVideoItem = new WebVideoItem(jObject);
                    transferData    = (TransferData) new TransferData(TileData.TileDataType.Episode.ordinal(), webVideoItem).setOriginalJson(jObject);
                    break;
                case DATATYPE_TRANSFERDATA:
                    // The nested "data" object is parsed as its own TransferData. An empty title
                    // inherits this entry's title. Only a valid result is kept, and its value
                    // parsed to an int becomes id. A missing or invalid "data" leaves transferData
                    // and id as they were.
                    JSONObject jData = JsonUtil.getJsonObject(jObject, "data");
                    if (jData!=null) {
                        TransferData transData = new TransferData(jData);
                        if (Utility.stringIsEmpty(transData.title)) {
                            transData.title = title;
                        }
                        if (transData.isValid()) {
                            transferData = transData;
                            id = Utility.parseInt(transferData.value);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stays null until a call with a non-empty title and a non-null context. It is only rebuilt
     * while empty, so later title or keyIndex changes are not reflected.
     */
    private transient SpannableString nameSpan = null; //使用Transient关键字，可避免被序列化
    public SpannableString getNameSpannableString(Context context) {
        // Returns null when nothing is cached yet and either the title is empty or context is
        // null.
        if(TextUtils.isEmpty(nameSpan) && !TextUtils.isEmpty(title) && context!=null) {
            SpannableString spanName = SpannableString.valueOf(title);
            if (keyIndex!=null && keyIndex.length!=0) {
                Resources resources = context.getResources();
                for (int index : keyIndex) {
                    try {
                        // Each index colours one character, the range [index, index+1). An index
                        // outside the title makes setSpan throw; the exception is caught, so the
                        // other positions are still coloured. For example, title "abcd" with [1,9]
                        // colours only "b".
                        spanName.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_blue)), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                nameSpan = spanName;
            } else {
                nameSpan = spanName;
            }

        }
        return nameSpan;
    }

    /**
     * A null or empty array gives an empty list, never null. Elements that are not objects are
     * skipped, so the list can be shorter than the array.
     */
    public static List<MListItemData> parseMListItemData(JSONArray jArr, int dataType) {
        List<MListItemData> listItemDatas = new ArrayList<MListItemData>();
        if (jArr!=null && jArr.length()>0) {
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jObject = JsonUtil.getJsonObject(jArr, i);
                if(jObject!=null) {
                    listItemDatas.add(new MListItemData(jObject, dataType));
                }
            }
        }
        return listItemDatas;
    }

    @Override
    public boolean handleData(Context context, String actionName, Object actionSource) {
        // The helper is called with the constant 2 and the original JSON of transferData, or null
        // when there is none. Only a result that Utility.parseBoolean reads as true stops here;
        // any other result runs the inherited handleData.
        boolean isHandled = Utility.parseBoolean(DataPluginHelper.handleData(2, transferData == null ? null : transferData.getOriginalData()), false);
        if(isHandled) {
            return true;
        }
        isHandled = super.handleData(context, actionName, actionSource);
        return isHandled;
    }
}
