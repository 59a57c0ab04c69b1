/*
 * Plain bean holding only a nickname, which stays null until setNickname is called.
 */
package com.ximalaya.ting.android.opensdk.model.album;

/** The person who reads a track. */
public class Announcer {
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
