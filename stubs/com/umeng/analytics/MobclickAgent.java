// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): page statistics that do nothing.
package com.umeng.analytics;

public final class MobclickAgent {

    public static void setPageCollectionMode(PageMode mode) {
    }

    public enum PageMode {
        AUTO, MANUAL
    }
}
