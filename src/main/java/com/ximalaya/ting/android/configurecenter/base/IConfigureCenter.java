package com.ximalaya.ting.android.configurecenter.base;

import android.content.Context;

import com.ximalaya.ting.android.configurecenter.exception.NoCreateSignatureException;

/**
 * 配置中心对外接口，为操作配置中心开放的接口。
 *
 */
public interface IConfigureCenter extends IQuery {

    /**
     * 切换配置中心的环境
     * @param env 1正式环境；4测试环境；6预发布或者灰度布环境；
     */
    void switchEnvironment(Context context, int env);

    /**
     * 设置配置中心环境 1正式环境；4测试环境；6预发布或者灰度布环境；
     * @param env IConfigureCenter#Environment#ENVIRONMENT_ON_LINE 等
     */
    void setEnvironment(int env);

    /**
     * 获取配置中心的环境
     * @return
     */
    int getEnvironment();


    /**
     * 监听配置拉取状态
     * @param configureCallback
     * @deprecated 使用 ConfigureCallback，而不是使用 ConfigFetchCallback
     */
    @Deprecated
    void registerConfigFetchCallback(ConfigFetchCallback configureCallback);

    /**
     * 反注册监听配置拉取
     * @param configureCallback
     */
    void unRegisterConfigFetchCallback(ConfigFetchCallback configureCallback);
    /**
     * 初始化配置中心
     * @param context
     * @param cs 加签规则
     * @return 配置中心实例
     */
    IConfigureCenter init(Context context, ICreateSignature cs);

    /**
     * 更新配置到最新版本，全量更新
     * @param context
     * @param userIdStr 业务用户id
     * @throws NoCreateSignatureException
     */
    void update(Context context, String... userIdStr) throws NoCreateSignatureException;

    /**
     * 处理推送到设备的字符串
     * @param context
     * @param pushMsg
     * @throws NoCreateSignatureException
     */
    void handlePushInfo(Context context, String pushMsg) throws NoCreateSignatureException;

    /**
     * 移除配置缓存
     * @param context
     */
    void removeConfigSettings(Context context);

    /**
     * 更新设备指纹
     * @param context
     */
    void upDateFp(Context context);

    /**
     * 获取设备指纹
     * @param context
     */
    String getFpData(Context context);

    /**
     * 获取ab bucket 信息
     * @param context
     * @return
     */
    String getXABTestBucketIds(Context context);

    /**
     * 配置中心环境
     */
    @interface Environment {
        /**
         * Value 1 selects the online environment; setEnvironment and switchEnvironment take these
         * same constants.
         */
        int ENVIRONMENT_ON_LINE = 1;
        //测试环境
        int ENVIRONMENT_TEST = 4;
        //预发布环境
        int ENVIRONMENT_UAT = 6;
    }

    /**
     * 监听更新结果
     */
    interface ConfigureCallback {
        /**
         * success is false when the fetch failed, so one callback reports both outcomes.
         */
        void onResult(boolean success);
    }

    /**
     * @deprecated 使用ConfigureCallback，表现意思更加清晰
     */
    @Deprecated
    interface ConfigFetchCallback {
        /**
         * Deprecated pair; ConfigureCallback folds both outcomes into a single onResult(boolean).
         */
        void onUpdateSuccess();

        void onRequestError();
    }


    /**
     *
     * 异步监听获取配置
     */
    interface AsyncConfigCallback {

        /**
         *
         * @param group 命名空间
         * @param keys  key， 唯一标示
         * @param data  数据，类型可能有
         *  {@link com.ximalaya.ting.android.configurecenter.base.IQuery#getBool()}
         *  {@link com.ximalaya.ting.android.configurecenter.base.IQuery#getInt()}
         *  {@link com.ximalaya.ting.android.configurecenter.base.IQuery#getFloat()}
         *  {@link com.ximalaya.ting.android.configurecenter.base.IQuery#getString()}
         *  {@link com.ximalaya.ting.android.configurecenter.base.IQuery#getList()}
         *  {@link com.ximalaya.ting.android.configurecenter.base.IQuery#getMap()}
         *  {@link com.ximalaya.ting.android.configurecenter.base.IQuery#getJson()}
         */
        void onData(String group, String keys, Object data);
    }

    /**
     * 注册配置更新
     * @param callback
     */
    void registerConfigureCallback(ConfigureCallback callback);

    /**
     * 反注册配置更新
     * @param callback
     */
    void unRegisterConfigureCallback(ConfigureCallback callback);

    /**
     * Only removal is declared here for async callbacks; no matching registration method appears
     * in this interface.
     */
    void removeAsyncConfigCallback(AsyncConfigCallback callback);


}
