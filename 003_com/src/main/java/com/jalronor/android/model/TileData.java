/*
 * Turns one JSON tile description into a sized, positioned tile and renders bitmaps for its
 * background. The constructor checks the platform filter and converts the layout string into pixel
 * size and offset. It then reads colors, corner radii and style, strips the keys it consumed from
 * the passed JSON, and wraps the rest in a TransferData. Last, it picks an icon and a layout
 * resource. handleData reports a click before letting a plugin or the base class act on it, and
 * the static helpers draw gradient or clipped image bitmaps, reusing Paints, rects and finished
 * color bitmaps kept in a static synchronized map until clearCache empties it.
 */
package com.jalronor.android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.belnovio.android.util.BitmapScaler;
import com.belnovio.android.util.PlatformFilter;
import com.jalronor.android.DomainStats;
import com.jalronor.android.v2.R;
import com.jalronor.android.DimenUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TileData extends MData {
	
	public int id;
	/**
	 * Drawable resource chosen by setIconId; 0 means no built-in icon, and hasIcon then falls back
	 * to the icon string.
	 */
	public int iconId;
	public String layout;
	/**
	 * Pixel values after DimenUtil.scale; width or height ending at 0 or less marks the tile
	 * invalid.
	 */
	public int width;
	public int height;
	public int left;
	public int top;
	public String title;
	public String subTitle;
	/**
	 * Read from "bg"; colorOrientation is matched against GradientDrawable.Orientation ordinals,
	 * and a startColor of 0 means getBackgroundBitmap draws no color background.
	 */
	public int startColor;
	public int endColor;
	public int colorOrientation;
	public String image;
	public String icon;
	public int layoutId;
	/**
	 * Stays false unless the platform filter accepts the tile and the layout yields a positive
	 * size; an invalid tile keeps most defaults and gets no TransferData or layoutId.
	 */
	public boolean isValid = false;
	/**
	 * Always one of the TileStyle values 1 to 8 once the constructor finishes on a valid tile.
	 */
	public int style = TileStyle.Title_bottom.getValue();
	public int replace;

	/**
	 * Translucent white used for default backgrounds, and the translucent white one-pixel border
	 * drawn by the rendering helpers that do not take their own stroke.
	 */
	protected static int defaultOverlayColor = Color.argb(26, 255, 255, 255);
	protected static int strokeColor = Color.argb(51, 255, 255, 255);
	protected static float strokeWidth = 1;
	private static int defaultRadius = 0;
	/**
	 * Shared by every caller and baked into cache keys, so it must never be modified.
	 */
	private static float[] zeroRadii = {defaultRadius, defaultRadius, defaultRadius, defaultRadius};
	/**
	 * Per-tile corner radii in the order top-left, top-right, bottom-right, bottom-left, expanded
	 * pairwise for Path.addRoundRect; all zeros draws a plain rectangle.
	 */
	public float[] radii = {defaultRadius, defaultRadius, defaultRadius, defaultRadius};
	public String angle;
	public int angleColor;
	public int layerColor;
	public String gradientColor = "#00000000";
	/**
	 * True only when the layout gave pixel sizes; it switches the background rendering to rounded
	 * corners and style-based overlays.
	 */
	public boolean isNewVersionUI = false;

	/**
	 * The passed JSON is changed in place: consumed keys are removed and "value" is written, so
	 * callers must not rely on its earlier contents.
	 */
	public TileData(JSONObject json, int type) {
		JSONObject cd = JsonUtil.getJsonObject(json, "cd");
		isValid = PlatformFilter.isSupported(cd, "android");
		// Rejected tiles leave every other field at its default.
		if (!isValid) return;
		replace = JsonUtil.getJsonInt(cd, "replace", 0);
		
		id = JsonUtil.getJsonInt(json, "id", 0);
		title = JsonUtil.getJsonString(json, "title");
		subTitle = JsonUtil.getJsonString(json, "desc");

		// layout: 宽,高,左,上；前两项均大于10时为新版的像素值，否则为旧版的格子倍数
		layout = JsonUtil.getJsonString(json, "layout");
		// Both stay 0 for pixel layouts, which is how the later layout choice tells the two
		// formats apart.
		float widthMagic = 0;
		float heightMagic = 0;
		if (!Utility.stringIsEmpty(layout))
		{
			String[] layoutProperty = layout.split(",");
			// Any count other than four parts leaves width and height at 0, so the tile becomes
			// invalid below.
			if (layoutProperty.length == 4) {
				// For example "600,300,12,6" is taken as pixels, while "1.3,1,2.3,1.5" falls to
				// the cell branch.
				if (Utility.parseInt(layoutProperty[0]) > 10 && Utility.parseInt(layoutProperty[1]) > 10) {
					width = DimenUtil.scale(Utility.parseInt(layoutProperty[0]));
					height = DimenUtil.scale(Utility.parseInt(layoutProperty[1]));
					left = DimenUtil.scale(Utility.parseInt(layoutProperty[2]));
					top = DimenUtil.scale(Utility.parseInt(layoutProperty[3]));
					isNewVersionUI = true;
				} else {
					widthMagic = Utility.parseFloat(layoutProperty[0]);
					heightMagic = Utility.parseFloat(layoutProperty[1]);
					float leftMagic = Utility.parseFloat(layoutProperty[2]);
					float topMagic = Utility.parseFloat(layoutProperty[3]);
					// Only the listed multiples map to a size; for example width 1.3 gives 402
					// before scaling, and any other value gives 0 and invalidates the tile.
					width = DimenUtil.scale(widthMagic == 1 ? 300 : (widthMagic == 2 ? 606 : (widthMagic == 1.3f ? 402 : 0)));
					height = DimenUtil.scale(heightMagic == 1 ? 300 : (heightMagic == 2 ? 606 : (heightMagic == 0.5f ? 147 : (heightMagic == 0.3f ? 96 : 0))));
	
					// left值由 n1 个宽1.3的格子和 n2 个宽1的格子组成
					int l = (int)(leftMagic * 10 + 0.1);
					// Searches downward from one more than the largest count of 13-wide cells for
					// a split where the rest is a multiple of 10; for "2.3", l is 23, n1 starts at
					// 2 (x = -3, rejected) and then 1 leaves x = 10, so n2 is 1.
					int n1 = l / 13 + 1;
					int n2 = 0;
					while (n1 >= 0) {
						int x = l - n1 * 13;
						if (x % 10 == 0) {
							n2 = x / 10;
							break;
						} else {
							n1--;
						}
					}
					// No split found, as for "0.7" where n1 runs down to -1; the offset then falls
					// back to 0.
					if (n1 < 0) {
						n1 = 0;
						n2 = 0;
					}
					// Each cell adds 6 on top of its width; for n1 = 1 and n2 = 1 this is 300 +
					// 402 + 12 = 714 before scaling.
					left = DimenUtil.scale(n2 * 300 + n1 * 402 + (n1 + n2) * 6);
	
					// top值 = l1 * 1.0 + t1 * 0.5 + l2 * 0.3，求出各项个数后换算成像素
					int topInt = (int)(topMagic * 10 + 0.1);
					boolean found = false;
					int l1 = 0;
					int t1 = 0;
					int l2 = 0;
					// Tries i, j, k in loop order and keeps the first match of 10i + 5j + 3k; for
					// "1.5" (topInt 15) the first hit is i = 0, j = 3, k = 0, found before i = 1,
					// j = 1.
					for (int i=0; i<2; i++) {
						for (int j=0; j<4; j++) {
							for (int k=0; k<5; k++) {
								int k2 = (i*10 + j*5 + k*3);
								if(k2 == topInt) {
									l1 = i;
									t1 = j;
									l2 = k;
									found = true;
									break;
								}
							}
							if(found) break;
						}
						if(found) break;
					}
					// With that match the offset is 3 × 153 = 459 before scaling; no match leaves
					// all counts 0 and the offset 0.
					top = DimenUtil.scale(l1 * 306 + t1 * 153 + l2 * 102);
				}
			}
		}
		
		if (width <= 0 || height <= 0)
			isValid = false;
		else {
			String bgColor = JsonUtil.getJsonString(json, "bg");
			if (!Utility.stringIsEmpty(bgColor)) {
				// Format is start,end,orientation; Color.parseColor throws
				// IllegalArgumentException on an unreadable color, and nothing here catches it.
				String[] colors = bgColor.split(",");
				if (colors.length > 0)
					startColor = Color.parseColor(colors[0]);
				if (colors.length > 1)
					endColor = Color.parseColor(colors[1]);
				if (colors.length > 2)
					colorOrientation = Utility.parseInt(colors[2]);
			}
			image = JsonUtil.getJsonString(json, "image");
			icon = JsonUtil.getJsonString(json, "icon_local");
			style = JsonUtil.getJsonInt(json, "style", TileStyle.Title_bottom.getValue());
			// An out-of-range style falls back to Title_bottom, and a Title_bottom tile with no
			// title becomes NoTitle.
			if (!TileStyle.isValidValue(style)) style = TileStyle.Title_bottom.getValue();
			if (style == TileStyle.Title_bottom.getValue() && Utility.stringIsEmpty(title)) style = TileStyle.NoTitle.getValue();
			String radius = JsonUtil.getJsonString(json, "radii");
			if (!Utility.stringIsEmpty(radius)) {
				String[] radiuss = radius.split(",");
				// Any count other than four keeps the zero radii.
				if (radiuss.length == 4) {
					radii[0] = Utility.parseFloat(radiuss[0]);
					radii[1] = Utility.parseFloat(radiuss[1]);
					radii[2] = Utility.parseFloat(radiuss[2]);
					radii[3] = Utility.parseFloat(radiuss[3]);
				}
			}
			
			angle = JsonUtil.getJsonString(json, "angle");
			String colorStr = JsonUtil.getJsonString(json, "acolor");
			if (!Utility.stringIsEmpty(colorStr)) {
				angleColor = Color.parseColor(colorStr);
			}
			colorStr = JsonUtil.getJsonString(json, "lcolor");
			if (!Utility.stringIsEmpty(colorStr)) {
				layerColor = Color.parseColor(colorStr);
			}
			gradientColor = JsonUtil.getJsonString(json, "gcolor", "#00000000");

			// The keys this tile consumed are removed, so TransferData only sees the rest. "tag"
			// is copied to "value" and stays, as the extras of a click.
			json.remove("desc");
			json.remove("layout");
			json.remove("bg");
			json.remove("image");
			json.remove("icon_local");
			json.remove("cd");
			json.remove("radii");
			json.remove("acolor");
			json.remove("lcolor");
			json.remove("gcolor");
			// With org.json, putting a null value removes "value", so a tile without "tag" carries
			// no value.
			Object obj = JsonUtil.getObject(json, "tag");
			try {
				json.put("value", obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			transferData = new TransferData(json);
			// A negative type from the JSON is replaced by the type the caller supplied.
			if (transferData.type < 0) transferData.type = type;
			
			// Both multiples 0 here means a pixel layout, since a cell layout with 0 would already
			// have been invalid; the style alone picks the layout.
			if (widthMagic == 0 && heightMagic == 0){
				layoutId = getTileLayoutResId(style);
			}
			else{
				// Must run after transferData is built, because setIconId reads its type and
				// value; a 1×1 tile without a title gets no icon.
				if (widthMagic != 1 || heightMagic != 1 || !Utility.stringIsEmpty(title)) {
					setIconId();
				} else {
					iconId = 0;
				}
				// The value must equal the boxed Integer -98 or -99; a value of another type, such
				// as a String, never matches.
				if (widthMagic < heightMagic && transferData != null && transferData.type == TileDataType.User.ordinal()
						&& transferData.value != null && (transferData.value.equals(-98) || transferData.value.equals(-99))){
					layoutId = R.layout.tile_user_v;
				}
				else if (heightMagic == 0.5f){
					layoutId = hasIcon() ? R.layout.tile_small_icon_title : R.layout.tile_small_title;
				}
				else if (heightMagic == 0.3f){
					layoutId = hasIcon() ? R.layout.tile_mini_icon_title : R.layout.tile_mini_title;
				}
				else if (widthMagic == 1 && heightMagic == 1 && !Utility.stringIsEmpty(title) && hasImage()){
					layoutId = hasIcon() ? R.layout.tile_normal_icon_title : R.layout.tile_normal_title;
				}
				else if (hasIcon()){
					if (hasImage()){
						if (widthMagic < heightMagic){
							layoutId = R.layout.tile_icon_v;
						}
						else if (widthMagic > heightMagic){
							layoutId = R.layout.tile_icon_h;
						}
						else{
							layoutId = R.layout.tile_icon;
						}
					}
					else if (widthMagic > 1 && widthMagic == heightMagic){
						layoutId = R.layout.tile_icon_big;
					}
					else{
						layoutId = R.layout.tile_icon;
					}
				}
				else{
					layoutId = Utility.stringIsEmpty(title) ? R.layout.tile : R.layout.tile_title;
				}
			}
		}
	}
	
	/**
	 * True for a built-in drawable or a non-empty "icon_local" string.
	 */
	private boolean hasIcon() {
		return iconId != 0 || !Utility.stringIsEmpty(icon);
	}
	
	public boolean hasImage() {
		return !Utility.stringIsEmpty(image);
	}
	
	/**
	 * Keeps the video just viewed (id and title, the newest 20) in the preferences "search_data",
	 * for search suggestions.
	 */
	public static void insertSearchData(Context context, WebVideoInfo info) {
		android.content.SharedPreferences prefs = context.getSharedPreferences("search_data", Context.MODE_PRIVATE);
		// Rebuilt with the new entry first, then older entries with a different id, stopping at
		// 20.
		org.json.JSONArray recent = new org.json.JSONArray();
		try {
			org.json.JSONArray old = new org.json.JSONArray(prefs.getString("recent", "[]"));
			recent.put(new JSONObject().put("id", info.id).put("title", info.title));
			for (int i = 0; i < old.length() && recent.length() < 20; i++) {
				// Entries that are not JSON objects are dropped.
				JSONObject item = old.optJSONObject(i);
				if (item != null && item.optInt("id") != info.id) recent.put(item);
			}
		} catch (JSONException e) {
			// An unreadable stored list or failed put returns before any write, leaving the stored
			// list unchanged.
			return;
		}
		// commit writes synchronously on the calling thread.
		prefs.edit().putString("recent", recent.toString()).commit();
	}

	/**
	 * Maps each TileStyle to its own layout; an unknown style gets tile_3, the same as
	 * Title_bottom.
	 */
	public static int getTileLayoutResId(int style) {
		int resId = R.layout.tile_3;
		if (style == TileStyle.NoTitle.getValue()) {
			resId = R.layout.tile_1;
		} else if (style == TileStyle.Title_desc_center.getValue()) {
			resId = R.layout.tile_2;
		} else if (style == TileStyle.Title_bottom.getValue()) {
			resId = R.layout.tile_3;
		} else if (style == TileStyle.Title_desc_bottom.getValue()) {
			resId = R.layout.tile_4;
		} else if (style == TileStyle.Text.getValue()) {
			resId = R.layout.tile_5;
		} else if (style == TileStyle.Desc_bottom.getValue()) {
			resId = R.layout.tile_6;
		} else if (style == TileStyle.Title_bottom_desc_top.getValue()) {
			resId = R.layout.tile_7;
		} else if (style == TileStyle.Image.getValue()) {
			resId = R.layout.tile_8;
		}
		return resId;
	}
	
	public static enum TileStyle {
		NoTitle(1), Title_desc_center(2), Title_bottom(3), Title_desc_bottom(4), Text(5), Desc_bottom(6), Title_bottom_desc_top(7), Image(8);

		private int value;
		
		private TileStyle (int value) {
			this.value = value;
		}
		
		public final int getValue() {
			return this.value;
		}
		
		/**
		 * Accepts exactly the range 1 to 8 that the constants use, so adding a style requires
		 * widening this check.
		 */
		public static boolean isValidValue(int value) {
			if (value <= 0 || value > 8) return false;
			return true;
		}
	}
	
	/**
	 * Compared by ordinal against TransferData.type, so reordering or inserting constants changes
	 * which tiles match.
	 */
	public static enum TileDataType {
		Topic, WebVideoInfo, Episode, WebVideo, Live, User, Setting, LiveChannel, Star, MediaUrl, PageUrl, VideoUrl, LiveUrl, App, VodPlayList, Activity, Game, PlayEpisode, VodPlayListInfo, Metro, PlayItem, Finish
	}
	
	/**
	 * Global negative values are checked first regardless of type; the per-type tables follow, and
	 * an unmatched value leaves iconId unchanged.
	 */
	private void setIconId() {
		if (transferData == null || transferData.value == null) {
			iconId = 0;
			return;
		}
		
		// The value is parsed to an int whatever its stored type.
		int value = Utility.parseInt(transferData.value);
		switch (value) {
		case -83://用户播放列表
			iconId = R.drawable.icon_vodplaylist;
			return;
		case -84://本地应用
			iconId = R.drawable.icon_localapp;
			return;
		case -85://关于
			iconId = R.drawable.icon_about;
			return;
		case -86://自定义频道
			iconId = R.drawable.icon_zidingyipindao;
			return;
		case -87://直播设置
			iconId = R.drawable.icon_zhiboshezhi;
			return;
		case -89://推荐
			iconId = R.drawable.icon_recommend;
			return;
		case -90://我的频道
			iconId = R.drawable.icon_livefav;
			return;
		case -91://本地视频
			iconId = R.drawable.icon_local;
			return;
		case -93://搜索
			iconId = R.drawable.icon_search;
			return;
		case -94://设置
			iconId = R.drawable.icon_set;
			return;
		case -95://诊断
			iconId = R.drawable.icon_diagnosis;
			return;
		case -96:
			iconId = R.drawable.icon_tvlastwatch;
			return;
		case -97://推荐
			iconId = R.drawable.icon_recommend;
			return;
		case -98://收藏
			iconId = R.drawable.icon_collect;
			return;
		case -99://播放记录
			iconId = R.drawable.icon_playrecord;
			return;
		}
		
		if (transferData.type == TileDataType.WebVideo.ordinal()) {
			switch (value) {
			case 1:
                iconId = R.drawable.icon_movie;
				return;
			case 2:
                iconId = R.drawable.icon_tv;
				return;
			case 3:
                iconId = R.drawable.icon_anime;
				return;
			case 4:
                iconId = R.drawable.icon_variety;
				return;
			case 5://纪录片
                iconId = R.drawable.icon_documentary;
				return;
			case 6:
                iconId = R.drawable.icon_oumeiju;
				return;
			case 7:
                iconId = R.drawable.icon_tiyu;
				return;
			case 10:
                iconId = R.drawable.icon_xiqu;
				return;
			case 11://少儿
                iconId = R.drawable.icon_baby;
				return;
			}
		} else if (transferData.type == TileDataType.Topic.ordinal()) {
			switch (value) {
			case 48:
                iconId = R.drawable.icon_yingyongtuijian;
				return;
			case 52:
                iconId = R.drawable.icon_guanyu;
				return;
			}
		} else if (transferData.type == TileDataType.Live.ordinal()) {
			switch (value) {
			case 2:
                iconId = R.drawable.icon_news;
				return;
			case 3:
                iconId = R.drawable.icon_television;
				return;
			case 5://海外
                iconId = R.drawable.icon_haiwai;
				return;
			case 6://体育
                iconId = R.drawable.icon_contest;
				return;
			case 9://少儿
                iconId = R.drawable.icon_shaoer;
				return;
			}
		} else if (transferData.type == TileDataType.App.ordinal()) {
			switch (value) {
			case 1:
                iconId = R.drawable.icon_bendishipin;
				return;
			case 2:
                iconId = R.drawable.icon_cesu;
				return;
			case 3:
                iconId = R.drawable.icon_duanshipin;
				return;
			case 100:
                iconId = R.drawable.icon_gamecenter;
				return;
			}
		}
		else if (transferData.type == TileDataType.VodPlayList.ordinal()) {
			switch (value) {
			case 100:
                iconId = R.drawable.icon_vodplaylist;
				return;
			case 103:
				// An image-only tile with no title keeps no icon, so the picture is shown alone.
				if (hasImage() && Utility.stringIsEmpty(title)){
					return;
				}
                iconId = R.drawable.icon_musicplaylist;
				return;
			}
		}
		else if (transferData.type == TileDataType.Activity.ordinal()) {
			switch (value) {
			case 100:
                iconId = R.drawable.icon_gamecenter;
				return;
			}
		}
	}
	
	/**
	 * Returns false when there is no TransferData; otherwise a plugin that answers "true" stops
	 * the call before the base class runs.
	 */
	@Override
	public boolean handleData(Context context, String from) {
		boolean handled = false;
		
		if (transferData != null) {
			Object partner = transferData.getValue("partner");
			// The analytics event is named from the partner value plus "_Tile_Click", and is sent
			// only when that value is non-empty.
			if (partner != null && !Utility.stringIsEmpty(partner.toString()))
				AnalyticsHelper.onEvent(Utility.getContext(), partner.toString() + "_Tile_Click");
			// The stats label joins type and parsed value, for example "4_2" for a Live tile with
			// value 2.
			DomainStats.trackWithType("TileClicked", String.format("%d_%d", transferData.type, Utility.parseInt(transferData.value)));

			if (Utility.parseBoolean(DataPluginHelper.handleData(1, transferData.getOriginalData()), false))
				return true;
			
			// The base class receives the "tag" value as the click payload.
			handled = super.handleData(context, from, transferData.getValue("tag"));
			
		}
		
		return handled;
	}
	
	/**
	 * Height of the bottom gradient band in getGradientPaint, scaled once when the class loads.
	 */
	private static final int backgroundRadius = DimenUtil.scale(210); 
	
	/**
	 * Returns a translucent white bitmap of the tile size, served from the shared cache, except
	 * for new-layout Text tiles and a null tile, which get null.
	 */
	public static Bitmap getDefaultBackgroundBitmap(TileData tileData) {
		if (tileData != null && (!tileData.isNewVersionUI || tileData.style != TileStyle.Text.getValue()))
			return getColorBitmap(0, defaultOverlayColor, defaultOverlayColor, tileData.width, tileData.height);
		return null;
	}
	
	/**
	 * 1 is a flat dark overlay, 2 a bottom gradient, 3 leaves the image untouched, and 0 draws
	 * only the border.
	 */
	private static int getBackgroundMode(int tileStyle) {
		int backgroundMode = 0;
		if (tileStyle == TileStyle.Title_desc_center.getValue()) {
			backgroundMode = 1;
		} else if (tileStyle == TileStyle.Title_bottom.getValue() || tileStyle == TileStyle.Title_desc_bottom.getValue()) {
			backgroundMode = 2;
		} else if (tileStyle == TileStyle.Desc_bottom.getValue()) {
			backgroundMode = 3;
		}
		return backgroundMode;
	}
	
	/**
	 * Returns null for a null tile, or when there is no image and no new-layout start color.
	 */
	public static Bitmap getBackgroundBitmap(Bitmap src, TileData tileData) {
		Bitmap dest = null;
		if (tileData == null) return dest;
		if (src != null) {
			if (!tileData.isNewVersionUI) {
				// Cell layouts get square corners, and mode -1 draws no overlay, only the border.
				dest = drawRoundedImage(src, tileData.width, tileData.height, zeroRadii, -1, null);
			} else {
				int mode = getBackgroundMode(tileData.style);
				// Desc_bottom returns the source unchanged, unscaled and unrounded, so the result
				// may not match the tile size.
				if (mode == 3) {
					dest = src;
				} else
					dest = drawRoundedImage(src, tileData.width, tileData.height, tileData.radii, mode, tileData.gradientColor);
			}
		} else {
			if (tileData.isNewVersionUI && tileData.startColor != 0) {
				// Comes from the shared cache, so the caller must not recycle or draw into it, or
				// later tiles with the same colors, size and radii get a broken bitmap.
				dest = getColorBitmap(tileData.colorOrientation, tileData.startColor, tileData.endColor, tileData.width, tileData.height, tileData.radii, strokeColor, strokeWidth);
			}
		}
		return dest;
	}
	
	/**
	 * Holds Paints, RectFs, the transfer mode and finished color bitmaps, keyed by type prefix and
	 * parameters; entries are never evicted, only dropped together by clearCache.
	 */
	private static Map<String, Object> cache = new ArrayMap<String, Object>();
	private static void putCache(String key, Object value) {
		synchronized (cache) {
			cache.put(key, value);
		}
	}
	private static Object getCache(String key) {
		synchronized (cache) {
			return cache.get(key);
		}
	}
	public static void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}
	
	/**
	 * Cached per coordinate and color set; MIRROR repeats the ramp in reverse beyond the end
	 * point.
	 */
	private static Paint getLinearGradientPaint(int x0, int y0, int x1, int y1, int startColor, int endColor) {
		String key = String.format("paint_%d_%d_%d_%d_%d_%d", x0, y0, x1, y1, startColor, endColor);
		Paint paint = (Paint) getCache(key);
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(new LinearGradient(x0, y0, x1, y1,
					startColor, endColor, Shader.TileMode.MIRROR));
			putCache(key, paint);
		}
		return paint;
	}
	
	/**
	 * The "%f" width keeps these keys apart from the single-number keys of getSolidPaint.
	 */
	private static Paint getStrokePaint(int strokeColor, float width) {
		String key = String.format("paint_%d_%f", strokeColor, width);
		Paint paint = (Paint) getCache(key);
		if (paint == null) {
			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(strokeColor);
			paint.setStrokeWidth(width);
			paint.setAntiAlias(true);
			putCache(key, paint);
		}
		return paint;
	}
	
	private static Paint getSolidPaint(int color) {
		String key = String.format("paint_%d", color);
		Paint paint = (Paint) getCache(key);
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(color);
			putCache(key, paint);
		}
		return paint;
	}
	
	/**
	 * Builds a vertical ramp that is transparent down to backgroundRadius above the bottom, then
	 * grows to alpha 204 at the bottom.
	 */
	private static Paint getGradientPaint(int height, String gradientColor) {
		String key = String.format("gradientpaint_%d_%s", height, gradientColor);
		Paint paint = (Paint) getCache(key);
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			int[] colors = new int[]{Color.argb(0, 0, 0 ,0), Color.argb(0, 0, 0 ,0), Color.argb(204, 0, 0 ,0)};
			float[] positions = new float[]{0f, 0f, 1f};
			// For example height 600 with a radius of 210 gives a middle stop at 390 / 600 = 0.65;
			// when the height is no larger than the radius the middle stop stays 0 and the ramp
			// spans the whole height.
			if (height > backgroundRadius) {
				positions[1] = (float)(height - backgroundRadius)/height;
			}
			String gColor = "";
			// Accepts "#RRGGBB" or "#AARRGGBB" and keeps only the RGB part; any other format
			// leaves the black ramp.
			if (!Utility.stringIsEmpty(gradientColor) && gradientColor.charAt(0) == '#') {
				if (gradientColor.length() == 7) {
					gColor = gradientColor.substring(1);
				} else if (gradientColor.length() == 9) {
					gColor = gradientColor.substring(3);
				}
			}
			if (!TextUtils.isEmpty(gColor)) {
				// The same RGB is used with alpha 00 and cc, so the input alpha never matters; the
				// default "#00000000" gives the black ramp.
				colors[1] = Color.parseColor("#00" + gColor);
				colors[2] = Color.parseColor("#cc" + gColor);
			}
			paint.setShader(new LinearGradient(0, 0, 0, height, 
					colors, positions, Shader.TileMode.MIRROR));
		}
		return paint;
	}

	/**
	 * The returned RectF is shared through the cache and must not be changed by callers.
	 */
	private static RectF getRectF(float left, float top, float right, float bottom) {
		String key = String.format("rectf_%f_%f_%f_%f", left, top, right, bottom);
		RectF rectf = (RectF) getCache(key);
		if (rectf == null) {
			rectf = new RectF(left, top, right, bottom);
			putCache(key, rectf);
		}
		return rectf;
	}
	
	/**
	 * SRC_IN keeps the drawn bitmap only where the path was already painted, which clips the image
	 * to the path's shape.
	 */
	private static PorterDuffXfermode getXfermode() {
		PorterDuffXfermode porterduffXfermode = (PorterDuffXfermode) getCache("porterduffXfermode");
		if (porterduffXfermode == null) {
			porterduffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
			putCache("porterduffXfermode", porterduffXfermode);
		}
		return porterduffXfermode;
	}
	
	/**
	 * Uses square corners and the class border.
	 */
	public static Bitmap getColorBitmap(int colorOrientation, int startColor, int endColor, int width, int height) {
		return getColorBitmap(colorOrientation, startColor, endColor, width, height, zeroRadii, strokeColor, strokeWidth);
	}
	
	/**
	 * A null result after an OutOfMemoryError is stored, but the lookup treats null as a miss, so
	 * the next call builds it again.
	 */
	public static Bitmap getColorBitmap(int colorOrientation, int startColor, int endColor, 
			int width, int height, float[] radii, int strokeColor, float strokeWidth) {
		String key = String.format("color_%d_%d_%d_%d_%d_%f_%f_%f_%f_%d_%f", colorOrientation, startColor, endColor,
				width, height, radii[0], radii[1], radii[2], radii[3], strokeColor, strokeWidth);
		Bitmap bitmap = (Bitmap) getCache(key);
		if (bitmap == null) {
			bitmap = createGradientBitmap(colorOrientation, startColor, endColor, width, height, radii, strokeColor, strokeWidth);
			putCache(key, bitmap);
		}
		return bitmap;
	}
	
	/**
	 * Chooses gradient start and end points from the orientation ordinal, fills the rect or
	 * rounded rect, then draws a border inset by the stroke width when strokeColor is not 0.
	 */
	private static Bitmap createGradientBitmap(int colorOrientation, int startColor, int endColor, int width, int height, float[] radii, int strokeColor, float strokeWidth) {
		Bitmap colorBackgroundBitmap = null;
		try {
			long start = System.currentTimeMillis();
			int x0 = 0, y0 = 0, x1 = 0, y1 = 0;
			// TOP_BOTTOM keeps x at 0 and runs y from 0 to the height; TR_BL runs from (width, 0)
			// to (0, height).
			if (colorOrientation == GradientDrawable.Orientation.TOP_BOTTOM.ordinal()) {
				y0 = 0;
				y1 = height;
			} else if (colorOrientation == GradientDrawable.Orientation.TR_BL.ordinal()) {
				x0 = width;
				y1 = height;
			} else if (colorOrientation == GradientDrawable.Orientation.RIGHT_LEFT.ordinal()) {
				x0 = width;
			} else if (colorOrientation == GradientDrawable.Orientation.BR_TL.ordinal()) {
				x0 = width;
				y0 = height;
			} else if (colorOrientation == GradientDrawable.Orientation.BOTTOM_TOP.ordinal()) {
				y0 = height;
			} else if (colorOrientation == GradientDrawable.Orientation.BL_TR.ordinal()) {
				y0 = height;
				x1 = width;
			} else if (colorOrientation == GradientDrawable.Orientation.LEFT_RIGHT.ordinal()) {
				x1 = width;
			} else if (colorOrientation == GradientDrawable.Orientation.TL_BR.ordinal()) {
				y1 = height;
				x1 = width;
			} else {
				// Unknown ordinals fall back to top-to-bottom.
				y1 = height;
			}
			colorBackgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(colorBackgroundBitmap);
			Paint paint = getLinearGradientPaint(x0, y0, x1, y1, startColor, endColor);
			RectF rect = getRectF(0, 0, width, height);
			Path path = new Path();
			// Each corner radius is used for both its x and y values.
			float[] realRadii = new float[]{radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]};
			if (radii[0] == 0 && radii[1] == 0 && radii[2] == 0 && radii[3] == 0) {
				path.addRect(rect, Path.Direction.CW);
			}
			else {
				path.addRoundRect(rect, realRadii, Path.Direction.CW);
			}
			canvas.drawPath(path, paint);
			if (strokeColor != 0) {
				paint = getStrokePaint(strokeColor, strokeWidth);
				rect = getRectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
				path.reset();
				if (radii[0] == 0 && radii[1] == 0 && radii[2] == 0 && radii[3] == 0) {
					path.addRect(rect, Path.Direction.CW);
				}
				else {
					path.addRoundRect(rect, realRadii, Path.Direction.CW);
				}
				canvas.drawPath(path, paint);
			}
			// An OutOfMemoryError is swallowed; if allocation failed the result is null.
			Utility.LogD("my", "genColor duration=" + (System.currentTimeMillis() - start));
		} catch (OutOfMemoryError e) {
		}
		return colorBackgroundBitmap;
	}
	
	/**
	 * Scales the source to the target size, draws the path as a mask, paints the image over it
	 * with SRC_IN, adds the overlay chosen by mode, then the class border.
	 */
	private static Bitmap drawRoundedImage(Bitmap src, int width, int height, float[] radii, int mode, String gradientColor) {
		Bitmap dest = null;
		Path path = new Path();
		float[] realRadii = new float[]{radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]};
		try {
			long start = System.currentTimeMillis();
			if (src == null) return dest;
			Bitmap scaledBitmap = null;
			// BitmapScaler may return null, in which case the result stays null.
			if ((src.getWidth() != width) || (src.getHeight() != height))
				scaledBitmap = BitmapScaler.scale(src, width, height);
			else
				scaledBitmap = src;
			if (scaledBitmap != null) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(dest);
				RectF rect = getRectF(0, 0, width, height);
				canvas.drawARGB(0, 0, 0, 0);
				path.reset();
				if (radii[0] == 0 && radii[1] == 0 && radii[2] == 0 && radii[3] == 0) {
					path.addRect(rect, Path.Direction.CW);
				}
				else {
					path.addRoundRect(rect, realRadii, Path.Direction.CW);
				}
				canvas.drawPath(path, paint);
				// The mask must be drawn before the transfer mode is set; otherwise there is
				// nothing for SRC_IN to keep.
				paint.setXfermode(getXfermode());
				canvas.drawBitmap(scaledBitmap, 0, 0, paint);
				if (mode == 1) {
					canvas.drawPath(path, getSolidPaint(Color.argb(77, 0, 0, 0)));
				} else if (mode == 2) {
					canvas.drawPath(path, getGradientPaint(height, gradientColor));
				}
				// Always uses the class-wide stroke color and width, since this method takes none
				// of its own.
				paint = getStrokePaint(strokeColor, strokeWidth);
				rect = getRectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
				path.reset();
				if (radii[0] == 0 && radii[1] == 0 && radii[2] == 0 && radii[3] == 0) {
					path.addRect(rect, Path.Direction.CW);
				}
				else {
					path.addRoundRect(rect, realRadii, Path.Direction.CW);
				}
				canvas.drawPath(path, paint);
			}
			// Only the temporary scaled copy is recycled; the caller's source is never recycled
			// here.
			if (scaledBitmap != src && scaledBitmap != null)
				scaledBitmap.recycle();
			Utility.LogD("my", "genImage duration=" + (System.currentTimeMillis() - start));
		} catch (OutOfMemoryError e) {
		}
		return dest;
	}
	
	/**
	 * Null-checked public entry to drawRoundedImage.
	 */
	public static Bitmap getBackground(Bitmap src, int width, int height, float[] radii, int mode, String gradientColor) {
		Bitmap dest = null;
		if (src == null) return dest;
		dest = drawRoundedImage(src, width, height, radii, mode, gradientColor);
		return dest;
	}
	
	/**
	 * Like drawRoundedImage but with square corners and a caller-chosen border; strokeColor 0
	 * paints a transparent border, leaving the edge unchanged.
	 */
	public static Bitmap getImage(Bitmap src, int width, int height, int mode, String gradientColor, int strokeColor, float strokeWidth) {
		Bitmap dest = null;
		Path path = new Path();
		try {
			long start = System.currentTimeMillis();
			if (src == null) return dest;
			Bitmap scaledBitmap = null;
			if ((src.getWidth() != width) || (src.getHeight() != height)) 
				scaledBitmap = BitmapScaler.scale(src, width, height);
			else
				scaledBitmap = src;
			if (scaledBitmap != null) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(dest);
				RectF rect = getRectF(0, 0, width, height);
				canvas.drawARGB(0, 0, 0, 0);
				path.reset();
				path.addRect(rect, Path.Direction.CW);
				canvas.drawPath(path, paint);
				paint.setXfermode(getXfermode());
				canvas.drawBitmap(scaledBitmap, 0, 0, paint);
				if (mode == 1) {
					canvas.drawPath(path, getSolidPaint(Color.argb(77, 0, 0, 0)));
				} else if (mode == 2) {
					canvas.drawPath(path, getGradientPaint(height, gradientColor));
				}
				paint = getStrokePaint(strokeColor, strokeWidth);
				rect = getRectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
				path.reset();
				path.addRect(rect, Path.Direction.CW);
				canvas.drawPath(path, paint);
			}
			if (scaledBitmap != src && scaledBitmap != null)
				scaledBitmap.recycle();
			Utility.LogD("my", "genImage duration=" + (System.currentTimeMillis() - start));
		} catch (OutOfMemoryError e) {
		}
		return dest;
	}
}
