/*
 * Every getInstance call returns a new instance; the context argument is not kept.
 */
package com.ximalaya.ting.android.xmpointtrace;

import android.content.Context;

public class XMPointTraceApi {


    private XMPointTraceApi(Context context) {

    }

    public static XMPointTraceApi getInstance(Context context) {

        return new XMPointTraceApi(context);
    }

}
