/*
 * A play item built from a title and page url, or from JSON with a "media" array. Each media entry
 * with a media url becomes a WebVideoSource in the inherited sources list; one with only a page
 * url becomes a UrlParserItem in parseSources, exposed through getIParseSources. The resolution
 * and site-name helpers read sources while holding its lock. setSourceUrlWithSiteNameAndVd picks
 * one source through WebVideoSourceOrder and sets the current index. The interface's id getters
 * return 0 and its title getter returns null.
 */
package com.jalronor.android.model;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParsePlayItem extends PlayItem implements WebVideoUrlParserManager.IUrlParserManagerSource {
    /**
     * Never null, because each constructor creates it before anything else, even for null or empty
     * JSON.
     */
    private ArrayList<IParseSource> parseSources;

    public ParsePlayItem(String title, String pageUrl) {
        this.parseSources = new ArrayList<IParseSource>();
        this.title = title;
        this.parseSources.add(new UrlParserItem(title, pageUrl));
    }

    public ParsePlayItem(String title, String pageUrl, String siteName, String Url, int playerType, int stereoType) {
        this.parseSources = new ArrayList<IParseSource>();
        this.title = title;
        this.playerType = playerType;
        this.stereoType = stereoType;
        // Resolution is passed as 0 here, whereas the JSON constructor passes each entry's vd.
        this.parseSources.add(new UrlParserItem(title, pageUrl, siteName, Url, true,0));
    }

    public ParsePlayItem(JSONObject jsonObject) {
        this.parseSources = new ArrayList<IParseSource>();
        // A null or empty object leaves only the empty list, with title unset and the player
        // fields at their defaults.
        if(jsonObject == null || jsonObject.length() == 0) return;
        // An exception part way stops parsing; entries already added stay in their lists.
        try {
            if(jsonObject.has("title")) {
                this.title = jsonObject.getString("title");
            }
            // A missing playerType or stereoType reads as 0.
            this.playerType = JsonUtil.getJsonInt(jsonObject, "playerType",0);
            this.stereoType = JsonUtil.getJsonInt(jsonObject, "stereoType",0);
            if(jsonObject.has("media")){
                JSONArray jsonArray = jsonObject.getJSONArray("media");
                if(jsonArray != null && jsonArray.length() > 0){
                    int len = jsonArray.length();
                    for(int i=0;i<len;i++){
                        Object object = jsonArray.get(i);
                        if(object == null || !(object instanceof JSONObject)) continue;
                        // From here jsonObject names the current media entry; the top-level object
                        // is not read again.
                        jsonObject = (JSONObject)object;
                        String title = null;
                        if(jsonObject.has("title")) title = jsonObject.getString("title");
                        String pageUrl = null;
                        if(jsonObject.has("pageUrl")) pageUrl = jsonObject.getString("pageUrl");
                        String mediaUrl = null;
                        if(jsonObject.has("mediaUrl")) mediaUrl = jsonObject.getString("mediaUrl");
                        String siteName = null;
                        if(jsonObject.has("siteName")) siteName = jsonObject.getString("siteName");
                        // Only siteName and siteUrl go through checkNullString; title and pageUrl
                        // may stay null.
                        siteName = Utility.checkNullString(siteName);
                        String siteUrl = null;
                        if(jsonObject.has("siteUrl")) siteUrl = jsonObject.getString("siteUrl");
                        siteUrl = Utility.checkNullString(siteUrl);
                        int vd = 0;
                        if(jsonObject.has("vd")) vd = Utility.parseInt(jsonObject.get("vd"));
                        // The media url wins: an entry with both urls becomes only a direct
                        // source, and one with neither is dropped. For example,
                        // [{mediaUrl:a},{pageUrl:b}] yields one source and one parse source.
                        if (!Utility.stringIsEmpty(mediaUrl)) {
                             this.sources.add(new WebVideoSource(pageUrl, mediaUrl, siteName, siteUrl, 0,vd,0));
                        } else if (!Utility.stringIsEmpty(pageUrl)) {
                            this.parseSources.add(new UrlParserItem(title, pageUrl, siteName, siteUrl, true,vd));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * This item has no video, collection or episode id, so these getters return 0 and
     * getVideoTitle returns null.
     */
    @Override
    public int getWebVideoId() {
        return 0;
    }

    @Override
    public int getCollectionId() {
        return 0;
    }

    @Override
    public int getEpisodeId() {
        return 0;
    }

    @Override
    public int getEpisode() {
        return 0;
    }

    @Override
    public String getVideoTitle() {
        return null;
    }

    public ArrayList<IParseSource> getIParseSources() {
        return this.parseSources;
    }

    /**
     * Collects the distinct merged resolutions of WebVideoSource entries, skipping
     * VideoDefinition_None. Returns an empty list while Utility.getContext() is null.
     */
    public ArrayList<VideoDefinition> getVideoDefinitionArray() {
        ArrayList<VideoDefinition> videoDefinitions = new ArrayList<VideoDefinition>();
        synchronized (this.sources) {
            if(Utility.getContext() != null) {
                for (PlaySource source : this.sources) {
                    if(source instanceof WebVideoSource) {
                        WebVideoSource webVideoSource = (WebVideoSource)source;
                        VideoDefinition vd = webVideoSource.getParseResolution();
                        if(vd == VideoDefinition.VideoDefinition_None) continue;
                        vd = VideoDefinition.merge(vd);
                        if (!videoDefinitions.contains(vd)) {
                            videoDefinitions.add(vd);
                        }
                    }
                }
            }
        }
        // The comparator returns type2 - type1, so higher ordinals come first. For example,
        // ordinals 1, 3, 2 sort to 3, 2, 1.
        Collections.sort(videoDefinitions, new Comparator() {
            public int compare(Object bookmark1, Object bookmark2) {
                VideoDefinition vd1 = (VideoDefinition) bookmark1;
                VideoDefinition vd2 = (VideoDefinition) bookmark2;
                int type1 = vd1.ordinal();
                int type2 = vd2.ordinal();
                return type2 - type1;
            }
        });
        return videoDefinitions;
    }

    /**
     * Returns VideoDefinition_None when there is no current source or it is not a WebVideoSource.
     */
    public VideoDefinition getCurrentVideoDefinition(){
        PlaySource source = this.getCurrentSource();
        VideoDefinition videoDefinition = VideoDefinition.VideoDefinition_None;
        if(source != null && source instanceof WebVideoSource) {
            WebVideoSource webVideoSource = (WebVideoSource)source;
            videoDefinition = webVideoSource.getParseResolution();
        }
        return videoDefinition;
    }

    /**
     * Builds distinct, non-empty site names ordered by ascending WebVideoSourceOrder.getSiteIndex.
     * The list is built and sorted while holding the sources lock.
     */
    public ArrayList<String> getSiteNameArray(){
        synchronized (this.sources) {
            ArrayList<String> siteNames = new ArrayList<String>();
            for (PlaySource source : this.sources) {
                if(source instanceof WebVideoSource) {
                    WebVideoSource webVideoSource = (WebVideoSource) source;
                    String siteName = webVideoSource.getSiteName();
                    if (!Utility.stringIsEmpty(siteName) && !siteNames.contains(siteName)) {
                        siteNames.add(siteName);
                    }
                }
            }
            Collections.sort(siteNames, new Comparator() {
                public int compare(Object siteName1, Object siteName2) {
                    String sn1 = (String) siteName1;
                    String sn2 = (String) siteName2;
                    return WebVideoSourceOrder.getSiteIndex(sn1) - WebVideoSourceOrder.getSiteIndex(sn2);
                }
            });
            return siteNames;
        }
    }

    /**
     * Null when there is no current source or it is not a WebVideoSource.
     */
    public String getCurrentSiteName(){
        PlaySource source = this.getCurrentSource();
        String siteName = null;
        if(source != null && source instanceof WebVideoSource) {
            WebVideoSource webVideoSource = (WebVideoSource)source;
            siteName = webVideoSource.getSiteName();
        }
        return siteName;
    }

    /**
     * Only one strategy is tried, in this order: by resolution when useVideoDefinition is set and
     * vd > 0; else by site name when reassign is set and a name is given; else by validity when
     * useValid is set. If the chosen strategy finds nothing, getPlaySource is the fallback.
     */
    public void setSourceUrlWithSiteNameAndVd(String siteName, int vd, boolean useVideoDefinition, boolean reassign,boolean useValid) {
        int i = -1;
        synchronized (this.sources) {
            PlaySource source = null;
            if (useVideoDefinition && vd > 0) {
                source = WebVideoSourceOrder.getPlaySourceWithVD(this.sources, siteName, vd);
            } else if(reassign && !Utility.stringIsEmpty(siteName)) {
                source = WebVideoSourceOrder.getPlaySourceWithSiteName(this.sources, siteName, vd);
            } else if(useValid) {
                source = WebVideoSourceOrder.getPlaySourceWithValid(this.sources, siteName, vd);
            }
            if (source == null) {
                source = WebVideoSourceOrder.getPlaySource(this.sources, siteName, vd);
                if(source != null){
                    i = this.sources.indexOf(source);
                }
            } else {
                i = this.sources.indexOf(source);
            }

            // A source that is not found, or an empty list, falls back to index 0.
            if(i < 0) i =  0;
        }
        // setSourceIndex runs after the sources lock is released.
        this.setSourceIndex(i);
    }

    /**
     * Two items are equal only when this one has at least one parse source and both parseSources
     * lists are equal. Direct sources, title and player settings are not compared, so an item
     * without parse sources is not equal even to itself.
     */
    @Override
    public boolean equals(Object anObject) {
        if(anObject == null) return false;
        if(anObject instanceof ParsePlayItem) {
            ParsePlayItem otherPlayItem = (ParsePlayItem)anObject;
            ArrayList<IParseSource> iParseSources = otherPlayItem.getIParseSources();
            if(parseSources.size() > 0 && parseSources.equals(iParseSources)){
                return true;
            }
        }
        return false;
    }
}
