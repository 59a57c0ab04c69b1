/*
 * Supplies the kid player service with url playback. UrlSources turns each UrlMedia into one data
 * source keyed "url". OpenSdkPlayback drives the opensdk player and forwards its progress,
 * completion and errors to the service's listener. Notifications shows the url's file name and
 * stops the player when tapped. All of these are reached through one CocosPlayerComponents, which
 * holds the single player wrapper and is built lazily by provider().
 */
package com.ximalaya.ting.kid.cocos

import android.app.Application
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.view.Surface
import android.widget.RemoteViews
import com.ximalaya.ting.android.opensdk.player.service.XmMediaPlayerFactory
import com.ximalaya.ting.android.player.XMediaplayerImpl
import com.ximalaya.ting.kid.playerservice.component.ComponentProvider
import com.ximalaya.ting.kid.playerservice.component.Logger2
import com.ximalaya.ting.kid.playerservice.component.Marker
import com.ximalaya.ting.kid.playerservice.component.MediaSourceFactory
import com.ximalaya.ting.kid.playerservice.component.NotificationProvider
import com.ximalaya.ting.kid.playerservice.component.PlaybackControl
import com.ximalaya.ting.kid.playerservice.component.PlayerComponents
import com.ximalaya.ting.kid.playerservice.component.Transformer
import com.ximalaya.ting.kid.playerservice.internal.PlayerControl
import com.ximalaya.ting.kid.playerservice.model.Channel
import com.ximalaya.ting.kid.playerservice.model.DataSources
import com.ximalaya.ting.kid.playerservice.model.Media
import com.ximalaya.ting.kid.playerservice.model.UrlMedia
import com.ximalaya.ting.kid.playerservice.model.queue.ItemQueue
import com.ximalaya.ting.kid.playerservice.source.MediaLoader
import com.ximalaya.ting.kid.playerservice.source.Preparable
import java.io.IOException

/**
 * What the kid player service is built from in this app: the media are the urls the Cocos scripts
 * play, and the opensdk player plays them.
 */
class CocosPlayerComponents(private val application: Application) : PlayerComponents {

    /**
     * This wrapper is built together with the components, so every media is played by this one
     * player.
     */
    private val playback = OpenSdkPlayback(XmMediaPlayerFactory.getMediaPlayer(application))

    override fun setPlayerCore(core: PlayerControl) {
        // the notification's receiver is handed the core by the service itself
    }

    override fun getNotificationProvider(): NotificationProvider = Notifications(application)

    // the service's own logs are not kept
    override fun getLogger(): Logger2? = null

    override fun shutdown() {
        // the service's release already released the player
    }

    override fun getFeatures(): Marker = object : Marker {}

    override fun getApplication(): Application = application

    override fun getPlaybackControl(): PlaybackControl = playback

    override fun getMediaSourceFactory(): MediaSourceFactory = UrlSources

    override fun getTransformer(): Transformer = Transformer { it }

    override fun getLooper(): Looper = Looper.getMainLooper()

    companion object {
        /** The components are made once, when the service first asks for them. */
        @JvmStatic
        fun provider(application: Application): ComponentProvider {
            // Kotlin's lazy is synchronized by default, so concurrent first requests still build a
            // single instance. Each provider() call, however, gets its own holder, so two
            // providers would build two instances.
            val components by lazy { CocosPlayerComponents(application) }
            return ComponentProvider { components }
        }
    }
}

/** A url's media is a list of itself, and the url is its one channel. */
private object UrlSources : MediaSourceFactory {
    /**
     * Serves both as the single key of the DataSources map and as the channel's name.
     */
    private const val CHANNEL = "url"

    override fun initialize() {
        // a url needs nothing set up
    }

    /**
     * The cast throws ClassCastException for any Media that is not a UrlMedia. For example, a
     * UrlMedia with url u gives a map whose single entry is "url" to Channel("url", u, "").
     */
    override fun createDataSources(media: Media<*>): DataSources =
        DataSources(mapOf(CHANNEL to Channel(CHANNEL, (media as UrlMedia).url, "")))

    override fun createInfo(media: Media<*>): ItemQueue = ItemQueue()

    // the length is known only once the player has loaded the url
    override fun getPriority(media: Media<*>): Int = 0

    /**
     * A one-item loader: any id maps back to this same media, its id is 0 and its size is 1, and
     * prepare has nothing to load.
     */
    override fun createSource(media: Media<*>): Preparable = object : MediaLoader<Media<*>> {
        override fun getMedia(mediaId: Long): Media<*> = media
        override fun getId(media: Media<*>): Long = 0
        override fun getSize(): Long = 1
        override fun prepare() {}
    }
}

/**
 * The opensdk player as the service's engine: reset() starts the source set before it from the
 * position setStreamType() gave, once the player has prepared it.
 */
private class OpenSdkPlayback(private val player: XMediaplayerImpl) : PlaybackControl {
    /**
     * Stays null until setListener is called; events that arrive before then are dropped by the
     * safe calls.
     */
    private var listener: PlaybackControl.Listener? = null
    /**
     * Read by every prepared callback and never reset, so it also applies to later sources until
     * setStreamType changes it.
     */
    private var startPosition = 0

    init {
        // For example, after setStreamType(5000) the prepared player seeks to 5000 and then
        // starts, while with 0 it starts from the beginning without a seek.
        player.setOnPreparedListener {
            if (startPosition > 0) it.seekTo(startPosition)
            it.start()
        }
        // Each position report also passes the player's current duration to the listener.
        player.setOnPositionChangeListener { mp, position -> listener?.onProgress(position, mp.duration) }
        player.setOnCompletionListener { listener?.onComplete() }
        // For example, what 1, extra 2 and msg "x" reach the listener as IOException("player error
        // 1/2: x").
        player.setOnErrorListener { _, what, extra, msg ->
            listener?.onError(IOException("player error $what/$extra: $msg"))
            true
        }
    }

    override fun setCallback(callback: PlaybackControl.Callback2?) {}

    override fun setListener(listener: PlaybackControl.Listener) {
        this.listener = listener
    }

    override fun setStreamType(position: Int) {
        startPosition = position
    }

    // audio only: there is no picture to show
    override fun setSurface(surface: Surface?) {}

    /**
     * The reset comes first so that the player accepts a new source, whatever state the previous
     * one left it in.
     */
    override fun setDataSource(dataSource: String) {
        player.reset()
        player.setDataSource(dataSource)
    }

    /**
     * Asynchronous: playback begins in the prepared callback, not when this call returns.
     */
    override fun prepare() = player.prepareAsync()

    override fun seekTo(position: Int) = player.seekTo(position)

    override fun play() = player.start()

    override fun pause() = player.pause()

    override fun setVolume(v: Float) = player.setVolume(v, v)

    override fun release() = player.release()

    /**
     * Behaves exactly like prepare(), since both call prepareAsync.
     */
    override fun reset() = player.prepareAsync()

    // the opensdk player reports the position once a second by itself
    override fun setProgressInterval(intervalMs: Int) {}

    override fun setPlaybackSpeed(speed: Float) = player.setTempo(speed)
}

/** The playing url's name in the notification; tapping it stops the player. */
private class Notifications(private val context: Context) : NotificationProvider {
    /**
     * Prefixed with the package name so that this app's stop action cannot collide with another
     * app's.
     */
    private val stopAction = context.packageName + ".kidplayer.STOP"

    override fun getNotificationId() = 1001

    override fun getChannelId() = "kid_player"

    override fun getChannelName(): String = context.getString(R.string.app_name)

    override fun getSmallIcon() = R.drawable.svg_ic_ting_play

    /**
     * For example, a UrlMedia whose url path ends in /audio/song.mp3 gives "song.mp3". A url
     * without a path, or a media that is not a UrlMedia, gives an empty string.
     */
    override fun getTitle(data: Media<*>?): String =
        (data as? UrlMedia)?.let { Uri.parse(it.url).lastPathSegment } ?: ""

    override fun getSubtitle(data: Media<*>?) = ""

    override fun loadArtwork(data: Media<*>?): Bitmap? = null

    override fun buildMetadata(data: Media<*>?): MediaMetadataCompat = MediaMetadataCompat.Builder()
        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getTitle(data)).build()

    override fun updateNotification(
        mediaData: Media<*>?, player: PlayerControl, artwork: Bitmap?, remoteViews: RemoteViews,
        playAvailable: Boolean, canSeekToNextElement: Boolean
    ) {
        remoteViews.setTextViewText(android.R.id.text1, getTitle(mediaData))
        // The tap sends the stop broadcast to this package only. Android 12 and later require a
        // mutability flag such as FLAG_IMMUTABLE on every PendingIntent.
        remoteViews.setOnClickPendingIntent(android.R.id.text1, PendingIntent.getBroadcast(context, requestCode,
            Intent(stopAction).setPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE))
    }

    override fun getRequestCode() = 0

    override fun getArtworkUrl(data: Media<*>?) = ""

    override fun getSeekStep() = 15000

    override fun buildFlags(mediaData: Media<*>?, player: PlayerControl, playAvailable: Boolean, stopAvailable: Boolean) =
        android.R.layout.simple_list_item_1

    override fun getActionNames() = arrayOf(stopAction)

    override fun createReceiver(player: PlayerControl): BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Stops the player on every intent delivered, without checking its action.
            player.stop()
        }
    }
}
