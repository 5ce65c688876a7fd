/*
 * Resolves a video page link on the site's hosts into playable stream URLs keyed by definition.
 * parseUri rewrites mobile links, then parseVideo gathers the media id, video id and episode from
 * the URL, the fetched page and, failing those, an episode panel lookup. With a video id it tries
 * the two web play-info APIs and then the h5 API, stopping at the first that fills the result map.
 * Each route decodes hashes and tokens into PlayInfo entries and turns them into URLs per clarity.
 * VideoInfo carries the ids and the last valid hash between steps, and a success sends a view
 * report and posts infoMap.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Base64;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;
import com.jalronor.android.statistic.FunsionStatistic;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every network request here goes through getHttp() from VideoParser.
 */
public class FunTvParser extends VideoParser {

	@SuppressWarnings("unused")
	private static final String TAG = FunTvParser.class.getName();
	/**
	 * Extra data posted through BaseParser after a successful parse; parseUri sets its adinfo key
	 * to an empty JSON object just before posting.
	 */
	protected HashMap infoMap;

	public FunTvParser() {
		this.infoMap = new HashMap();
	}

	/**
	 * Fills a VideoInfo, taking each id from the first source that yields it. Every failure is
	 * printed and swallowed, so the caller may get a partial info and must check videoId itself.
	 */
	private VideoInfo parseVideo(String url) {
		VideoInfo info = new VideoInfo(this);
		info.url = url;

		try {
			// URL forms like /vplay/g-123.v-456/ give the media id here: this example yields 123,
			// and the later v- lookup yields 456.
			if (Utility.stringIsEmpty(info.mediaId)) {
				Pattern pattern = Pattern.compile("[mg]-([0-9]+)");
				Matcher matcher = pattern.matcher(url);

				if ((matcher != null) && (matcher.find())
						&& (matcher.groupCount() > 0)) {
					String value = matcher.group(1);

					if (!Utility.stringIsEmpty(value)) {
						info.mediaId = value;
					}
				}
			}

			// The episode is only read from an e- segment here; when absent it may come from the
			// page or default to 1 below.
			if (Utility.stringIsEmpty(info.episode)) {
				Pattern pattern = Pattern.compile("e-([0-9]+)");
				Matcher matcher = pattern.matcher(url);

				if ((matcher != null) && (matcher.find())
						&& (matcher.groupCount() > 0)) {
					String value = matcher.group(1);

					if (!Utility.stringIsEmpty(value)) {
						info.episode = value;
					}
				}
			}

			// A failed page fetch is caught here so the URL-only fallbacks after this block still
			// run.
			try {
				String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
				String source = getHttp().request(url, userAgent, null, null,
						"utf-8", false);

				if (!Utility.stringIsEmpty(source)) {
					if (Utility.stringIsEmpty(info.mediaId)) {
						int index = source.indexOf("<div class=\"yesClient\">");

						// The data attribute is searched only within 500 characters after the
						// yesClient marker, clipped to the page end by Math.min.
						if (index > 0) {
							String s = source.substring(index, Math.min(source.length(), index + 500));
							String[] groups = RegexUtil.matchGroups(
									"data-mid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?",
									s);
							String value = groups[1];

							if (!Utility.stringIsEmpty(value)) {
								info.mediaId = value;
							}
						}
					}

					// Script assignments are the next source, mediaid first and then galleryid,
					// with optional quotes around key and value; "mediaid": "123" gives 123.
					if (Utility.stringIsEmpty(info.mediaId)) {
						String regex = "['\"]?mediaid['\"]?[\\s]*:[\\s]*['\"]?([\\d]+)";
						String[] groups = RegexUtil.matchGroups(regex, source);
						String value = groups[1];

						if (!Utility.stringIsEmpty(value)) {
							info.mediaId = value;
						}
					}

					if (Utility.stringIsEmpty(info.mediaId)) {
						String regex = "['\"]?galleryid['\"]?[\\s]*:[\\s]*['\"]?([\\d]+)";
						String[] groups = RegexUtil.matchGroups(regex, source);
						String value = groups[1];

						if (!Utility.stringIsEmpty(value)) {
							info.mediaId = value;
						}
					}

					if (Utility.stringIsEmpty(info.videoId)) {
						int index = source.indexOf("<div class=\"yesClient\">");

						if (index > 0) {
							String s = source.substring(index, Math.min(source.length(), index + 500));
							String[] groups = RegexUtil.matchGroups(
									"data-vid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?",
									s);
							String value = groups[1];

							if (!Utility.stringIsEmpty(value)) {
								info.videoId = value;
							}
						}
					}

					// The currently playing list item carries the video id within 100 characters
					// of its class marker.
					if (Utility.stringIsEmpty(info.videoId)) {
						int index = source.indexOf("nowplay scrollpos");

						if (index > 0) {
							String s = source.substring(index, Math.min(source.length(), index + 100));
							String[] groups = RegexUtil.matchGroups(
									"data-vid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?",
									s);
							String value = groups[1];

							if (!Utility.stringIsEmpty(value)) {
								info.videoId = value;
							}
						}
					}

					// Last page sources for the video id: a vplay.videoid assignment, then a
					// parseInt(...) call assigned to videoid.
					if (Utility.stringIsEmpty(info.videoId)) {
						String[] groups = RegexUtil.matchGroups(
								"vplay.videoid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?",
								source);
						String value = groups[1];

						if (!Utility.stringIsEmpty(value)) {
							info.videoId = value;
						}
					}

					if (Utility.stringIsEmpty(info.videoId)) {
						String[] groups = RegexUtil
								.matchGroups("videoid[\\s]*=[\\s]*parseInt\\(['\"]?([\\d]+)['\"]?",
										source);
						String value = groups[1];

						if (!Utility.stringIsEmpty(value)) {
							info.videoId = value;
						}
					}

					// The episode is inferred from the page only once both ids are known, by
					// locating this video's own link.
					if ((Utility.stringIsEmpty(info.episode))
							&& (!Utility.stringIsEmpty(info.mediaId) && (!Utility
									.stringIsEmpty(info.videoId)))) {
						String feature = "/vplay/g-" + info.mediaId + ".v-"
								+ info.videoId + "/";
						int index = source.indexOf(feature);

						// The first digits after the link's '>' are taken as the episode; a link
						// ending in v-34/"> 5</a> yields 5.
						if (index > 0) {
							String s = source.substring(index, Math.min(source.length(), index + 200));
							String[] groups = RegexUtil.matchGroups(
									">[\\s|\t|\r|\n]*([\\d]+)", s);
							info.episode = groups[1];
						} else {
							// Without that link, the episode is the number captured inside the
							// vtitle string assignment.
							String[] groups = RegexUtil
									.matchGroups("vplay.vtitle[\\s]?=[\\s]?['\"]?第([\\d]+)集",
											source);
							info.episode = groups[1];
						}

					}
				}
			} catch (ParserException e) {
				e.printStackTrace();
			}

			// Checked after the page, so ids found in the page take precedence over the URL's v-
			// segment.
			if (Utility.stringIsEmpty(info.videoId)) {
				Pattern pattern = Pattern.compile("v-([0-9]+)");
				Matcher matcher = pattern.matcher(url);

				if ((matcher != null) && (matcher.find())
						&& (matcher.groupCount() > 0)) {
					String value = matcher.group(1);

					if (!Utility.stringIsEmpty(value)) {
						info.videoId = value;
					}
				}
			}

			// Defaulting to 1 lets findVideoId match the first entry of the panel when nothing
			// named an episode.
			if (Utility.stringIsEmpty(info.episode)) {
				info.episode = "1";
			}

			// The panel lookup is the last resort, used only when neither the URL nor the page
			// gave a video id.
			if ((Utility.stringIsEmpty(info.videoId))
					&& ((!Utility.stringIsEmpty(info.mediaId)) && (!Utility
							.stringIsEmpty(info.episode)))) {
				info.videoId = findVideoId(info);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Queries the media's episode panel and returns the videoid of the first entry whose number
	 * equals videoInfo.episode as a string, so "01" would not match "1". Returns an empty string
	 * on no match, an empty list or any failure.
	 */
	private String findVideoId(VideoInfo videoInfo) {
		String videoId = "";

		try {
			String url = String
					.format("http://q1.fun.tv/ajax/vod_panel/%s?cl=fs&uc=19",
							videoInfo.mediaId);
			String feed = getHttp().get(url);

			if (!Utility.stringIsEmpty(feed)) {
				JSONObject json = new JSONObject(feed);
				JSONObject jsonData = json.optJSONObject("data");

				if (jsonData != null) {
					JSONArray videDataArray = jsonData.optJSONArray("videos");

					if ((videDataArray == null) || (videDataArray.length() <= 0)) {
						return videoId;
					}

					for (int i = 0; i < videDataArray.length(); i++) {
						JSONObject item = videDataArray.optJSONObject(i);
						String number = item.optString("number");

						if (videoInfo.episode.equals(number) == true) {
							videoId = item.optString("videoid");
							break;
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return videoId;
	}

	// Probes all urls in parallel; returns the first valid one, or the first url after 5 seconds.
	private static String fastestUrl(List<String> urls) {
		// Each URL gets its own probe thread; the threads are never joined, so probes still
		// running after a result is returned finish in the background.
		if ((urls != null) && (urls.size() > 0)) {
			List probeList = new ArrayList();
			Iterator iterator = urls.iterator();

			while (iterator.hasNext()) {
				String url = (String) iterator.next();
				UrlProbe probe = new UrlProbe(url);
				probeList.add(probe);
				Thread t = new Thread(probe);
				t.start();
			}

			long now = System.currentTimeMillis();

			// Polls the probes in list order without pausing, so when several have finished
			// validly the earliest-listed one wins, not strictly the first to finish.
			do {
				iterator = probeList.iterator();
				while (iterator.hasNext()) {
					UrlProbe probe = (UrlProbe) iterator.next();

					if ((probe.isFinished()) && (probe.isValid())) {
						return probe.result();
					}
				}

			} while (System.currentTimeMillis() - now < 5000L);

			// On timeout the first URL is returned unchecked; a null or empty list gives an empty
			// string.
			return (String) urls.get(0);
		}

		return "";
	}

	/**
	 * Reads play infos from a web info API, using data.playinfos, or data.files when that key is
	 * absent. ParserException is unchecked here, and every failure, including the empty-result
	 * errors thrown inside the try, leaves as code 9.
	 */
	private List fetchPlayInfos(VideoInfo videoInfo, String infoApi) {
		List playInfos = new ArrayList();
		new HashDecoder();

		try {
			String feed = getHttp().get(infoApi);

			if (!Utility.stringIsEmpty(feed)) {
				JSONObject json = new JSONObject(feed);
				JSONObject jsonData = json.optJSONObject("data");

				if (jsonData != null) {
					JSONArray playInfoArray = null;
					if (jsonData.has("playinfos"))
						playInfoArray = jsonData.optJSONArray("playinfos");
					else if (jsonData.has("files")) {
						playInfoArray = jsonData.optJSONArray("files");
					}

					if ((playInfoArray == null) || (playInfoArray.length() <= 0)) {
						throw new ParserException(10, "web: playinfos is null");
					}

					for (int i = 0; i < playInfoArray.length(); i++) {
						PlayInfo playInfo = new PlayInfo(this);
						JSONObject jsonObject = playInfoArray.optJSONObject(i);

						if (jsonObject != null) {
							String clarity = jsonObject.optString("clarity");

							if (!Utility.stringIsEmpty(clarity)) {
								playInfo.clarity = clarity;
							}

							String fileName = jsonObject.optString("filename");

							if (!Utility.stringIsEmpty(fileName)) {
								playInfo.fileName = fileName;
							}

							String vf = jsonObject.optString("vf");

							if (!Utility.stringIsEmpty(vf)) {
								playInfo.vf = vf;
							}

							// Decoded hashes must pass isValidHash and lose their last character.
							// videoInfo.hashId ends up as the last valid hash seen, so a valid
							// infohash_prev overrides hashid.
							String value = jsonObject.optString("hashid");

							if (!Utility.stringIsEmpty(value)) {
								String decodedValue = HashDecoder.decode(value);

								if (isValidHash(decodedValue)) {
									value = decodedValue.substring(0,
											decodedValue.length() - 1);
									playInfo.hash = value;
									videoInfo.hashId = value;
								}
							}

							// Tokens are Base64-encoded from the decoded text with flag 0,
							// Android's default mode, which inserts line breaks; those are
							// stripped so the token fits in one query parameter.
							value = jsonObject.optString("token");

							if (!Utility.stringIsEmpty(value)) {
								String decodedValue = HashDecoder.decode(value);

								if (isValidHash(decodedValue)) {
									value = Base64.encodeToString(
											decodedValue.getBytes(), 0);

									if ((Utility.stringIsEmpty(value))
											|| (!value.contains("\n"))) {
										playInfo.token = value;
									} else
										playInfo.token = value.replace("\n",
												"");
								}
							}

							value = jsonObject.optString("infohash_prev");

							if (!Utility.stringIsEmpty(value)) {
								String decodedValue = HashDecoder.decode(value);

								if (isValidHash(decodedValue)) {
									value = decodedValue.substring(0,
											decodedValue.length() - 1);
									playInfo.hashPrev = value;
									videoInfo.hashId = value;
								}
							}

							value = jsonObject.optString("token_prev");

							if (!Utility.stringIsEmpty(value)) {
								String decodedValue = HashDecoder.decode(value);

								if (isValidHash(decodedValue)) {
									value = Base64.encodeToString(
											decodedValue.getBytes(), 0);

									if ((Utility.stringIsEmpty(value))
											|| (!value.contains("\n"))) {
										playInfo.tokenPrev = value;
									} else {
										playInfo.tokenPrev = value.replace(
												"\n", "");
									}
								}
							}
						}
						// An entry is kept only with a complete current pair or a complete
						// previous pair; a hash without its token is dropped.
						if (((!Utility.stringIsEmpty(playInfo.hash)) && (!Utility
								.stringIsEmpty(playInfo.token)))
								|| ((!Utility.stringIsEmpty(playInfo.hashPrev)) && (!Utility
										.stringIsEmpty(playInfo.tokenPrev)))) {
							playInfos.add(playInfo);
						}
					}

				}

			}

			// An empty result carries HashDecoder.lastError in its message.
			if (playInfos.size() == 0) {
				throw new ParserException(10, "web: "
						+ HashDecoder.lastError);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParserException(9, e.getMessage());
		} catch (ParserException pe) {
			pe.printStackTrace();
			throw new ParserException(9, pe.getMessage());
		}

		return playInfos;
	}

	/**
	 * Adds one URL per known clarity into videoInfos, which must be non-null. Two passes share the
	 * play infos: the tokenised query API first, and the tokenless query host only if the first
	 * pass left the map empty.
	 */
	private void addDefinitionUrls(VideoInfo videoInfo, String infoApi,
			HashMap videoInfos) {
		List playInfos = fetchPlayInfos(videoInfo, infoApi);

		if ((playInfos != null) && (playInfos.size() > 0)) {
			// Runs only when the map is still empty, so a map filled by an earlier route is left
			// untouched.
			if ((videoInfos == null) || (videoInfos.size() == 0)) {
				for (int i = 0; i < playInfos.size(); i++) {
					PlayInfo playInfo = (PlayInfo) playInfos.get(i);
					// tm is the current Unix time in seconds, sent alongside the token.
					long tm = new Date().getTime() / 1000L;
					String playApi = "";

					// The current pair is preferred; the previous pair is used only when the
					// current one is incomplete.
					if (((!Utility.stringIsEmpty(playInfo.hash)) && (!Utility
							.stringIsEmpty(playInfo.token)))) {
						playApi = String
								.format("http://jobsfe.funshion.com/query/v1/mp4/%s.json?file=%s&clifz=fun&mac=&tm=%d&token=%s",
										new Object[] { playInfo.hash,
												playInfo.fileName, Long.valueOf(tm),
												playInfo.token });
					} else if ((!Utility.stringIsEmpty(playInfo.hashPrev)) && (!Utility.stringIsEmpty(playInfo.tokenPrev))) {
						playApi = String
								.format("http://jobsfe.funshion.com/query/v1/mp4/%s.json?file=%s&clifz=fun&mac=&tm=%d&token=%s",
										new Object[] { playInfo.hashPrev,
												playInfo.fileName, Long.valueOf(tm),
												playInfo.tokenPrev });
					}

					if (!Utility.stringIsEmpty(playApi)) {
						List urlList = parseUrlList(playApi);

						if (urlList.size() > 0) {
							String definitionUrl = null;
							List urls = new ArrayList();

							for (int j = 0; j < urlList.size(); j++) {
								String playUrl = (String) urlList.get(j);
								if (!Utility.stringIsEmpty(playUrl)) {
									// The filter in fetchPlayInfos guarantees a non-empty token or
									// tokenPrev here, so definitionUrl is always set: token when
									// present, else tokenPrev.
									if (Utility.stringIsEmpty(playInfo.token)) {
										if (!Utility
												.stringIsEmpty(playInfo.tokenPrev)) {
											definitionUrl = playUrl
													+ "?user=web_2.0.1.3&token="
													+ playInfo.tokenPrev
													+ "&vf=" + playInfo.vf;
										}
									} else {
										definitionUrl = playUrl
												+ "?user=web_2.0.1.3&token="
												+ playInfo.token + "&vf="
												+ playInfo.vf;
									}

									urls.add(definitionUrl);
								}
							}

							// All mirror URLs of one play info are raced in fastestUrl and only
							// the winner is kept.
							definitionUrl = fastestUrl(urls);

							if (definitionUrl != null) {
								// Clarity codes map tv to SD, dvd to HD, hd to HD2 and sdvd to
								// 720P; other codes are dropped, and a later play info with the
								// same code overwrites an earlier one.
								if (playInfo.clarity.equals("tv")) {
									videoInfos.put(VideoDefinition.VideoDefinition_SD, definitionUrl);
								} else if (playInfo.clarity.equals("dvd")) {
									videoInfos.put(VideoDefinition.VideoDefinition_HD, definitionUrl);
								} else if (playInfo.clarity.equals("hd")) {
									videoInfos.put(VideoDefinition.VideoDefinition_HD2, definitionUrl);
								} else if (playInfo.clarity.equals("sdvd")) {
									videoInfos.put(VideoDefinition.VideoDefinition_720P, definitionUrl);
								}
							}
						}
					}
				}
			}
			// Second pass: the same flow against the other query host, without tm, and without vf
			// in the final URLs.
			if ((videoInfos == null) || (videoInfos.size() == 0)) {
				for (int i = 0; i < playInfos.size(); i++) {
					PlayInfo playInfo = (PlayInfo) playInfos.get(i);
					String playApi = "";

					// Every kept play info has one of the two hashes, so playApi is always set
					// here.
					if (!Utility.stringIsEmpty(playInfo.hash)) {
						playApi = String
								.format("http://jobsff.funshion.com/query/v1/mp4/%s.json?file=%s",
										new Object[] { playInfo.hash,
												playInfo.fileName });
					} else if (!Utility.stringIsEmpty(playInfo.hashPrev)) {
						playApi = String
								.format("http://jobsff.funshion.com/query/v1/mp4/%s.json?file=%s",
										new Object[] { playInfo.hashPrev,
												playInfo.fileName });
					}

					List urlList = parseUrlList(playApi);

					if (urlList.size() > 0) {
						String definitionUrl = null;
						List urls = new ArrayList();

						for (int j = 0; j < urlList.size(); j++) {
							String playUrl = (String) urlList.get(j);
							if (!Utility.stringIsEmpty(playUrl)) {
								if (Utility.stringIsEmpty(playInfo.token)) {
									if (!Utility
											.stringIsEmpty(playInfo.tokenPrev)) {
										definitionUrl = playUrl
												+ "?user=web_2.0.1.3&token="
												+ playInfo.tokenPrev;
									}
								} else {
									definitionUrl = playUrl
											+ "?user=web_2.0.1.3&token="
											+ playInfo.token;
								}

								urls.add(definitionUrl);
							}
						}

						definitionUrl = fastestUrl(urls);

						if (definitionUrl != null) {
							if (playInfo.clarity.equals("tv")) {
								videoInfos.put(VideoDefinition.VideoDefinition_SD, definitionUrl);
							} else if (playInfo.clarity.equals("dvd")) {
								videoInfos.put(VideoDefinition.VideoDefinition_HD, definitionUrl);
							} else if (playInfo.clarity.equals("hd")) {
								videoInfos.put(VideoDefinition.VideoDefinition_HD2, definitionUrl);
							} else if (playInfo.clarity.equals("sdvd")) {
								videoInfos.put(VideoDefinition.VideoDefinition_720P, definitionUrl);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds direct play URLs from the h5 play infos with no query round trip or probing, using
	 * the same pair preference and clarity mapping as addDefinitionUrls.
	 */
	private void addH5Urls(VideoInfo videoInfo, HashMap videoInfos) {
		List playInfos = fetchH5PlayInfos(videoInfo);

		if ((playInfos != null) && (playInfos.size() > 0))
			for (int i = 0; i < playInfos.size(); i++) {
				PlayInfo playInfo = (PlayInfo) playInfos.get(i);
				String playUrl = "";

				if (((!Utility.stringIsEmpty(playInfo.hash)) && (!Utility
						.stringIsEmpty(playInfo.token)))) {
					playUrl = "http://jobsfe.funshion.com/play/v1/mp4/"
							+ playInfo.hash + ".mp4?token=" + playInfo.token
							+ "&file=" + playInfo.fileName + "&vf="
							+ playInfo.vf;
				} else if ((!Utility.stringIsEmpty(playInfo.hashPrev)) && (!Utility.stringIsEmpty(playInfo.tokenPrev))) {
					playUrl = "http://jobsfe.funshion.com/play/v1/mp4/"
							+ playInfo.hashPrev + ".mp4?token="
							+ playInfo.tokenPrev + "&file="
							+ playInfo.fileName + "&vf=" + playInfo.vf;
				}

				if (!Utility.stringIsEmpty(playUrl)) {
					if (playInfo.clarity.equals("tv")) {
						videoInfos.put(VideoDefinition.VideoDefinition_SD, playUrl);
					} else if (playInfo.clarity.equals("dvd")) {
						videoInfos.put(VideoDefinition.VideoDefinition_HD, playUrl);
					} else if (playInfo.clarity.equals("hd")) {
						videoInfos.put(VideoDefinition.VideoDefinition_HD2, playUrl);
					} else if (playInfo.clarity.equals("sdvd")) {
						videoInfos.put(VideoDefinition.VideoDefinition_720P, playUrl);
					}
				}
			}
	}

	/**
	 * Same decoding rules as fetchPlayInfos, fed from the h5 API's playlist. The missing-id check
	 * sits outside the try, so that error keeps code 8 while later ones are rewrapped as code 9.
	 */
	private List fetchH5PlayInfos(VideoInfo videoInfo) {
		String feed = "";

		if (Utility.stringIsEmpty(videoInfo.videoId)) {
			throw new ParserException(8, "videoid is null");
		}

		List playInfos = new ArrayList();
		new HashDecoder();

		try {
			if (!Utility.stringIsEmpty(videoInfo.videoId)) {
				// fudid is the current time in seconds followed by a fixed suffix.
				String fudid = System.currentTimeMillis() / 1000L + "c366b";
				String url = String
						.format("http://pm.funshion.com/v7/media/play/?id=%s&cl=ipad&uc=204&token=&fudid=%s",
								new Object[] { videoInfo.videoId, fudid });

				try {
					feed = getHttp().get(url);
				} catch (ParserException e) {
					e.printStackTrace();
				}

				// The media endpoint is asked first; the video endpoint is asked only when that
				// reply is empty or lacks playlist.
				if ((Utility.stringIsEmpty(feed))
						|| (!feed.contains("playlist"))) {
					url = String
							.format("http://pv.funshion.com/v7/video/play/?id=%s&cl=ipad&uc=204&token=&fudid=%s",
									new Object[] { videoInfo.videoId, fudid });

					try {
						feed = getHttp().get(url);
					} catch (ParserException e) {
						e.printStackTrace();
					}
				}

				if ((Utility.stringIsEmpty(feed))
						|| (!feed.contains("playlist"))) {
					throw new ParserException(10, "h5: playlist is null");
				}

				JSONObject json = new JSONObject(feed);
				JSONArray jsonArray = json.optJSONArray("playlist");

				if ((jsonArray != null) && (jsonArray.length() > 0)) {
					for (int i = 0; i < jsonArray.length(); i++) {
						PlayInfo playInfo = new PlayInfo(this);
						JSONObject jsonObject = jsonArray.optJSONObject(i);

						if (jsonObject != null) {
							// Each playlist entry's code becomes the clarity, and only the first
							// element of its playinfo array is read.
							String code = jsonObject.optString("code");

							if (!Utility.stringIsEmpty(code)) {
								playInfo.clarity = code;
							}

							JSONArray playInfoArray = jsonObject
									.optJSONArray("playinfo");

							if ((playInfoArray != null)
									&& (playInfoArray.length() > 0)) {
								JSONObject playInfoObject = playInfoArray
										.optJSONObject(0);

								if (playInfoObject != null) {
									String fileName = playInfoObject
											.optString("filename");

									if (!Utility.stringIsEmpty(fileName)) {
										playInfo.fileName = fileName;
									}

									String vf = playInfoObject.optString("vf");

									if (!Utility.stringIsEmpty(vf)) {
										playInfo.vf = vf;
									}

									// Here the current hash field is named infohash, unlike hashid
									// in the web API.
									String value = playInfoObject
											.optString("infohash");

									if (!Utility.stringIsEmpty(value)) {
										String decodedValue = HashDecoder
												.decode(value);

										if (isValidHash(decodedValue)) {
											value = decodedValue.substring(0,
													decodedValue.length() - 1);
											playInfo.hash = value;
											videoInfo.hashId = value;
										}
									}

									value = playInfoObject.optString("token");

									if (!Utility.stringIsEmpty(value)) {
										String decodedValue = HashDecoder
												.decode(value);

										if (isValidHash(decodedValue)) {
											value = Base64.encodeToString(
													decodedValue.getBytes(), 0);

											if ((Utility.stringIsEmpty(value))
													|| (!value.contains("\n"))) {
												playInfo.token = value;
											} else
												playInfo.token = value.replace(
														"\n", "");
										}
									}

									value = playInfoObject
											.optString("infohash_prev");

									if (!Utility.stringIsEmpty(value)) {
										String decodedValue = HashDecoder
												.decode(value);

										if (isValidHash(decodedValue)) {
											value = decodedValue.substring(0,
													decodedValue.length() - 1);
											playInfo.hashPrev = value;
											videoInfo.hashId = value;
										}
									}

									value = playInfoObject
											.optString("token_prev");

									if (!Utility.stringIsEmpty(value)) {
										String decodedValue = HashDecoder
												.decode(value);

										if (isValidHash(decodedValue)) {
											value = Base64.encodeToString(
													decodedValue.getBytes(), 0);

											if ((Utility.stringIsEmpty(value))
													|| (!value.contains("\n"))) {
												playInfo.tokenPrev = value;
											} else {
												playInfo.tokenPrev = value
														.replace("\n", "");
											}
										}
									}
								}
							}
						}
						if (((!Utility.stringIsEmpty(playInfo.hash)) && (!Utility
								.stringIsEmpty(playInfo.token)))
								|| ((!Utility.stringIsEmpty(playInfo.hashPrev)) && (!Utility
										.stringIsEmpty(playInfo.tokenPrev)))) {
							playInfos.add(playInfo);
						}
					}

				}

			}

			if (playInfos.size() == 0) {
				throw new ParserException(10, "h5: "
						+ HashDecoder.lastError);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParserException(9, e.getMessage());
		} catch (ParserException pe) {
			pe.printStackTrace();
			throw new ParserException(9, pe.getMessage());
		}

		return playInfos;
	}

	/**
	 * Returns the mirror URLs from a query API reply, or an empty list when the fetch fails, the
	 * reply is not a JSON object, return lacks succ, or playlist is missing. Only the first
	 * playlist element's urls are read.
	 */
	private List parseUrlList(String playApi) {
		List urlList = new ArrayList();

		String feed = null;

		try {
			feed = getHttp().get(playApi);
		} catch (ParserException e) {
			e.printStackTrace();

			return urlList;
		}

		JSONTokener jsonParser = new JSONTokener(feed);
		try {
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

			if ((jsonObject.optString("return").contains("succ")) && 
					(jsonObject.has("playlist"))) {
				JSONArray playlistArray = jsonObject.getJSONArray("playlist");
				JSONObject playlistObject = playlistArray.getJSONObject(0);

				if (playlistObject.has("urls")) {
					JSONArray urlArray = playlistObject.getJSONArray("urls");

					for (int i = 0; i < urlArray.length(); i++) {
						String playUrl = urlArray.getString(i);
						urlList.add(playUrl);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			// Raised by the cast when the reply's first value is an array or a plain value rather
			// than an object.
			e.printStackTrace();
		}

		return urlList;
	}

	/**
	 * Takes the first run of ASCII letters and digits and accepts the text only if that run is
	 * longer than 10 characters; "ab-0123456789xyz" fails because its first run is "ab".
	 */
	private static boolean isValidHash(String hash) {
		Pattern pattern = Pattern.compile("([0-9a-zA-Z]+)");
		Matcher matcher = pattern.matcher(hash);

		if ((matcher != null) && (matcher.find())
				&& (matcher.groupCount() > 0)) {
			String v = matcher.group(1);

			if ((!Utility.stringIsEmpty(v)) && (v.length() > 10)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final boolean canHandle(Uri uri) {
		String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();

		return (!(host.contains("acfun")))
				&& ((host.indexOf("funshion.com") >= 0 || host
						.indexOf("fun.tv") >= 0));
	}

	@Override
	public final HashMap parseUri(Uri uri) {
		HashMap videoDatas = new HashMap();
		Uri url = uri;

		// Mobile links are rewritten to the desktop play page
		if (url.toString().contains("m.fun.tv")) {
			// Mobile links carry the ids as mid and vid values; with only mid the rewrite omits
			// the v- part and parseVideo resolves the video id.
			String mediaId = RegexUtil.matchGroups("mid=([\\d]+)", url.toString())[1];
			String videoId = RegexUtil.matchGroups("vid=([\\d]+)", url.toString())[1];

			if ((!Utility.stringIsEmpty(mediaId))
					&& (!Utility.stringIsEmpty(videoId)))
				url = Uri.parse("http://www.fun.tv/vplay/g-" + mediaId + ".v-"
						+ videoId + "?malliance=2235");
			else if (!Utility.stringIsEmpty(mediaId)) {
				url = Uri.parse("http://www.fun.tv/vplay/g-" + mediaId
						+ "?malliance=2235");
			}
		}

		ParserException error = null;
		VideoInfo info = null;
		String[] webInfoApis = null;
		try {
			info = parseVideo(url.toString());
		} catch (ParserException e) {
			e.printStackTrace();
			error = e;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Nothing can be fetched without a video id, so this fails fast with code 6.
		if ((info == null) || (Utility.stringIsEmpty(info.videoId))) {
			throw new ParserException(6, "info is null");
		}

		try {
			// Both APIs are built whenever videoId is set: the gallery form adds mid, the video
			// form needs only the video id.
			webInfoApis = new String[2];

			if (!Utility.stringIsEmpty(info.videoId)) {
				webInfoApis[0] = String
						.format("http://api1.fun.tv/ajax/new_playinfo/gallery/%s/?user=funshion&mid=%s",
								new Object[] { info.videoId, info.mediaId });

				webInfoApis[1] = String
						.format("http://api1.fun.tv/ajax/new_playinfo/video/%s/",
								new Object[] { info.videoId });
			}

			if ((Utility.stringIsEmpty(webInfoApis[0]))
					&& (Utility.stringIsEmpty(webInfoApis[1]))) {
				throw new ParserException(8, "WebInfoApi is null");
			}
		} catch (ParserException e) {
			e.printStackTrace();
			error = e;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Fallback order: gallery api, video api, then the h5 api
		if (videoDatas.size() == 0) {
			try {
				if (!Utility.stringIsEmpty(webInfoApis[0])) {
					addDefinitionUrls(info, webInfoApis[0], videoDatas);
				}
			} catch (ParserException e) {
				e.printStackTrace();
				error = e;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (videoDatas.size() == 0) {
			try {
				if ((!Utility.stringIsEmpty(webInfoApis[1]))) {
					addDefinitionUrls(info, webInfoApis[1], videoDatas);
				}
			} catch (ParserException e) {
				e.printStackTrace();
				error = e;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (videoDatas.size() == 0) {
			try {
				addH5Urls(info, videoDatas);
			} catch (ParserException e) {
				e.printStackTrace();
				error = e;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Reporting and posting are best-effort: their errors are printed and the found URLs are
		// still returned.
		if (videoDatas.size() != 0) {
			try {
				// The view report needs a hash, which is set only when some play info decoded a
				// valid one.
				if ((!Utility.stringIsEmpty(info.videoId)) && (!Utility.stringIsEmpty(info.hashId))) {

					Map params = new HashMap();
					params.put("url", info.url);
					params.put("config", info.config);
					params.put("mediaid", info.mediaId);
					params.put("videoid", info.videoId);
					params.put("hashid", info.hashId);
					FunsionStatistic statistic = new FunsionStatistic(Utility.getContext(), params);
					statistic.vvReport();
				}

				this.infoMap.put("adinfo", "{}");
				// The resolved URL, after any mobile rewrite, is recorded before infoMap is posted
				// to the receiver.
				BaseParser.setLastUrl(url.toString());
				BaseParser.postInfo(BaseParser.getInfoReceiver(), this.infoMap);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return videoDatas;
		}

		// error holds the last ParserException from any step, so a later route's failure replaces
		// an earlier one's.
		if (error != null) {
			throw error;
		}

		throw new ParserException(6, "result is zero");
	}
}
