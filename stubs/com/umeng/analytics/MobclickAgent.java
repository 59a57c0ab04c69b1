// Stand-in for Umeng's page analytics (an analytics service, not rebuilt): no page is collected.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
