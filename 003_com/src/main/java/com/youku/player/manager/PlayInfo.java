/*
 * Holds everything the player needs to start one playback: a status code and error text, a title,
 * timing fields, a Bundle of metadata under the KEY_ constants, and a list of candidate stream
 * URLs. Static factories build it from a plain URL, a live-stream response or a UPS video
 * response. For UPS and live responses, URLs are collected one by one through addUrl or
 * addUrlWithTitle and then sorted once by finishUrls. Some entries are plain URLs. Others are
 * paths to small playlist text files that writeP2pFile or writeLiveFile write into the app cache
 * directory. fromVideoInfo also sets the static Track.vid as a side effect.
 */
package com.youku.player.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.MD5Utils;
import com.youku.player.base.utils.P2PAcceleraterUtils;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.QualityConvertUtil;
import com.youku.player.entity.LiveInfo;
import com.youku.player.entity.SidData;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.vv.Track;
import com.youku.upsplayer.module.Attachment;
import com.youku.upsplayer.module.ItemVideo;
import com.youku.upsplayer.module.Segs;
import com.youku.upsplayer.module.Stream;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class PlayInfo {

	public static final String TAG = "PlayInfo";
	public String title = null;
	/**
	 * Starts at 200 so isOk is true unless a factory copies an error code from the response into
	 * this field.
	 */
	public int statusCode = 200;
	public String errorMessage;
	public int retryCount;

	public SidData sidData;
	public ItemVideo nextVideo;
	public Attachment[] attachments;
	public int position = 0;
	public int offset = 0;
	public int mode = 0;
	public int skipHeaderTime = 0;
	public int skipTailTime = 0;
	public int preAdStartTime = 0;
	public boolean ready;

	/**
	 * Keys for the extras Bundle. The setters below and the factories write them, and
	 * getBoolean/getInt/getString read them back with defaults.
	 */
	public static final String KEY_QUALITY = "quality";
	public static final String KEY_NEXT = "next";
	public static final String KEY_VIP_PROMPT_REASON = "video_vip_promt_reason";
	public static final String KEY_VIP_PROMPT_LINK = "video_vip_promt_link";
	public static final String KEY_IMG_HD = "video_img_hd";
	public static final String KEY_FRONT_ADVERT_TIME = "front_advert_time";
	public static final String KEY_USER_ID = "video_user_id";
	public static final String KEY_SERVER_DURATION = "server_duration";
	public static final String KEY_CATECODE = "catecode";
	public static final String KEY_CHANNELED = "channeled";
	public static final String KEY_VID = "vid";
	public static final String KEY_URI = "uri";
	public static final String KEY_SHOW_ID = "showid";
	public static final String KEY_CID = "cid";
	public static final String KEY_CATS = "cats";
	public static final String KEY_PAID = "paid";
	public static final String KEY_PAY_TYPE = "pay_type";
	public static final String KEY_TRY_TYPE = "try_type";
	public static final String KEY_AD_PREVIEW_ID = "ad_previewId";
	public static final String KEY_FROM_RECORD = "from_record";
	public static final String KEY_VIDEO_SOURCE_TYPE = "video_source_type";
	public static final String KEY_TOTAL_SECOND = "video_videoinfo_total_second";
	public static final String KEY_IS_VR = "video_is_vr";
	public static final String KEY_IS_VIP = "is_vip";
	public static final String KEY_PK_ODSHOW = "pk_odshow";
	public static final String KEY_LIVE_BACKUP_VIDEO_ID = "live_backup_video_id";
	public static final String KEY_TITLE = "video_title";
	public static final String KEY_SHOW_VTHUMB_URL = "video_show_vthumburl";

	/**
	 * Set only on the success path of fromVideoInfo, from VideoInfoUPS.getAdvertPath. They stay
	 * null for URL, live and error results.
	 */
	public String flvAdvertPath;
	public String m3u8AdvertPath;

	public boolean isOk() {
		return statusCode == 200;
	}

	/**
	 * Created lazily by addUrl/addUrlWithTitle and set back to null by clearUrls, so callers must
	 * treat null and empty alike, as hasNoUrls does.
	 */
	public StreamResultList urls;

	public boolean hasNoUrls() {
		return (urls == null || urls.isEmpty());
	}

	/**
	 * Returns false both when extras was never created and when the key was never stored.
	 */
	public boolean hasNext() {
		return getBoolean(KEY_NEXT);
	}

	public void setNext(boolean next) {
		LG.d(TAG, "exist:" + next);
		putBoolean(KEY_NEXT, next);
	}

	public void setFrontAdvertTime(int time) {
		LG.d(TAG, "time:" + time);
		putInt(KEY_FRONT_ADVERT_TIME, time);
	}

	public void setQuality(int quality) {
		putInt(KEY_QUALITY, quality);
	}

	public void setVid(String vid) {
		putString(KEY_VID, vid);
	}

	public void setCid(int cid) {
		putInt(KEY_CID, cid);
	}

	public void setCatecode(String catecode) {
		putString(KEY_CATECODE, catecode);
	}

	public void setChanneled(String channeled) {
		putString(KEY_CHANNELED, channeled);
	}

	public void setVideoSourceType(String videoSourceType) {
		putString(KEY_VIDEO_SOURCE_TYPE, videoSourceType);
	}

	/**
	 * Null until the first put* call creates it. Every getter checks for null, so reads before any
	 * write return defaults.
	 */
	public Bundle extras;

	public boolean getBoolean(String key) {
		return null != extras && extras.getBoolean(key, false);
	}

	public int getInt(String key) {
		return null != extras ? extras.getInt(key, 0) : 0;
	}

	/**
	 * Returns "" only when extras is null. When extras exists but lacks the key, Bundle.getString
	 * returns null, so callers must handle both "" and null.
	 */
	public String getString(String key) {
		return null == extras ? "" : extras.getString(key);
	}

	public void putString(String key, String value) {
		if (null == extras) {
			extras = new Bundle();
		}
		extras.putString(key, value);
	}

	public void putInt(String key, int value) {
		if (null == extras) {
			extras = new Bundle();
		}
		extras.putInt(key, value);
	}

	public void putBoolean(String key, boolean value) {
		if (null == extras) {
			extras = new Bundle();
		}
		extras.putBoolean(key, value);
	}

	/**
	 * Returns null for a null or empty string. Otherwise it builds a result with exactly one URL
	 * entry whose quality comes from the preferred definition setting. finishUrls is not called,
	 * since one entry needs no sorting.
	 */
	public static PlayInfo fromUrl(String urlStr, String title) {
		if (TextUtils.isEmpty(urlStr)) {
			return null;
		} else {
			PlayInfo vi = new PlayInfo();
			vi.title = title;
			// Any string not starting with "http:/" counts as local and is added with src 1 and
			// mode 5. Strings with that prefix get src 0 and mode 0.
			boolean local = !urlStr.startsWith("http:/");
			vi.addUrl(urlStr, local ? 1 : 0,
					QualityConvertUtil.definition2Quality(PlayerSettings
							.getPreferDefinition()), local ? 5 : 0);
			vi.putString(KEY_URI, urlStr);
			return vi;
		}
	}

	/**
	 * Returns null only for null input. If status is not "success" or code is not 200, the result
	 * carries that code and desc with no URLs. If live_code is not 1, statusCode becomes live_code
	 * and the broadcast video id goes into both extras and errorMessage, again with no URLs.
	 * Otherwise up to three m3u8 URLs are added, then sorted. If results is null here, statusCode
	 * stays 200 but hasNoUrls is true.
	 */
	public static PlayInfo fromLiveInfo(LiveInfo liveInfo) {
		LG.d(TAG, "convertLiveDetail2PlayInfo start");
		if (liveInfo == null) {
			LG.d(TAG, "convertLiveDetail2PlayInfo liveInfo is null.");
			return null;
		} else {
			PlayInfo playInfo = new PlayInfo();
			if (!"success".equals(liveInfo.status) || liveInfo.code != 200) {
				playInfo.statusCode = liveInfo.code;
				playInfo.errorMessage = liveInfo.desc;
				return playInfo;
			} else {
				if (liveInfo != null && liveInfo.live_code != 1) {
					playInfo.statusCode = liveInfo.live_code;
					if (liveInfo.results != null) {
						playInfo.putString(KEY_LIVE_BACKUP_VIDEO_ID,
								liveInfo.results.broadcast_video);
						playInfo.errorMessage = liveInfo.results.broadcast_video;
					}
				} else {
					LG.d(TAG, "test domain convertLiveDetail2PlayInfo ");
					if (liveInfo.results != null) {
						// The stream id argument is ignored by hasUrl, so this tests only that the
						// hd2 bean is non-null; the m3u8_url emptiness test does the rest.
						if (hasUrl(liveInfo.results.hd2, 3)
								&& !TextUtils
										.isEmpty(liveInfo.results.hd2.m3u8_url)) {
							String finalURL2 = liveInfo.results.hd2.m3u8_url;
							// When P2P live is on, the m3u8 URL is replaced by the address
							// P2PAcceleraterUtils returns, and that address is what gets added
							// with quality 3.
							if (PlayerUACheckUtils.isStartP2PLive()) {
								finalURL2 = P2PAcceleraterUtils
										.p2pAccGetPCDNAddressLive(finalURL2);
								LG.d(TAG, "live p2pFinalUrl :" + finalURL2);
							}

							playInfo.addUrl(finalURL2, 0, 3, 0);

						}
						if (hasUrl(liveInfo.results.hd, 2)
								&& !TextUtils
										.isEmpty(liveInfo.results.hd.m3u8_url)) {
							String finalURL2 = liveInfo.results.hd.m3u8_url;
							if (PlayerUACheckUtils.isStartP2PLive()) {
								finalURL2 = P2PAcceleraterUtils
										.p2pAccGetPCDNAddressLive(finalURL2);
								LG.d(TAG, "live p2pFinalUrl :" + finalURL2);
							}

							playInfo.addUrl(finalURL2, 0, 2, 0);

						}
						if (hasUrl(liveInfo.results.sd, 1)
								&& !TextUtils
										.isEmpty(liveInfo.results.sd.m3u8_url)) {
							String finalURL2 = liveInfo.results.sd.m3u8_url;
							if (PlayerUACheckUtils.isStartP2PLive()) {
								finalURL2 = P2PAcceleraterUtils
										.p2pAccGetPCDNAddressLive(finalURL2);
								LG.d(TAG, "live p2pFinalUrl :" + finalURL2);
							}

							playInfo.addUrl(finalURL2, 0, 1, 0);

						}
					}
					LG.d(TAG, "convertLiveDetail2PlayInfo end");
					playInfo.finishUrls();

				}

				return playInfo;
			}
		}
	}

	/**
	 * Splits the key at length/2 and concatenates the lowercase MD5 of each half. For "abcde" the
	 * halves are "ab" and "cde", so an odd length puts the extra character in the second half.
	 * Null or empty input returns "".
	 */
	public static String hashHalves(String key) {
		if (TextUtils.isEmpty(key)) {
			return "";
		} else {
			int middle = key.length() / 2;
			return MD5Utils.getMD5Lower(key.substring(0, middle))
					+ MD5Utils.getMD5Lower(key.substring(middle, key.length()));
		}
	}

	/**
	 * A null bean means that quality tier is absent from the live response.
	 */
	private static boolean hasUrl(LiveInfo.LiveUrlBean liveUrlBean, int streamId) {
		return liveUrlBean != null ? true : false;
	}

	/**
	 * Writes a live playlist file named fileName into the cache directory and registers its path
	 * with mode 3. The src is 2 when type is 2 and 1 for any other type, matching the header
	 * writeLiveFile chose.
	 */
	private static void addLiveFile(PlayInfo playinfo, String url,
			String fileName, int quality, int type) {

		File videoFile = new File(AppContext.getContext().getCacheDir(),
				fileName);

		writeLiveFile(videoFile, url, quality, type);

		int sourceType = 1;

		if (type != 2) {
			sourceType = 1;
		} else {
			sourceType = 2;
		}

		playinfo.addUrl(videoFile.getPath(), sourceType, quality, 3);
	}

	/**
	 * Rebuilds the file from scratch: an existing file is deleted, and the append-mode FileWriter
	 * below recreates it, so old contents never remain. Type 2 gets the ykdash header plus a
	 * "#res" line carrying the quality. Any other type gets the yklive header. A p2purl line
	 * precedes live_url only when P2P live is enabled. I/O errors are only printed, so the caller
	 * may still register a path whose file is missing or partial.
	 */
	private static void writeLiveFile(File videoFile, String url, int quality,
			int type) {
		StringBuffer stringBuilder = null;

		LG.d(TAG, "packageYKLSFile start.");

		if (videoFile.exists()) {
			videoFile.delete();
		} else {
			try {
				videoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		stringBuilder = new StringBuffer();
		if (type == 2) {
			stringBuilder.append("#ykdash\n");
			stringBuilder.append("#ykdash_update_timeout 1000\n");

		} else {
			stringBuilder.append("#yklive\n");
			stringBuilder.append("#yklive_update_timeout 1000\n");
		}

		stringBuilder.append("#enable_timeout_check 1\n");

		stringBuilder.append("#enable_stream_switch 1\n");

		stringBuilder.append("#live_stream retrycnt=3 timeout=30\n");

		if (type == 2) {
			stringBuilder.append("#res " + quality + "\n");
		}

		if (PlayerUACheckUtils.isStartP2PLive()) {
			String p2pURL = P2PAcceleraterUtils.p2pAccGetPCDNAddressLive(url);
			stringBuilder.append("p2purl " + p2pURL + "\n");
		}

		stringBuilder.append("live_url " + url + "\n");
		LG.d(TAG, "live_url: " + url);
		FileWriter fw = null;
		try {
			fw = new FileWriter(videoFile, true);
			BufferedWriter writer = new BufferedWriter(fw);
			// The copy in param is byte-for-byte identical to data. The text is therefore encoded
			// with the platform default charset and decoded as UTF-8, which leaves it unchanged
			// where the default is UTF-8, as on Android.
			byte[] data = stringBuilder.toString().getBytes();
			byte[] param = new byte[data.length];
			System.arraycopy(data, 0, param, 0, param.length);
			writer.append(new String(param, "utf-8"));
			writer.close();
			fw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the response or its inner videoInfo is null. The PlayInfo created above is
	 * discarded in that case.
	 */
	public static PlayInfo fromVideoInfo(VideoInfoUPS videoInfo) {
		PlayInfo playInfo = new PlayInfo();
		if (videoInfo == null) {
			LG.e(TAG, "convertVideoInfo2PlayInfoUPS videoInfoUPS is null.");
			return null;
		}
		if (videoInfo.videoInfo == null) {
			LG.e(TAG, "convertVideoInfo2PlayInfoUPS videoInfo is null.");
			return null;
		}
		// Error path: a present error with a non-zero code yields a result with that code and
		// note, the vid, and any non-empty VIP reason and link, but no URLs and no sorting.
		if (VideoInfoUPS.isValid(videoInfo, "error")
				&& videoInfo.videoInfo.getError().code != 0) {

			playInfo.statusCode = videoInfo.videoInfo.getError().code;
			playInfo.errorMessage = videoInfo.videoInfo.getError().note;
			playInfo.putString(KEY_VID, VideoInfoUPS.getVid(videoInfo));
			// Track.vid is a shared static, so each conversion overwrites the vid seen by tracking
			// code, on both the error and success paths.
			Track.vid = VideoInfoUPS.getVid(videoInfo);
			if (VideoInfoUPS.isValid(videoInfo, "vip")) {
				String reason = (VideoInfoUPS.isValid(videoInfo, "vip")) ? videoInfo.videoInfo
						.getVip().reason
						: "";
				if (!TextUtils.isEmpty(reason)) {
					playInfo.putString(KEY_VIP_PROMPT_REASON,
							videoInfo.videoInfo.getVip().reason);
				}
				String link = (VideoInfoUPS.isValid(videoInfo, "vip")) ? videoInfo.videoInfo
						.getVip().link
						: "";
				if (!TextUtils.isEmpty(link)) {
					playInfo.putString(KEY_VIP_PROMPT_LINK,
							videoInfo.videoInfo.getVip().link);
				}

			}
			LG.e(TAG,
					"convertVideoInfo2PlayInfoUPS videoInfoUPS.data.error.code : "
							+ videoInfo.videoInfo.getError().code);
			return playInfo;
		} else {
			// Success path: copies title, skip times, attachments, next video and the metadata
			// keys, then builds URL entries from every stream.
			playInfo.title = VideoInfoUPS.getVideoTitle(videoInfo);
			playInfo.skipHeaderTime = VideoInfoUPS.getSkipHeaderTime(videoInfo);
			playInfo.skipTailTime = VideoInfoUPS.getSkipTailTime(videoInfo);

			playInfo.attachments = VideoInfoUPS.getAttachment(videoInfo);
			playInfo.nextVideo = VideoInfoUPS.getNext_video(videoInfo);
			playInfo.putString(KEY_VID, VideoInfoUPS.getVid(videoInfo));
			playInfo.putString(KEY_PAID, VideoInfoUPS.getPaid(videoInfo));
			playInfo.putString(KEY_SHOW_ID, VideoInfoUPS.getShowId(videoInfo));
			playInfo.putString(KEY_CATECODE,
					VideoInfoUPS.getCatecode(videoInfo));
			playInfo.putInt(KEY_PAY_TYPE, VideoInfoUPS.getPayType(videoInfo));
			playInfo.putInt(KEY_TRY_TYPE, VideoInfoUPS.getTryType(videoInfo));

			playInfo.putBoolean(KEY_IS_VR, VideoInfoUPS.isVR(videoInfo));
			playInfo.putInt(KEY_IS_VIP, VideoInfoUPS.getVip(videoInfo));
			playInfo.putString(KEY_TITLE,
					VideoInfoUPS.getVideoTitle(videoInfo));
			playInfo.putString(KEY_USER_ID, VideoInfoUPS.getUserId(videoInfo));
			playInfo.putString(KEY_IMG_HD, VideoInfoUPS.getVideoImgHD(videoInfo));
			playInfo.putString(KEY_SHOW_VTHUMB_URL,
					VideoInfoUPS.getVideoVthumburl(videoInfo));
			playInfo.putInt(KEY_TOTAL_SECOND,
					VideoInfoUPS.getVideoTotal(videoInfo));
			playInfo.putString(KEY_CATS,
					VideoInfoUPS.getCategoryName(videoInfo));
			playInfo.putString(KEY_PK_ODSHOW,
					VideoInfoUPS.getShowId(videoInfo));
			Track.vid = VideoInfoUPS.getVid(videoInfo);
			LG.e(TAG, "convertVideoInfo2PlayInfoUPS  vid type :::"
					+ VideoInfoUPS.getVid(videoInfo));
			playInfo.clearUrls();

			// Two passes over the stream array. The first writes a playlist file per matching
			// stream through addFlvStream. The second adds the stream's own m3u8_url through
			// addM3u8Stream. Each type group sits in its own try, so an exception in one group
			// does not stop the later groups for that stream. Example: an "mp4hd2" stream with
			// language "en", vid "X", non-empty segs and m3u8_url yields a file entry
			// "en_X_hd2.m3u8" at quality 3 and an m3u8 entry at quality 3.
			if (VideoInfoUPS.isValid(videoInfo, "stream")) {
				int length = videoInfo.videoInfo.getStream().length;
				for (int j = 0; j < length; j++) {
					try {
						// The mp5hd4 group, at quality 5, is considered only when the device's
						// maximum supported definition reported by PlayerUACheckUtils equals 4.
						if (PlayerUACheckUtils
								.isSupportMaxDefinition(AppContext.getContext()) == 4) {
							if (isValidStream(
									videoInfo.videoInfo.getStream()[j],
									"stream")
									&& "mp5hd4"
											.equals(videoInfo.videoInfo
													.getStream()[j].stream_type)) {
								if (isValidStream(
										videoInfo.videoInfo.getStream()[j],
										"segs")) {
									String language = VideoInfoUPS
											.getStreamLanguage(videoInfo.videoInfo
													.getStream()[j]);
									addFlvStream(
											playInfo,
											videoInfo,
											videoInfo.videoInfo.getStream()[j].segs,
											language
													+ "_"
													+ VideoInfoUPS
															.getVid(videoInfo)
													+ "_hd4.m3u8", 5, language);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (isValidStream(videoInfo.videoInfo.getStream()[j],
								"stream")
								&& ("mp4hd3"
										.equals(videoInfo.videoInfo
												.getStream()[j].stream_type) || "mp5hd3"
										.equals(videoInfo.videoInfo
												.getStream()[j].stream_type))) {
							if (isValidStream(
									videoInfo.videoInfo.getStream()[j], "segs")) {
								String language = VideoInfoUPS
										.getStreamLanguage(videoInfo.videoInfo
												.getStream()[j]);
								addFlvStream(
										playInfo,
										videoInfo,
										videoInfo.videoInfo.getStream()[j].segs,
										language
												+ "_"
												+ VideoInfoUPS
														.getVid(videoInfo)
												+ "_hd3.m3u8", 4, language);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (isValidStream(videoInfo.videoInfo.getStream()[j],
								"stream")
								&& ("mp4hd2"
										.equals(videoInfo.videoInfo
												.getStream()[j].stream_type) || "mp5hd2"
										.equals(videoInfo.videoInfo
												.getStream()[j].stream_type))) {
							if (isValidStream(
									videoInfo.videoInfo.getStream()[j], "segs")) {
								String language = VideoInfoUPS
										.getStreamLanguage(videoInfo.videoInfo
												.getStream()[j]);
								addFlvStream(
										playInfo,
										videoInfo,
										videoInfo.videoInfo.getStream()[j].segs,
										language
												+ "_"
												+ VideoInfoUPS
														.getVid(videoInfo)
												+ "_hd2.m3u8", 3, language);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (isValidStream(videoInfo.videoInfo.getStream()[j],
								"stream")
								&& ("mp4hd"
										.equals(videoInfo.videoInfo
												.getStream()[j].stream_type) || "mp5hd"
										.equals(videoInfo.videoInfo
												.getStream()[j].stream_type))) {
							if (isValidStream(
									videoInfo.videoInfo.getStream()[j], "segs")) {
								String language = VideoInfoUPS
										.getStreamLanguage(videoInfo.videoInfo
												.getStream()[j]);
								addFlvStream(
										playInfo,
										videoInfo,
										videoInfo.videoInfo.getStream()[j].segs,
										language
												+ "_"
												+ VideoInfoUPS
														.getVid(videoInfo)
												+ "_mp4.m3u8", 2, language);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (isValidStream(videoInfo.videoInfo.getStream()[j],
								"stream")
								&& ("flvhd"
										.equals(videoInfo.videoInfo
												.getStream()[j].stream_type) || "mp5sd"
										.equals(videoInfo.videoInfo
												.getStream()[j].stream_type))) {
							if (isValidStream(
									videoInfo.videoInfo.getStream()[j], "segs")) {
								String language = VideoInfoUPS
										.getStreamLanguage(videoInfo.videoInfo
												.getStream()[j]);
								addFlvStream(
										playInfo,
										videoInfo,
										videoInfo.videoInfo.getStream()[j].segs,
										language
												+ "_"
												+ VideoInfoUPS
														.getVid(videoInfo)
												+ "_flvhd.m3u8", 1, language);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The second pass matches only the four mp4hd3, mp4hd2, mp4hd and flvhd types, at
				// qualities 4 down to 1, so mp5 streams get file entries only.
				int count = videoInfo.videoInfo.getStream().length;
				for (int i = 0; i < count; i++) {

					try {
						if (isValidStream(
								videoInfo.videoInfo.getStream()[i], "stream")
								&& "mp4hd3".equals(videoInfo.videoInfo
										.getStream()[i].stream_type)) {
							if (isValidStream(
									videoInfo.videoInfo.getStream()[i],
									"m3u8_url")) {
								String language = VideoInfoUPS
										.getStreamLanguage(videoInfo.videoInfo
												.getStream()[i]);
								addM3u8Stream(
										playInfo,
										videoInfo.videoInfo.getStream()[i].m3u8_url,
										videoInfo, 4, language);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (isValidStream(
								videoInfo.videoInfo.getStream()[i], "stream")
								&& "mp4hd2".equals(videoInfo.videoInfo
										.getStream()[i].stream_type)) {
							if (isValidStream(
									videoInfo.videoInfo.getStream()[i],
									"m3u8_url")) {
								String language = VideoInfoUPS
										.getStreamLanguage(videoInfo.videoInfo
												.getStream()[i]);
								addM3u8Stream(
										playInfo,
										videoInfo.videoInfo.getStream()[i].m3u8_url,
										videoInfo, 3, language);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (isValidStream(
								videoInfo.videoInfo.getStream()[i], "stream")
								&& "mp4hd".equals(videoInfo.videoInfo
										.getStream()[i].stream_type)) {
							if (isValidStream(
									videoInfo.videoInfo.getStream()[i],
									"m3u8_url")) {
								String language = VideoInfoUPS
										.getStreamLanguage(videoInfo.videoInfo
												.getStream()[i]);
								addM3u8Stream(
										playInfo,
										videoInfo.videoInfo.getStream()[i].m3u8_url,
										videoInfo, 2, language);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (isValidStream(
								videoInfo.videoInfo.getStream()[i], "stream")
								&& "flvhd".equals(videoInfo.videoInfo
										.getStream()[i].stream_type)) {
							if (isValidStream(
									videoInfo.videoInfo.getStream()[i],
									"m3u8_url")) {
								String language = VideoInfoUPS
										.getStreamLanguage(videoInfo.videoInfo
												.getStream()[i]);
								addM3u8Stream(
										playInfo,
										videoInfo.videoInfo.getStream()[i].m3u8_url,
										videoInfo, 1, language);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The advert paths have their own try, so a failure there leaves both fields null
			// while the URLs collected above are still sorted and returned.
			try {
				playInfo.m3u8AdvertPath = VideoInfoUPS.getAdvertPath("m3u8",
						videoInfo);
				playInfo.flvAdvertPath = VideoInfoUPS.getAdvertPath("flv",
						videoInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sorts all collected entries once, after both passes have finished adding.
			playInfo.finishUrls();
		}
		return playInfo;
	}

	/**
	 * M3U8 与 FLV 判空.
	 *
	 * @param stream
	 * @param paramType
	 *            可用值: stream,m3u8_url,segs,
	 * @return true 可用; false 不可用
	 */
	private static boolean isValidStream(Stream stream, String paramType) {
		// paramType is compared ignoring case. A null stream fails every check, "segs" also needs
		// a non-empty array, and an unknown paramType logs an error and returns false.
		boolean isValid = false;
		if ("stream".equalsIgnoreCase(paramType)) {
			isValid = stream == null ? false : true;
		} else if ("m3u8_url".equalsIgnoreCase(paramType)) {
			if (stream == null || TextUtils.isEmpty(stream.m3u8_url)) {
				isValid = false;
			} else {
				isValid = true;
			}
		} else if ("segs".equalsIgnoreCase(paramType)) {
			if (stream == null || stream.segs == null || stream.segs.length <= 0) {
				isValid = false;
			} else {
				isValid = true;
			}
		} else {
			LG.e(TAG, "isValidStream is false.");
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Adds the URL unconditionally when the official-domain flag is set or the device does not
	 * support the Youku player. Otherwise it adds it only when the M3U8 play-type setting is on.
	 * Entries use src 0 and mode 0 and carry the language.
	 */
	private static void addM3u8Stream(PlayInfo playInfo, String url,
			VideoInfoUPS videoInfo, int quality, String language) {
		LG.d(TAG, "sdk_time: handleM3u8Data encpyt start." + System.nanoTime());
		if (ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN
				|| !PlayerUACheckUtils.isSupportYoukuPlayer(AppContext
						.getContext())) {

			LG.d(TAG, "normal handleM3U8Data ");
			String playUrl = genEncryptUrl(url, videoInfo);
			// genEncryptUrl returns "" on bad input, and addUrlWithTitle drops empty results, so
			// no blank entry is added.
			playInfo.addUrlWithTitle(playUrl, 0, quality, 0, language);
		} else {
			LG.d(TAG, "test domain handleM3U8Data ");
			if (PlayerSettings.getPlayTypeM3U8(AppContext.getContext())) {
				LG.d(TAG, "handleM3U8Data switch is open.");
				String playUrl = genEncryptUrl(url, videoInfo);
				playInfo.addUrlWithTitle(playUrl, 0, quality, 0, language);
			} else {
				LG.d(TAG, "handleM3U8Data switch is close. m3u8 data don't make.");
			}
		}
		LG.d(TAG, "sdk_time: handleM3u8Data encpyt end." + System.nanoTime());

	}

	/**
	 * Uses the same gating as addM3u8Stream but checks the FLV play-type setting. When allowed, it
	 * writes the segment playlist to fileName in the cache directory and registers that path with
	 * src 1 and mode 0, carrying the language.
	 */
	private static void addFlvStream(PlayInfo playInfo, VideoInfoUPS videoInfo,
			Segs[] segses, String fileName, int quality, String language) {
		if (ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN
				|| !PlayerUACheckUtils.isSupportYoukuPlayer(AppContext
						.getContext())) {
			LG.d(TAG, "official domain handleFlvData ");
			File p2pPath = new File(AppContext.getContext().getCacheDir(),
					fileName);
			writeP2pFile(p2pPath, playInfo, segses, quality);
			playInfo.addUrlWithTitle(p2pPath.getPath(), 1, quality, 0, language);
		} else {

			LG.d(TAG, "test domain handleFlvData ");

			if (PlayerSettings.getPlayTypeFLV(AppContext.getContext())) {
				LG.d(TAG, "handleFlvData switch is open.");
				File p2pPath = new File(AppContext.getContext().getCacheDir(),
						fileName);
				writeP2pFile(p2pPath, playInfo, segses, quality);
				playInfo.addUrlWithTitle(p2pPath.getPath(), 1, quality, 0,
						language);
			} else {
				LG.d(TAG, "handleFlvData switch is close. flv data don't make.");
			}

		}
	}

	/**
	 * Only on devices that PlayerUACheckUtils reports as HLS_V3-capable, every "keyframe=0" in the
	 * URL becomes "keyframe=1"; other devices get the URL unchanged.
	 */
	private static String changeToHlsV3(String playurl) {
		// 对于 HLS_V3 的处理
		if (PlayerUACheckUtils.isSupportHLS_V3_Device(AppContext.getContext())) {
			if (!TextUtils.isEmpty(playurl)
					&& playurl.contains("keyframe=0")) {
				playurl = playurl.replace("keyframe=0", "keyframe=1");
				LG.d(TAG, "changeHLS_V3 playUrl : " + playurl);
			}
		}
		return playurl;
	}

	/**
	 * Returns "" when the URL is empty or videoInfo is null. Otherwise it returns the URL after
	 * changeToHlsV3. videoInfo is used only in that null check.
	 */
	private static String genEncryptUrl(String m3u8Url, VideoInfoUPS videoInfo) {
		String encpytPlayUrl = "";
		if (TextUtils.isEmpty(m3u8Url) || videoInfo == null) {
			LG.e(TAG, "genEncyptUrl playUrl is null.");
		} else {
			String playUrl = changeToHlsV3(m3u8Url);
			LG.e(TAG, "genEncyptUrl playUrl : " + playUrl);
			encpytPlayUrl = encpytPlayUrl + playUrl;
		}
		return encpytPlayUrl;
	}

	/**
	 * Rebuilds the playlist the same way writeLiveFile does: delete if present, then write through
	 * an append-mode FileWriter. Quality 5 gives 60 for both the P2P and CDN timeouts, quality 4
	 * gives 50, and anything else gives 30, each with 3 retries.
	 */
	private static void writeP2pFile(File p2pPath, PlayInfo playInfo,
			Segs[] segses, int quality) {
		LG.d(TAG, "sdk_time: packageYkP2PFile startTime." + System.nanoTime());
		StringBuffer stringBuilder = null;
		if (p2pPath.exists()) {
			p2pPath.delete();
		} else {
			try {
				p2pPath.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		LG.d(TAG,
				"sdk_time: packageYkP2PFile file create finish."
						+ System.nanoTime());
		stringBuilder = new StringBuffer();
		stringBuilder.append("#ykp2p\n");

		if (quality == 5) {
			stringBuilder.append("#p2p_timeout 60\n");
		} else if (quality == 4) {
			stringBuilder.append("#p2p_timeout 50\n");
		} else {
			stringBuilder.append("#p2p_timeout 30\n");
		}

		stringBuilder.append("#p2p_retrycnt 3\n");

		if (quality == 5) {
			stringBuilder.append("#cdn_timeout 60\n");
		} else if (quality == 4) {
			stringBuilder.append("#cdn_timeout 50\n");
		} else {
			stringBuilder.append("#cdn_timeout 30\n");
		}

		stringBuilder.append("#cdn_retrycnt 3\n");

		// Read once before the loop, so every segment in one file either has a p2purl line or none
		// does.
		final boolean isStartP2PVod = PlayerUACheckUtils.isStartP2PVod();
		Segs seg;
		for (int i = 0; i < segses.length; i++) {
			seg = segses[i];
			// Null segments and segments with an empty cdn_url are skipped entirely, so the file
			// may list fewer streams than segses holds.
			if (seg != null) {
				String cdnUrl = seg.cdn_url;
				if (TextUtils.isEmpty(cdnUrl))
					continue;
				// duration is total_milliseconds_video divided by 1000, written next to the raw
				// video and audio millisecond totals.
				stringBuilder.append("#stream duration="
						+ seg.total_milliseconds_video / 1000
						+ " duration_milliseconds_video="
						+ seg.total_milliseconds_video
						+ " duration_milliseconds_audio="
						+ seg.total_milliseconds_audio + " ad=0\n");

				LG.d(TAG,
						"sdk_time: packageYkP2PFile isStartP2PVod start."
								+ System.nanoTime());
				if (isStartP2PVod) {
					LG.d(TAG,
							"sdk_time: packageYkP2PFile isStartP2PVod going. "
									+ System.nanoTime());
					// The P2P address for the CDN URL gets "&ua=ott&st=vod" appended and is
					// written before the cdnurl line of the same segment.
					String finalUrl = getP2pFinalUrl(cdnUrl) + "&ua=ott&st=vod";

					stringBuilder.append("p2purl " + finalUrl + "\n");
					LG.d(TAG, "PlayInfo >> p2purl: " + finalUrl);
				}

				stringBuilder.append("cdnurl " + cdnUrl + "\n");
				LG.d(TAG, "PlayInfo >> cdnurl: " + cdnUrl);
				LG.d(TAG,
						"sdk_time: packageYkP2PFile isStartP2PVod end."
								+ System.nanoTime());
			}
		}

		LG.d(TAG,
				"sdk_time: packageYkP2PFile write start." + System.nanoTime());
		FileWriter fw = null;
		try {
			fw = new FileWriter(p2pPath, true);
			BufferedWriter writer = new BufferedWriter(fw);
			byte[] data = stringBuilder.toString().getBytes();
			byte[] param = new byte[data.length];
			System.arraycopy(data, 0, param, 0, param.length);
			writer.append(new String(param, "utf-8"));
			writer.close();
			fw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LG.e(TAG,
					"packageYkP2PFile FileWriter Exception :  "
							+ e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			LG.e(TAG,
					"packageYkP2PFile FileWriter Exception :  "
							+ e.getMessage());
		} finally {
			// Closes the FileWriter when an exception skipped the closes in the try. After a
			// successful write it is already closed, and closing a closed Writer has no effect.
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		LG.d(TAG, "sdk_time: packageYkP2PFile write end." + System.nanoTime());
	}

	/**
	 * Public wrapper that returns the VOD P2P address P2PAcceleraterUtils computes for a CDN URL,
	 * logging timestamps around the call.
	 */
	public static String getP2pFinalUrl(String cdnUrl) {
		LG.d(TAG, "getP2pFinalURL start. " + System.nanoTime());
		String p2pURL = P2PAcceleraterUtils.p2pAccGetPCDNAddressVod(cdnUrl);
		LG.d(TAG, "getP2pFinalURL end. " + System.nanoTime());
		return p2pURL;
	}

	/**
	 * Creates the list even when result is empty, so afterwards urls may be non-null yet empty,
	 * which hasNoUrls still reports as true.
	 */
	private void addUrl(String result, int src, int quality, int mode) {
		if (urls == null) {
			urls = new StreamResultList();
		}
		if (!TextUtils.isEmpty(result)) {
			urls.addResult(result, src, quality, mode);
		}
	}

	/**
	 * Same as addUrl but stores a language string with the entry, which the UPS stream handlers
	 * pass in.
	 */
	private void addUrlWithTitle(String result, int src, int quality, int mode,
			String title) {
		if (urls == null) {
			urls = new StreamResultList();
		}
		if (!TextUtils.isEmpty(result)) {
			urls.addResultWithLanguage(result, src, quality, mode, title);
		}
	}

	/**
	 * Sets urls back to null, so the next add starts a new list.
	 */
	public void clearUrls() {
		if (urls != null) {
			urls.clear();
			urls = null;
		}
	}

	/**
	 * Must run after the last add, because entries are sorted only here. It does nothing for a
	 * null or empty list.
	 */
	private void finishUrls() {
		if (urls != null && !urls.isEmpty()) {
			urls.sortResults();
		}
	}
}
