/*
 * Image ad resource. The image URL is read from "image", falling back to "url". prepare downloads
 * it into the ad cache and sets localPath, and the resource counts as ready only once that file
 * exists.
 */
package com.belnovio.android.ad.action;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public final class AdImageResource extends AdResource {
	public String imageUrl;
	public String localPath;

	public AdImageResource(JSONObject jsonObject) {
		super(jsonObject);
		this.imageUrl = JsonUtil.getJsonString(jsonObject, "image");
		if (Utility.stringIsEmpty(this.imageUrl)) {
			this.imageUrl = JsonUtil.getJsonString(jsonObject, "url");
		}
		this.localPath = JsonUtil.getJsonString(jsonObject, "local");
	}

	public AdImageResource() {
	}

	@Override
	public void prepare() {
		// Overwrites any "local" path read from JSON. After a failed download or with an empty
		// URL, localPath becomes null.
		this.localPath = AdResourceHelper.downloadImage(this.imageUrl);
	}

	@Override
	public boolean isReady() {
		return Utility.isFileExists(this.localPath);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (!(o instanceof AdImageResource)) return false;
		// Equality needs a non-empty imageUrl and log on this side; after that, imageUrl, log and
		// duration must all match.
		if (Utility.stringIsEmpty(imageUrl) || Utility.stringIsEmpty(log)) return false;
		return imageUrl.equals(((AdImageResource)o).imageUrl) && log.equals(((AdImageResource)o).log) && this.duration == ((AdImageResource)o).duration;
	}
}
