package com.ximalaya.ting.android.xmpagemonitor;

import java.util.Map;

/**
 * 类描述：页面加载时间检测模型
 */
public class PageLoadModel {
    /**
     * Set to the elapsed milliseconds when the column check succeeds, or to 10000 when the check
     * times out.
     */
    public int pixelCheckTime; // 像素检测时间
    public int businessTime; // 业务侧接口调用时间
    /**
     * 1 means the pixel condition was met, 2 means the 10 second timeout was reached.
     */
    public int checkOverReason; // 检测停止原因
    public String tag; // 检测的页面tag
    /**
     * Set to 1 only when startCheck is called with type 0; otherwise it stays at the default 0.
     */
    public int pageType; // 1 h5 | 0 native
    public Map<String,String> extralInfo; // 扩展字段
}
