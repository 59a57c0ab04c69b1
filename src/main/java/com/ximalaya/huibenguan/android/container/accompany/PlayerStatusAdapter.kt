/*
 * Every IXmPlayerStatusListener callback has an empty body, so a subclass registered with the
 * player overrides only the events it reacts to.
 */
package com.ximalaya.huibenguan.android.container.accompany

import com.ximalaya.ting.android.opensdk.model.PlayableModel
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException

/**
 * A player listener that ignores every event; screens override the events they show.
 */
open class PlayerStatusAdapter : IXmPlayerStatusListener {
    override fun onPlayStart() {}
    override fun onPlayPause() {}
    override fun onPlayStop() {}
    override fun onSoundPlayComplete() {}
    override fun onSoundPrepared() {}
    override fun onSoundSwitch(lastModel: PlayableModel?, curModel: PlayableModel?) {}
    override fun onBufferingStart() {}
    override fun onBufferingStop() {}
    override fun onBufferProgress(percent: Int) {}
    override fun onPlayProgress(currPos: Int, duration: Int) {}
    /**
     * This is the one callback that returns a value. It gives false for every error unless a
     * subclass overrides it.
     */
    override fun onError(exception: XmPlayerException?): Boolean = false
}
