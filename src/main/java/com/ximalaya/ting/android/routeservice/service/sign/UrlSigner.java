package com.ximalaya.ting.android.routeservice.service.sign;

import com.ximalaya.ting.android.routeservice.base.IService;

/**
 * URL签名服务接口
 * <p>
 * 返回一个签名串
 */
public interface UrlSigner extends IService {
    /**
     * 生成签名
     *
     * @param curTime 当前时间戳
     * @return 签名串
     */
    String signUrl(long curTime);
}
