/*
 * Models a live TV channel as a play item. It parses id, title, province, category list, candidate
 * stream sources and ad text from JSON, then orders sources and picks one for playback. Sources
 * parsed from JSON are held in channelSources. Under a lock on the inherited playSources list,
 * setSources fills that list from supplied or parsed sources, carries experience scores over by
 * sourceId, sorts by the configured priority mode and picks sourceIndex and videoPath. Category
 * checks, decode-type choice and map export build on the category list and the selected source.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.PlatformFilter;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveChannel extends PlayItem {
	public String channelId = "";
	public int cid;
	/**
	 * The first entry is the primary category. cid starts there and resetCategory restores it.
	 */
	protected ArrayList<Integer> categoryIds = new ArrayList<Integer>();
	public String province;
	public int num;
	public String ad_subtitle;
	public String ad_bottom;
	public String ad_num;
    protected final ArrayList<LiveChannelSource> channelSources = new ArrayList<LiveChannelSource>();
    /**
     * Set to the current time by resetSourceKey.
     */
    public long sourceKey = 0;
    public String partner;
	
	public LiveChannel(){
		
	}
	
	public LiveChannel(JSONObject obj) {
		// A channel failing the current-platform check under "cd" keeps its default fields but is
		// still typed Http/Live below.
		if (obj != null && PlatformFilter.matchesCurrentPlatform(JsonUtil.getJsonObject(obj, "cd"))) {
			try {
				// A missing channelId makes get throw; the catch below swallows it, leaving the
				// remaining fields unparsed.
				channelId = String.valueOf(obj.get("channelId"));
				if(obj.has("title"))
					title = obj.getString("title");
				if(obj.has("province"))
					province = obj.getString("province");
				if(obj.has("category")) {
					String[] cids = obj.getString("category").split(",");
					for(String c : cids)
					{
						// Tokens that parse to 0 are skipped, so cid stays 0 when no token yields
						// a nonzero id.
						int cid = Utility.parseInt(c);
						if(cid != 0)
							categoryIds.add(cid);
					}
				}
				if(categoryIds.size() > 0)
					cid = categoryIds.get(0);
                if(obj.has("list")) {
                    JSONArray listArr = obj.getJSONArray("list");
                    if(listArr != null) {
                    	JSONObject sourceObj;
                    	int count = listArr.length();
                    	for(int i=0; i<count; i++) {
	                    	sourceObj = listArr.getJSONObject(i);
		                    if(sourceObj != null) {
		                        if(sourceObj.has("url")) {
		                            LiveChannelSource newSrc = new LiveChannelSource(sourceObj, channelId);
		                            if(newSrc.isValid())
		                            {
		                            	// Records the position in the JSON list, counting skipped
		                            	// entries; placeSources later orders the back group by it.
		                            	newSrc.originalIndex = i;
			                            channelSources.add(newSrc);
		                            }
		                        }
		                    }
                    	}
                        sortLiveChannelSources(AppConfig.getConfigInt("config_live_playpriority", 0));
                    }   
                }
                
                if(obj.has("num"))
                	num = Utility.parseInt(obj.get("num"));
                
                if(obj.has("ad"))
                {
                	JSONObject ad = obj.getJSONObject("ad");
                	if(ad.has("ad_subtitle"))
                		ad_subtitle = ad.getString("ad_subtitle");
                	if(ad.has("ad_bottom"))
                		ad_bottom = ad.getString("ad_bottom");
                	if(ad.has("ad_num"))
                		ad_num = ad.getString("ad_num");
                }
                
                this.partner = JsonUtil.getJsonString(obj, "partner");
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		this.playItemType = PlayItemType.Http;
		this.playItemSubType = PlayItemSubType.Live;
	}
	
	public void resetCategory() {
		if(categoryIds.size() > 0)
			cid = categoryIds.get(0);
	}
	
    public boolean isInAllCategory() {
        // True when cid still equals the first parsed category; false when the channel has no
        // categories.
        return categoryIds.size() > 0 && categoryIds.get(0).equals(cid);
    }
    public boolean isInCateogry(int cid){
    	boolean result=false;
    	if(cid == -91){ // local province
    		result = !Utility.stringIsEmpty(this.province) && this.province.equalsIgnoreCase(AppConfig.getCurrentProvince());
    	}else if(cid == -90){ // favorites
    		result = LiveChannelManager.getInstance().isFavorited(this.channelId);
    	}else if(cid == -88){ // custom channels
    		// This pseudo-category matches on the channel's current cid, not on its category list.
    		result = this.cid == -88;
    	}else{
    		result = (null != this.categoryIds &&  this.categoryIds.contains(cid));
    	}
    	return result;
    }

	@Override
	public int getDecodeType() {
		// Resolution order: the item's playDecodeType if it is not -1; else the current source's
		// own type if not -1; else config "config_playlive_decode" defaulting to the app default.
		// If that still yields -1, the app default is used.
		int decodeType = playDecodeType;
		if (playDecodeType == -1) {
			PlaySource channelSrc = getCurrentSource();
			if (channelSrc != null) {
				decodeType = channelSrc.getDecodeType();//对频道设置大于频道源的设置
				if (decodeType != -1)
					return decodeType;
			}
			decodeType = AppConfig.getConfigInt("config_playlive_decode", AppConfig.getDefaultDecodeType());
		}
		if (decodeType == -1) {
			decodeType = AppConfig.getDefaultDecodeType();			
		}
		return decodeType;
	}

    public String getCurrentSourceId() {
    	// Assumes the current source is a LiveChannelSource; any other PlaySource subtype would
    	// throw ClassCastException here.
    	LiveChannelSource channelSrc = (LiveChannelSource)getCurrentSource();
        return channelSrc == null ? "" : channelSrc.sourceId;
    }
	
    @Override
	public boolean equals(Object obj) {
		// Equality rests on channelId alone.
		if (obj != null && obj instanceof LiveChannel)
			return ((LiveChannel)obj).channelId.equals(this.channelId);
		else
			return false;
    }
	
	public void resetSourceKey() {
		this.sourceKey = System.currentTimeMillis();
	}
	
	public void setSources(ArrayList<PlaySource> sources){
		this.setSources(sources, false, false);
	}
	
	public void setSources(ArrayList<PlaySource> sources, boolean keepPlaySource, boolean mustWrite) {
		// Locks playSources so concurrent callers never see a half-replaced or half-sorted list.
		synchronized (playSources) {	
	        boolean update = false;
	        // With supplied sources, each LiveChannelSource takes the mExperence of the old source
	        // with the same sourceId before the list is replaced. Without them, the parsed
	        // channelSources are used only if playSources is empty; otherwise nothing changes.
	        if (sources != null && sources.size() >0) {  
	            for (PlaySource s : sources) {
	               if (s instanceof LiveChannelSource) {
	                    String sourceId = ((LiveChannelSource)s).sourceId;
	                	PlaySource historySource = null;
	                    if (this.playSources != null && !Utility.stringIsEmpty(sourceId)) {
	                    	for (PlaySource old : this.playSources) {
	                    		if (old instanceof LiveChannelSource && sourceId.equals(((LiveChannelSource)old).sourceId)) {
	                    			historySource = old;
	                    			break;
	                    		}
	                    	}
	                	}
	                    if (historySource != null)// 更新之前的线路状态
	                        s.mExperence = historySource.mExperence;
	                }
	            }
	            playSources.clear();
	            update = true;
	            playSources.addAll(sources);
	        }
	        else if (playSources.size() == 0) {
	            update = true;
	            playSources.addAll(channelSources);
	        }
	        if (update && !playSources.isEmpty()) {
	        	sortLiveChannelSources(AppConfig.getConfigInt("config_live_playpriority", 0));
	            // keepPlaySource keeps the current index only while it is in range for the new
	            // list. Otherwise the index is reset and, with mustWrite, the previous videoPath
	            // is passed to setSourceUrl.
	            if(keepPlaySource && this.sourceIndex >= 0 && this.sourceIndex< this.playSources.size())
	            { 
	            } else {
	            	this.sourceIndex = -1;
		            if (this.videoPath != null && mustWrite)
		            	setSourceUrl(this.videoPath);
	            }
	            
	            // Picks the first source whose experience score exceeds 10, else index 0. For
	            // example, scores [5, 12, 30] select index 1, and [3, 4] select index 0.
	            if(this.sourceIndex < 0) {
		            for (int index = 0; index < this.playSources.size(); index ++) {
		            	if (this.playSources.get(index).mExperence.getScore() > 10L) {
		            		this.sourceIndex = index;
		                    break;
		            	}
		            }
	            }
	            
				if(this.sourceIndex < 0) {
					this.sourceIndex = 0;
				}
				
				// videoPath always follows the chosen source after an update.
				this.videoPath = this.playSources.get(sourceIndex).url;
	        }
		}
    }
	
	/**
	 * Mode 1 sorts by ascending priority. Modes 0 and 2 split sources into a front group with
	 * priority from 0 to a threshold and a back group for the rest. The threshold comes from
	 * config_live_playpriority_close (default 2) in mode 0 and config_live_playpriority_vd
	 * (default 10) in mode 2. Other modes leave the order unchanged. With threshold 2, priorities
	 * [5, 1, 2, -1] give front [1, 2] and back [5, -1].
	 */
	public void sortLiveChannelSources(int priorityMode){
        if (this.playSources != null && this.playSources.size() > 1){
            if (priorityMode == 1){
            	Collections.sort(this.playSources, new Comparator(){
            		@Override
            		public int compare(Object arg0, Object arg1) {
            			PlaySource a = (PlaySource) arg0;
            			PlaySource b = (PlaySource) arg1;
            			if(a !=null && b !=null && a instanceof LiveChannelSource && b instanceof LiveChannelSource)
            			{		
	         	            // 如果相等啥都不说,优先最低的
	         	            if(((LiveChannelSource)a).priority < ((LiveChannelSource)b).priority)
	         	                return -1;
	         	            if(((LiveChannelSource)a).priority > ((LiveChannelSource)b).priority)
	         	                return 1;
	         	            return 0;
            			}
            			return -1;
         	        }
            	});
            }else if (priorityMode == 0 || priorityMode == 2){
                ArrayList<PlaySource> toSortFront = null;
                ArrayList<PlaySource> toSortBack = null;
                int thresholdPriority = 2;
                if (priorityMode == 0){
                    thresholdPriority = AppConfig.getConfigInt("config_live_playpriority_close", 2);
                }
                else
                    thresholdPriority = AppConfig.getConfigInt("config_live_playpriority_vd", 10);

            	LiveChannelSource src;
                for (PlaySource ps: this.playSources){
                		if (ps != null && ps instanceof LiveChannelSource)
                		{
	                		src = (LiveChannelSource)ps;
	                        if (src.priority >= 0 && src.priority <= thresholdPriority)
	                        {
	                            if (toSortFront == null)
	                                toSortFront = new ArrayList<PlaySource>();
	                            toSortFront.add(src);
	                        }
	                        else 
	                        {
	                            if (toSortBack == null)
	                                toSortBack = new ArrayList<PlaySource>();
	                            toSortBack.add(src);
	                        }
                		}
                }

                // The front group is written from slot 0 and the back group right after it; a null
                // group leaves the start position unchanged.
                int start = this.placeSources(0, toSortFront, true);
                this.placeSources(start, toSortBack, false);
            }
        }
	}
	
	/**
	 * Sorts the given group, writes it into playSources over the slots starting at start, and
	 * returns start plus the group size. The front group is sorted by vd descending, then priority
	 * ascending; the back group keeps its original JSON order.
	 */
	private int placeSources(int start, ArrayList<PlaySource> sources, boolean sortByVd){
		if (sources != null && this.playSources != null)
		{
			if(sources.size() > 1)
			{
				if(sortByVd)
				{
					Collections.sort(sources, new Comparator(){
	             		@Override
	             		public int compare(Object arg0, Object arg1) {
	             			PlaySource a = (PlaySource) arg0;
	             			PlaySource b = (PlaySource) arg1;
		         	        // For example, vd 5 sorts before vd 3, and two sources with vd 3 and
		         	        // priorities 2 and 5 keep the priority-2 source first.
		         	        if(a.vd > b.vd)
		         	            return -1;
		         	        if(a.vd < b.vd)
		         	            return 1;
		         	        if(((LiveChannelSource)a).priority < ((LiveChannelSource)b).priority)
		         	            return -1;
		         	        if(((LiveChannelSource)a).priority > ((LiveChannelSource)b).priority)
		         	            return 1;
		         	        return 0;
	             		}
	             	});
				}else
				{
					Collections.sort(sources, new Comparator(){
	             		@Override
	             		public int compare(Object arg0, Object arg1) {
	             			PlaySource a = (PlaySource) arg0;
	             			PlaySource b = (PlaySource) arg1;
	             			if(a !=null && b !=null && a instanceof LiveChannelSource && b instanceof LiveChannelSource)
	             			{		
		         	            // 如果相等啥都不说,优先最低的
		         	            if(((LiveChannelSource)a).originalIndex < ((LiveChannelSource)b).originalIndex)
		         	                return -1;
		         	            if(((LiveChannelSource)a).originalIndex > ((LiveChannelSource)b).originalIndex)
		         	                return 1;
		         	            return 0;
	             			}
	             			return -1;
	             		}
	             	});
				}
			}
			int count = sources.size();
			for(int i=0; i<count; i++){
				this.playSources.set(start + i, sources.get(i));
			}
			start = start + count;
		}
		return start;
	}
	
	public boolean isCustomChannel() {
		// Uses the same -88 marker that isInCateogry treats as custom channels.
		return this.cid == -88;
	}

	@Override
	public Map<String, Object> toMap() {
		// Adds the channel id and the selected source id, which is an empty string when no source
		// is selected.
		Map<String, Object> item = super.toMap();
		item.put("channelId", this.channelId);
		item.put("sourceId", this.getCurrentSourceId());
		return item;
	}
}
