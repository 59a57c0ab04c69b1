/*
 * Singleton factory that builds a new player on every call: the simple type yields a SimplePlayer,
 * and any other type yields a SimpleMixPlayer wired with XmMediaPlayerFactory's default data
 * source interceptor.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.base;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.player.service.XmMediaPlayerFactory;

public enum SimpleMediaPlayerFactory {

    INS;

    public final IMediaPlayer createPlayer(Context context, PlayerType mediaType) {
        IMediaPlayer player;
        // A null mediaType throws NullPointerException here, as any switch on a null enum does.
        switch (mediaType) {
            case MEDIA_TYPE_SIMPLE:
                player = new SimplePlayer();
                break;
            default:
                player = new SimpleMixPlayer(context, XmMediaPlayerFactory.getDefaultDataSourceInterceptor());
                break;
        }
        return player;
    }

    public enum PlayerType {
        MEDIA_TYPE_DEFAULT, MEDIA_TYPE_SIMPLE // 默认Player、简单Player
    }

}
