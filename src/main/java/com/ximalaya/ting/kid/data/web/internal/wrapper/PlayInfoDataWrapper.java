/*
 * Response envelope whose data is a PlayInfoWrapper. toString prints the message, the code and the
 * data's own toString.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class PlayInfoDataWrapper extends BaseWrapper<PlayInfoWrapper> {

    @Override
    public String toString() {
        return "PlayInfoDataWrapper{" +
                "msg='" + msg + '\'' +
                ", ret=" + ret +
                ", data=" + data +
                '}';
    }
}
