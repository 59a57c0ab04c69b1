/*
 * Gives empty implementations of the five channel events, taking Media rather than MediaWrapper,
 * so a subclass overrides only the events it needs.
 */
package com.ximalaya.ting.kid.playerservice.callback;

import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;

public class PlayerChannelListenerAdapter {

    public void onChannelLoading(Media media, Channel channel) {
    }

    public void onChannelLoaded(Media media, Channel channel) {
    }

    public void onChannelSwitched(Media media, Channel oldChannel, Channel newChannel) {
    }

    public void onChannelFailed(Media media, Channel channel, PlayerError error) {
    }

    public void onChannelReleased(Media media, Channel channel) {
    }
}
