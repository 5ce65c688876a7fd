/*
 * Keeps the candidate streams for one video as a list of PlayerStrategy entries and picks the one
 * to play. Each entry wraps a StreamDefinition built from quality, audio, type, URL and an
 * optional language. Callers fill the list with addResult or addResultWithLanguage, may order it
 * with sortResults, and then call findBestResult or findResultByDefinition. Both find methods scan
 * in list order, so sorting first decides which of several equal matches wins. Each pick is kept
 * in selectedResult for getSelectedResult, and clear releases every entry before emptying the
 * list.
 */
package com.youku.player.manager;

import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.QualityConvertUtil;
import com.youku.player.entity.PlayerTypes;
import com.youku.player.manager.strategy.PlayerDefinitionHelper;
import com.youku.player.manager.strategy.PlayerStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 与PlayerStrategy相关的类， 集合了各种相应Vid的结果列表，并选择更合适的播放列表
 *
 */
public class StreamResultList extends ArrayList<PlayerStrategy> {

    private static final long serialVersionUID = -3019503553816000798L;

    private static final String TAG = "ResultList";

    /**
     * The last entry chosen by a find method. It is null when the list was empty or nothing
     * matched, and it may be a copy that is not itself in the list.
     */
    private PlayerStrategy selectedResult = null;

    public StreamResultList() {
    }

    // --------------------------------------------
    // 添加播放地址
    // --------------------------------------------
    public void addResult(String url, int vidQ, int audioL, int type) {
        PlayerStrategy result;
        // An entry with a null or empty URL is dropped with a warning. No duplicate check is made,
        // so the same URL can be added more than once.
        if (TextUtils.isEmpty(url)) {
            LG.w(TAG, "TextUtils.isEmpty(uri)");
        } else {
            StreamDefinition config = new StreamDefinition(vidQ, audioL, type, url);
            LG.d(TAG, "add uri:" + url);
            result = new PlayerStrategy(config);
            add(result);
        }
    }

    public void addResultWithLanguage(String url, int vidQ, int audioL, int type,
            String language) {
        PlayerStrategy result;
        if (TextUtils.isEmpty(url)) {
            LG.w(TAG, "TextUtils.isEmpty(uri)");
        } else {
            StreamDefinition config = new StreamDefinition(vidQ, audioL, type, url, language);
            LG.d(TAG, "add uri:" + url + " ,language : " + language);
            result = new PlayerStrategy(config);
            add(result);
        }
    }

    // ------------------
    // Getter函数
    // ------------------
    // 根据画质查找相应的播放地址，找不到时取第一个
    public PlayerStrategy findResultByDefinition(int quality) {
        LG.d(TAG, "getResultByDefinition:size=" + this.size());
        // Only the raw config.quality is compared here, whereas findBestResult converts qualities
        // through quality2Definition first. Example: with qualities [2, 1] in list order, a
        // request for 3 finds no match, so the first entry, quality 2, is returned.
        for (PlayerStrategy result : this) {
            if (result.config.quality == quality) {
                selectedResult = result;
                return selectedResult;
            }
        }
        if (this.size() > 0) {
            selectedResult = this.get(0);
        } else {
            selectedResult = null;
        }
        return selectedResult;
    }

    /**
     * 依次尝试: 选择与配置匹配的最好的 > 更低清晰度中最好的 > 缺省
     */
    public PlayerStrategy findBestResult(int definition, int type, String language) {

        if (this.size() > 0) {
            // An empty or null language becomes "default", and an entry's source must then equal
            // that value, ignoring case, for the entry to match.
            if (TextUtils.isEmpty(language)) {
                language = "default";
                LG.d(TAG, "language(in) is null.");
            }
            // The level loop counts down to 1, so level 0 is never tried there. Example: a request
            // that converts to 3, with entries only at converted level 2, finds nothing at 3 and
            // returns the first language match at 2.
            int quality = QualityConvertUtil.quality2Definition(definition);

            // 从请求的清晰度开始逐级向下匹配
            for (int index = quality; index > 0; --index) {
                for (PlayerStrategy result : this) {
                    if (null == result || null == result.config) {
                        LG.d(TAG, "continue index : " + index);
                        continue;
                    }
                    LG.d(TAG, "getResultByDefinitionAndType decodeType(in) : " + type
                            + " ,definition(in) : " + index + " ,quality : "
                            + QualityConvertUtil.quality2Definition(result.config.quality) + " ,stream : "
                            + result.config.streamType + " ,lanugage " + language);
                    // When decode type 0 is requested, the entry itself must have stream type 0,
                    // decode type 0, the current level and the language. Any other requested type
                    // needs only the level and the language.
                    if (type == 0) {
                        if (result.config.streamType == 0
                                && result.getDecodeType() == type
                                && QualityConvertUtil.quality2Definition(result.config.quality) == index
                                && language.equalsIgnoreCase(result.source)) {
                            selectedResult = result;
                            LG.d(TAG, "accurate find(" + type + ") ,quality : " + index);
                            return selectedResult;
                        }
                    } else {
                        if (QualityConvertUtil.quality2Definition(result.config.quality) == index
                                && language.equalsIgnoreCase(result.source)) {
                            // An entry with a nonzero decode type is returned as it is, even if
                            // its type differs from the one requested. An entry with decode type 0
                            // is copied, and the copy gets the requested type while the list entry
                            // stays unchanged. A null copy lets the scan go on.
                            if (result.getDecodeType() != 0) {
                                selectedResult = result;
                                LG.d(TAG, "accurate find(" + type + ") ,quality : " + index);
                                return selectedResult;
                            } else {
                                PlayerStrategy tmpSelResult = result
                                        .copy();
                                if (tmpSelResult != null) {
                                    tmpSelResult.setDecodeType(type);
                                    selectedResult = tmpSelResult;
                                    LG.d(TAG, "tmpResult accurate find(" + type + ") ,quality : "
                                            + index);
                                    return selectedResult;
                                }
                            }
                        }
                    }
                }
            }

            // 清晰度都不匹配时: 解码类型非0取第一个地址,
            // 否则取语言与格式匹配或类型为5的第一个地址
            for (PlayerStrategy result : this) {
                // The entry picked here is never copied or given the requested decode type, so its
                // own decode type may differ from type.
                if (type == 0
                        && ((result.config.streamType == 0
                        && language.equalsIgnoreCase(result.source))
                        || result.config.type == 5)) {
                    selectedResult = result;
                    LG.d(TAG, "default, don't match definition find(" + type + ")");
                    return selectedResult;
                } else if (type != 0) {
                    selectedResult = this.get(0);
                    LG.d(TAG, "default, don't match definition find(" + type + ")");
                    return selectedResult;
                }
            }
        } else {
            LG.d(TAG, "size is 0");
            selectedResult = null;
            return selectedResult;
        }

        selectedResult = null;
        LG.d(TAG, "no found");
        return selectedResult;
    }

    public List<Integer> getSupportedDefinitions(int currentDecodeType) {
        LG.d(TAG, "getSupportDefinitions currentDecodeType :  " + currentDecodeType);
        List<Integer> entries = new ArrayList<Integer>();
        // Each quality is listed once, in the order it first appears, so the output follows
        // whatever order sortResults or the adds left in the list.
        if (0 == currentDecodeType) {
            for (PlayerStrategy result : this) {
                if (!entries.contains(result.config.quality)
                        && result.config.streamType == 0) {
                    entries.add(result.config.quality);
                    LG.d(TAG,
                            "getSupportDefinitions StreamType m3u8 add mQuality : "
                                    + result.config.quality);
                }
            }
        } else {
            AppContext.getInstance();
            PlayerTypes ua = PlayerUACheckUtils.getPlayerSaveUA(AppContext.getContext());
            for (PlayerStrategy result : this) {
                if (!entries.contains(result.config.quality)) {
                    // Each quality is offered unless selectDecodeType maps it to 0 under the saved
                    // user agent. In that case it is kept only if some entry of that quality has
                    // stream type 0. Example: a quality mapped to 0 whose entries all have nonzero
                    // stream types is left out.
                    int tmpDecode = PlayerDefinitionHelper.selectDecodeType(result.config.quality, ua);
                    LG.d(TAG, "tmpDecodeType : " + tmpDecode);
                    if (tmpDecode == 0) {
                        boolean exist = hasSystemResult(result.config.quality);
                        if (exist) {
                            entries.add(result.config.quality);
                            LG.d(TAG, "StreamType MPEG4 m3u8 add mQuality : "
                                    + result.config.quality);
                        }
                    } else {
                        entries.add(result.config.quality);
                        LG.d(TAG, "StreamType MPEG4 add mQuality : "
                                + result.config.quality);
                    }
                }
            }
        }
        LG.d(TAG, "getSupportDefinitions definitions : " + entries.toString() + " ,size : "
                + entries.size());
        return entries;
    }

    // 选择的画质是否存在系统解码结果
    private boolean hasSystemResult(int definition) {
        // Every entry is checked regardless of language or decode type, so a stream-type-0 entry
        // in another language still counts.
        for (PlayerStrategy result : this) {
            if (definition == result.config.quality
                    && result.config.streamType == 0) {
                LG.e(TAG, "systemResultIsExist quality is find, true ");
                return true;
            }
        }
        LG.e(TAG, "systemResultIsExist quality not found, false ");
        return false;
    }

    // 按语言、解码类型、清晰度、格式排序
    public void sortResults() {
        LG.d(TAG, "before sort:");
        for (PlayerStrategy result : this) {
            LG.d(TAG, "Lang:" + result.source + "|DecodeType:"
                    + result.getDecodeType() + "|quality:" + result.config.quality
                    + "|" + result.config);
        }
        // Collections.sort is stable, so entries equal on all four keys keep their insertion
        // order.
        Collections.sort(this, new ResultComparator());
        LG.d(TAG, "after sort:");
        for (PlayerStrategy result : this) {
            LG.d(TAG, "Lang:" + result.source + "|DecodeType:"
                    + result.getDecodeType() + "|quality:" + result.config.quality
                    + "|" + result.config);
        }
    }

    @Override
    public void clear() {
        try {
            // selectedResult may be a copy made by findBestResult that the loop below never
            // reaches, so its config is cleared here separately.
            if (selectedResult != null) {
                selectedResult.config = null;
            }
            PlayerStrategy result;
            Iterator<PlayerStrategy> iterator = iterator();
            // Each entry is released before it is removed through the iterator. If an exception
            // occurs, it is printed and swallowed, which can leave the list partly cleared.
            while (iterator.hasNext()) {
                result = iterator.next();
                if (result != null) {
                    result.release();
                }
                iterator.remove();
            }
            super.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PlayerStrategy getSelectedResult() {
        return selectedResult;
    }

    private class ResultComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareResults(((PlayerStrategy) lhs), ((PlayerStrategy) rhs));
        }

        // 先按语言，同语言时： 1、解码类型 2、清晰度 3、格式
        public int compareResults(PlayerStrategy src, PlayerStrategy dst) {
            // Source is ordered ascending and case-sensitively, although the find methods match
            // language ignoring case. The other keys subtract src from dst, so they sort
            // descending. Example: with the same source, src decode type 1 and dst decode type 0
            // give 0 - 1 = -1, so the type-1 entry comes first.
            int result = src.source.compareTo(dst.source);

            if (result == 0) {
                result = dst.getDecodeType() - src.getDecodeType();
                if (result == 0) {
                    result = dst.config.quality - src.config.quality;
                    if (result == 0) {
                        result = dst.config.streamType
                                - src.config.streamType;
                    }
                }
            }
            return result;
        }
    }
}
