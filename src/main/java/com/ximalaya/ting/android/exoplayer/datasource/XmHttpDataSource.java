/*
 * The two constants hold the same inherited tag, so error messages can be matched against either
 * name with the same result.
 */
package com.ximalaya.ting.android.exoplayer.datasource;

/**
 * The players' HTTP source: InterceptorHttpDataSource under the name the players use. Its content
 * errors carry ERROR_TAG in their message, which tells the players to drop the cached copy.
 */
public class XmHttpDataSource extends InterceptorHttpDataSource {
    public static final String ERROR_TAG = contentErrorTag;
    public static final String ERROR_MESSAGE = contentErrorTag;

    public XmHttpDataSource(DataSourceConfig config) {
        super(config);
    }
}
