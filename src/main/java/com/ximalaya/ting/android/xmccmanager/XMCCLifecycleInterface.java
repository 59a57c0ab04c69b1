package com.ximalaya.ting.android.xmccmanager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 星球暴露出的生命周期回调
 */
public interface XMCCLifecycleInterface {

    /**
     * 页面被创建
     */
    void onCocosActivityCreate(AppCompatActivity appActivity);

    /**
     * 星球页面被关闭
     */
    void onCocosActivityDestroy(AppCompatActivity appActivity);

}
