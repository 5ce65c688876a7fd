/*
 * Declares the operations a video player exposes. These cover setup through init and a data source
 * or URL, and playback control such as start, pause, seekTo, stop and reset. They also cover
 * queries on state, position, size, rotation and available qualities, and registration of state,
 * play-event and frame listeners. The play-event and frame listener types are the same ones
 * PlayEventDispatcher forwards to. The interface fixes no call order; it only declares the methods
 * and the integer constants below.
 */
package com.youku.player.manager;

import android.content.Context;

import com.youku.player.entity.LanguageBean;
import com.youku.player.manager.datasource.DataSource;
import com.youku.upsplayer.module.Attachment;

import java.util.ArrayList;
import java.util.List;

public interface PlayerControl {

    /**
     * Player states are plain ints, and they share the values 0 to 2 with the SCALE_ constants, so
     * an int alone does not tell which set it belongs to.
     */
    public final static int STATE_IDLE = 0;
    public final static int STATE_PREPARING = 1;
    public final static int STATE_PLAYING = 2;
    public final static int SCALE_FIT = 0;
    public final static int SCALE_FILL = 1;
    public final static int SCALE_CROP = 2;

    /**
     * Quality levels are numbered upward from 0, in the order low, medium, high, super, HD.
     */
    public final static int QUALITY_LOW = 0;
    public final static int QUALITY_MEDIUM = 1;
    public final static int QUALITY_HIGH = 2;
    public final static int QUALITY_SUPER = 3;
    public final static int QUALITY_HD = 4;

    /**
     * player初始化
     *
     */
    public void init(Context activity);

    /**
     * 设置视频数据源
     *
     * @param dataSource 视频数据源
     */
    public void setDataSource(DataSource dataSource);

    /**
     * 设置视频地址
     *
     * @param url 视频地址
     */
    public void setVideoUrl(String url);

    /**
     * 设置播放配置
     */
    public void setOptions(boolean hardwareDecode, boolean isAds);

    /**
     * 是否循环播放
     */
    public void setLooping(boolean b);

    /**
     * 设置播放音量
     */
    public void setVolume(Float leftVolume, Float rightVolume);

    /**
     * 是否播放中
     */
    public boolean isPlaying();

    /**
     * 获取播放总时间
     */
    public int getDuration();

    /**
     * 获取当前播放进度
     */
    public int getCurrentPosition();

    /**
     * 播放器开始播放
     */
    public void start();

    /**
     * 播放器跳转到特定进度
     */
    public void seekTo(int seekTime);

    /**
     * 设置视频显示模式
     *
     * @param screenMode 显示模式
     */
    public void setScreenMode(int screenMode);

    /**
     * 暂停播放
     */
    public void pause();

    /**
     * 增加播放器状态监听回调
     */
    public void addPlayStateListener(PlayEvent.PlayStateListener listener);

    /**
     * 播放器重置
     */
    public void reset();

    /**
     * 增加播放器事件监听回调
     */
    public void addPlayEventListener(PlayEvent.PlayEventListener listener);

    /**
     * 播放器截图回调
     */
    public void addFrameListener(FrameEvent.Listener listener);

    /**
     * 获取视频宽度
     */
    public int getVideoWidth();

    /**
     * 获取视频高度
     */
    public int getVideoHeight();

    /**
     * 视频是否暂停中
     */
    public boolean isPaused();

    /**
     * 视频是否直播
     */
    public boolean isLive();

    /**
     * 视频是否加载中
     */
    public boolean isBuffering();

    /**
     * 视频是否播放完成
     */
    public boolean isCompleted();

    public void setSpeed(int seekTime);

    public boolean isQualitySupported(int quality);

    public int getQualityIndex(boolean isLocal);

    public boolean isDecodeSupported(int decodeMode);

    public int getRotation(); // 获取视频旋转角度

    public boolean selectLanguage(LanguageBean language); // 选择视频字幕语言

    public int getBufferedPosition(); // 获取缓冲进度

    public int getStreamType(); // 获取视频的编码格式

    public int getVolume();

    public boolean isDefinitionSupported(int quality);

    public void stop(); // 视频停止播放，同时清除view

    public PlayInfo getPlayInfo();

    public boolean canSwitchDefinition(int nextDefinition);// 是否能够切换到nextDefinition画质

    /**
     * Qualities come back as any List, while getAttachments is declared to return the concrete
     * ArrayList type, so implementations must build an ArrayList for attachments.
     */
    public List<Integer> getSupportedQualities();

    public ArrayList<Attachment> getAttachments();
}
