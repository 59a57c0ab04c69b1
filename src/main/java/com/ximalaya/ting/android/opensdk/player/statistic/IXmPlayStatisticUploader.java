package com.ximalaya.ting.android.opensdk.player.statistic;

import java.util.Map;

/**
 * Event codes for onEvent. Values are sent as Message.what, so they must stay unique; 36 is
 * unused.
 */
public interface IXmPlayStatisticUploader {
    /**
     * 全屏播放
     */
    int EVENT_ON_FULL_SCREEN_PLAY = 0;

    /**
     * 有了播放进度
     */
    int EVENT_ON_PLAY_BACK_PROGRESS = 1;

    /**
     * 卡顿了一次
     */
    int EVENT_ON_BLOCK = 2;

    /**
     * 开始上传
     */
    int EVENT_DO_UPLOAD = 3;

    /**
     * 开始播放，用来计算时间，在onStartPlay时
     */
    int EVENT_ON_START_PLAY = 4;

    /**
     * 播放已经结束，用来计算时间,在onPause或者切出去时
     */
    int EVENT_ON_END_PLAY = 5;

    /**
     * 设置开始播放的秒数
     */
    int EVENT_SET_START_SECOND = 6;

    /**
     * 设置退出时候的秒数
     */
    int EVENT_SET_BREAK_SECOND = 7;

    /**
     * 设置有效的播放时间长度
     */
    int EVENT_SET_DURATION_SEC = 8;

    /**
     * 设置播放的类型，在线还是离线，登录还是未登录状态
     */
    int EVENT_SET_PLAY_TYPE = 9;

    /**
     * 设置播放的源，如feed、社区页面等
     */
    int EVENT_SET_PLAY_SOURCE = 10;

    /**
     * 设置播放的URL
     */
    int EVENT_SET_PLAY_URL = 11;

    /**
     * 设置开始播放的时间
     */
    int EVENT_SET_START_TIME = 12;

    /**
     * 设置加载数据时的时间
     */
    int EVENT_SET_LOADING_TIME = 13;

    /**
     * 卡顿的时长
     */
    int EVENT_ADD_BLOCK_DURATION = 14;

    /**
     * 屏幕关闭的时长
     */
    int EVENT_ADD_SCREEN_OFF_DURATION = 15;

    /**
     * 配音模式
     */
    int EVENT_SET_DUB_SHOW_MODEL = 16;

    /**
     * 设置ProgramId
     */
    int EVENT_SET_PROGRAM_ID =17;


    /**
     * 设置ProgramScheduleId
     */

    int EVENT_SET_PROGRAM_SCHEDULE_ID = 18;
    /**
     * 设置播放的结束时间
     */
    int EVENT_SET_END_TIME = 19;

    /**
     * 设置上传的客户端流量
     */
    int EVENT_SET_CLIENT_TRAFFIC = 20;

    /**
     * 设置回听源RecSrc
     */
    int EVENT_SET_REC_SRC = 21;

    /**
     * 设置tag  RecTrack
     */
    int EVENT_SET_REC_TRACK = 22;

    /**
     * 设置 连接的状态 在线、离线、未登陆状态判断
     */
    int EVENT_SET_CONNECT_TYPE = 23;

    /**
     * 设置 连接的设备类型  手机、蓝牙音箱、汽车蓝牙、车载系统、智能手表、其它设备、小雅音箱
     */
    int EVENT_SET_CONNECT_DEVICE = 24;

    /**
     * 设置 连接的设备名称
     */
    int EVENT_SET_CONNECT_DEVICE_NAME = 25;

    /**
     * 设置 播放资源，体育直播、新闻、儿童故事
     */
    int EVENT_SET_XM_UPLOAD_PLAY_RESOURCE = 26;
    /**
     * 设置 音乐的 TID 值
     */
    int EVENT_SET_TID = 27;

    /**
     * 添加切入秒数
     */
    int EVENT_ADD_SWITCH_IN_SEC = 28;

    /**
     * 添加切出秒数
     */
    int EVENT_ADD_SWITCH_OUT_SEC = 29;

    /**
     * 添加但是还没有上传的Key/Value参数
     */
    int EVENT_ADD_PARAMS = 30;

    /**
     * 设置展示时长（秒）
     */
    int EVENT_SET_SHOW_DURATION_SEC = 31;

    /**
     * 设置自然播放时长
     */
    int EVENT_SET_NATURE_DURATION_SEC =32;

    /**
     * 广告展示对应的ID
     */
    int EVENT_SET_SHOW_TYPE = 33;

    /**
     * 编辑模式
     */
    int EVENT_SET_FEED_DUB_SHOW_MODEL = 34;

    /**
     * 添加暂停时间
     */
    int EVENT_ADD_PAUSED_TIME = 35;

    /**
     * 设置 NextType
     * -1:播放完成,
     * -2:暂停播放,
     * -3:播放错误,
     * -5:离线播放完成,
     * -4:下一曲,
     * -6:上一曲,
     * -99:其他
     */
    int EVENT_NEXT_TYPE = 37;

    /**
     * 是否关闭屏幕
     */
    int EVENT_IS_CLOSE_SCREEN = 38;

    /**
     * 播放时的音质
     */
    int EVENT_PLAY_TONE_QUALITY = 39;


    /**
     * Payload type must match what the handler expects for the code (Integer, Long, String or
     * Boolean); a mismatch is dropped without error.
     */
    void onEvent(int eventCode, Object param);

    /**
     * 向上传服务提交任务
     *
     * @param runnable 要执行的任务
     */
    void postRunnable(Runnable runnable);

    /**
     * 开始上传统计
     */
    void upload();

    /**
     * 释放资源
     */
    void release();

    /**
     * @param listener 上传动作事件监听器
     */
    void setEventListener(IUploaderEventListener listener);

    /**
     * @param type 上传管理器的类型
     */
    void setUploaderType(int type);

    /**
     * @return 上传管理器的类型
     */
    int getUploaderType();

    /**
     * Builds the key/value parameters sent with the upload or saved offline.
     */
    Map<String, String> getParams();

}
