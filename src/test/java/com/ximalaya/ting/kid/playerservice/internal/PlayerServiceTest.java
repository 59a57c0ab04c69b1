/*
 * Runs PlayerService under Robolectric with host components built here. FakeEngine records what
 * the player asks of the engine and exposes the listener the player registers. FakeSource returns
 * one channel or throws, and HostComponents hands both out together with the main looper. Each
 * test binds through a PlayerManager.Stub proxy, issues commands one state at a time and polls the
 * player state while pumping the main looper; the Recorder, handed to the core, collects
 * callbacks. JUnit builds a new instance per test, so the fakes are fresh each time, and the
 * service is destroyed after every test. Parcel round trips of PlayerError and random-cursor
 * bounds are checked as well.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Surface;
import android.widget.RemoteViews;

import com.ximalaya.ting.kid.playerservice.IPlayerManager;
import com.ximalaya.ting.kid.playerservice.PlayerManager;
import com.ximalaya.ting.kid.playerservice.PlayerServiceConnector;
import com.ximalaya.ting.kid.playerservice.callback.ErrorListener;
import com.ximalaya.ting.kid.playerservice.component.Logger2;
import com.ximalaya.ting.kid.playerservice.component.Marker;
import com.ximalaya.ting.kid.playerservice.component.MediaSourceFactory;
import com.ximalaya.ting.kid.playerservice.component.NotificationProvider;
import com.ximalaya.ting.kid.playerservice.component.PlaybackControl;
import com.ximalaya.ting.kid.playerservice.component.Transformer;
import com.ximalaya.ting.kid.playerservice.internal.camera.playorder.Cursor2;
import com.ximalaya.ting.kid.playerservice.internal.camera.playorder.CursorFactory;
import com.ximalaya.ting.kid.playerservice.internal.remote.MediaButtonReceiver;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.MediaId;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.queue.ItemQueue;
import com.ximalaya.ting.kid.playerservice.source.MediaLoader;
import com.ximalaya.ting.kid.playerservice.source.Preparable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The player service as the app binds it: commands go through the service's binder, the engine
 * reports back through its listener, and the host's player core hears the state events.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    /**
     * HostComponents returns these same instances, so tests can inspect what the service did to
     * them.
     */
    private final FakeEngine engine = new FakeEngine();
    private final FakeSource source = new FakeSource();
    private final Recorder recorder = new Recorder();
    private HostComponents components;
    private ServiceController<PlayerService> service;
    private IPlayerManager manager;
    private TestMedia media;
    private Channel channel;

    @Before
    public void setUp() throws Exception {
        components = new HostComponents(RuntimeEnvironment.getApplication());
        // The supplier reads the components field each time it is called, so a test can replace
        // components before building a new service.
        PlayerServiceConnector.init(RuntimeEnvironment.getApplication(), () -> components);

        // core is only assigned through setPlayerCore, so service creation must hand it in before
        // the next line uses it.
        service = Robolectric.buildService(PlayerService.class).create();
        manager = PlayerManager.Stub.asInterface(service.get().onBind(new Intent()));
        // Hands the Recorder to the core so player callbacks land in its events and error.
        components.core.tryCommand(recorder);
        media = new TestMedia(1);
        // This channel's URL is what the engine is expected to receive as its data source.
        channel = channel("normal", "http://media/1.mp3");
    }

    @After
    public void tearDown() {
        // Destroying the service after each test stops it from outliving the test.
        service.destroy();
    }

    @Test
    public void playsMediaThroughToAllComplete() throws Exception {
        startPlaying();
        assertEquals("http://media/1.mp3", engine.dataSource);
        // FakeEngine sets started in reset(), not play(), so this checks that the player reset the
        // engine.
        assertTrue(engine.started);

        // Simulates the engine reporting 4000 ms played of 9000 ms; position and duration must
        // follow.
        engine.listener.onProgress(4000, 9000);
        waitFor(() -> position() == 4000);
        assertEquals(9000, manager.getDuration());

        // The list holds one media, so completing it must also produce allComplete.
        engine.listener.onComplete();
        waitFor(() -> state().isAllComplete());
        assertTrue(recorder.events.contains("complete"));
        assertTrue(recorder.events.contains("allComplete"));
    }

    @Test
    public void pausesAndResumesTheEngine() throws Exception {
        startPlaying();

        manager.pause(true);
        waitFor(() -> state().isPaused());
        // paused is set by the engine's pause().
        assertTrue(engine.paused);
        assertTrue(recorder.events.contains("paused"));

        manager.resume();
        waitFor(() -> state().isPlayingMedia());
        // FakeEngine sets resumed in play().
        assertTrue(engine.resumed);
    }

    @Test
    public void barrierPausesUntilRemovedThenResumes() throws Exception {
        startPlaying();
        // setResumeOnBreak(true) is what makes playback restart once the barrier is removed.
        Barrier barrier = Barrier.obtainBuilder().setType("TEST_BARRIER").setResumeOnBreak(true).build();

        manager.addBarrier(barrier);
        waitFor(() -> state().isPaused());
        // The snapshot's pauseCause must be the barrier just added.
        assertEquals("TEST_BARRIER", manager.getSnapshot().pauseCause.getType());
        assertEquals(1, manager.getBarriers().size());

        manager.removeBarrier("TEST_BARRIER");
        waitFor(() -> state().isPlayingMedia());
        assertTrue(manager.getBarriers().isEmpty());
    }

    @Test
    public void errorsStopInErrorStateAndRetrySetsTheSourceAgain() throws Exception {
        startPlaying();
        IOException failure = new IOException("decoder failed");

        engine.listener.onError(failure);
        waitFor(() -> state().isError());
        // The engine's exception must reach the listener as the same instance inside the
        // PlayerError.
        assertSame(failure, recorder.error.getCause());

        manager.retry();
        // Retry returns to source-set with the same media still current.
        waitFor(() -> state().isSourceSet());
        assertSame(media, manager.getCurrentMedia().getMedia());
    }

    @Test
    public void failingDataSourcesEndInErrorState() throws Exception {
        // createDataSources now throws, so loading fails before any channel exists.
        source.failDataSources = true;
        manager.insertMedia(new MediaWrapper(media), 0);
        waitFor(() -> state().isSourceSet());
        manager.setSchedulingType(SchedulingType.NEXT);
        waitFor(() -> state().isScheduled());

        manager.loadDataSources();
        waitFor(() -> state().isError());
        assertTrue(recorder.error.getCause() instanceof IOException);
        // The engine never received a data source.
        assertNull(engine.dataSource);
    }

    @Test
    public void commandsNotAllowedInAStateAreIgnored() throws Exception {
        // From idle, play and resume are not allowed, so both must be ignored.
        manager.play();
        manager.resume();
        // Runs posted main-looper work, so an accepted command would have taken effect before the
        // checks.
        idle();
        // Reset was never called, so started stays false.
        assertTrue(state().isIdle());
        assertFalse(engine.started);
    }

    @Test
    public void randomCursorStaysWithinItsMinimum() {
        // With min, max and current all 2, moveNext has no choice but 2.
        assertEquals(2, CursorFactory.randomBuilder().setMin(2).setMax(2).setCurrent(2).build().moveNext());
        Cursor2 cursor = CursorFactory.randomBuilder().setMin(3).setMax(5).setCurrent(4).build();
        for (int i = 0; i < 20; i++) {
            // Twenty draws between 3 and 5 must never fall below the minimum; only the lower bound
            // is checked.
            assertTrue(cursor.moveNext() >= 3);
        }
    }

    @Test
    public void errorWithAnErrorCauseSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        // An Error, not an Exception, is used as the cause; its message must survive the round
        // trip.
        new PlayerError(new PlayerState(), new OutOfMemoryError("decoder")).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("decoder", PlayerError.CREATOR.createFromParcel(parcel).getCause().getMessage());
        parcel.recycle();
    }

    /**
     * Each command waits for the state the previous one produces, because a command not allowed in
     * the current state is ignored.
     */
    private void startPlaying() throws Exception {
        manager.insertMedia(new MediaWrapper(media), 0);
        waitFor(() -> state().isSourceSet());
        manager.setSchedulingType(SchedulingType.NEXT);
        waitFor(() -> state().isScheduled());
        manager.loadDataSources();
        waitFor(() -> state().isDataSourceLoaded());
        manager.setChannel(channel);
        waitFor(() -> state().isChannelLoaded());
        manager.play();
        waitFor(() -> state().isPlayingMedia());
    }

    /**
     * Turns checked binder exceptions into AssertionError so the call fits a BooleanSupplier
     * lambda.
     */
    private PlayerState state() {
        try {
            return manager.getPlayerState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private int position() {
        try {
            return manager.getPosition();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // The player runs on the main looper, which HostComponents returns, so its posted work
        // only runs when the test idles that looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the looper, checks the condition and sleeps 5 ms between tries; it fails after 5 s of
     * wall-clock time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            Thread.sleep(5);
        }
    }

    /**
     * The writes must match, in order and type, what Channel.CREATOR reads: type, URL, an empty
     * string, then byte 1.
     */
    private static Channel channel(String type, String url) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(type);
        parcel.writeString(url);
        parcel.writeString("");
        parcel.writeByte((byte) 1);
        // Rewinds to the start so the CREATOR reads from the first value.
        parcel.setDataPosition(0);
        Channel channel = Channel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return channel;
    }

    /**
     * Writes a count of 1, then the entry's key (the channel type) and the channel itself, in the
     * order DataSources.CREATOR reads them.
     */
    private static DataSources dataSources(Channel channel) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1);
        parcel.writeString(channel.type);
        parcel.writeParcelable(channel, 0);
        parcel.setDataPosition(0);
        DataSources sources = DataSources.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return sources;
    }

    /**
     * Writes only its long id into the parcel.
     */
    static class TestId implements MediaId {
        final long id;

        TestId(long id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
        }
    }

    static class TestMedia extends Media<TestId> {
        TestMedia(long id) {
            super(new TestId(id));
        }
    }

    /**
     * Keeps event names for contains checks and only the latest error.
     */
    static class Recorder extends ErrorListener {
        final List<String> events = new ArrayList<>();
        PlayerError error;

        @Override
        public void onPaused(Media media, Barrier barrier) {
            events.add("paused");
        }

        @Override
        public void onComplete(Media media) {
            events.add("complete");
        }

        @Override
        public void onAllComplete() {
            events.add("allComplete");
        }

        @Override
        public void onError(Media media, PlayerError error) {
            this.error = error;
        }
    }

    /** The engine the host hands in: it records what the player asks of it. */
    static class FakeEngine implements PlaybackControl {
        /**
         * Set by the player through setListener; tests call it to act as the engine reporting
         * progress, completion or errors.
         */
        Listener listener;
        String dataSource;
        boolean started, paused, resumed;

        @Override public void setCallback(Callback2 callback) { }
        @Override public void setListener(Listener listener) { this.listener = listener; }
        @Override public void setStreamType(int streamType) { }
        @Override public void setSurface(Surface surface) { }
        @Override public void setDataSource(String dataSource) { this.dataSource = dataSource; }
        @Override public void prepare() { }
        @Override public void seekTo(int position) { }
        @Override public void play() { resumed = true; }
        @Override public void pause() { paused = true; }
        @Override public void setVolume(float v) { }
        @Override public void release() { }
        /**
         * The started flag records a reset() call, which startPlaying and
         * commandsNotAllowedInAStateAreIgnored rely on.
         */
        @Override public void reset() { started = true; }
        @Override public void setProgressInterval(int intervalMs) { }
        @Override public void setPlaybackSpeed(float speed) { }
    }

    /** A one-media list with one channel. */
    class FakeSource implements MediaSourceFactory {
        /**
         * Read on each createDataSources call, so a test can set it before loading.
         */
        boolean failDataSources;

        @Override public void initialize() { }

        @Override
        public DataSources createDataSources(Media m) throws Throwable {
            if (failDataSources) {
                throw new IOException("no data sources");
            }
            // Wraps whatever channel the test holds when the call is made.
            return dataSources(channel);
        }

        @Override public ItemQueue createInfo(Media m) { return new ItemQueue(); }
        @Override public int getPriority(Media m) { return 9000; }

        @Override
        public Preparable createSource(Media m) {
            return new MediaLoader<Media>() {
                // Returns the test's media for any id.
                @Override public Media getMedia(long id) { return media; }
                @Override public long getId(Media m) { return 0; }
                @Override public long getSize() { return 1; }
                @Override public void prepare() { }
            };
        }
    }

    /**
     * Non-static so it can hand out the test's engine and source fields.
     */
    class HostComponents implements com.ximalaya.ting.kid.playerservice.component.PlayerComponents {
        final Application application;
        PlayerControl core;

        HostComponents(Application application) {
            this.application = application;
        }

        @Override public void setPlayerCore(PlayerControl core) { this.core = core; }
        @Override public NotificationProvider getNotificationProvider() { return new Notifications(); }
        @Override public Logger2 getLogger() { return null; }
        @Override public void shutdown() { }
        @Override public Marker getFeatures() { return new Marker() { }; }
        @Override public Application getApplication() { return application; }
        @Override public PlaybackControl getPlaybackControl() { return engine; }
        @Override public MediaSourceFactory getMediaSourceFactory() { return source; }
        /**
         * An identity transformer, so links pass through unchanged.
         */
        @Override public Transformer getTransformer() { return link -> link; }
        /**
         * Player work goes to the main looper, which the test drives with idle().
         */
        @Override public Looper getLooper() { return Looper.getMainLooper(); }
    }

    static class Notifications implements NotificationProvider {
        @Override public int getNotificationId() { return 7; }
        @Override public String getChannelId() { return "player"; }
        @Override public String getChannelName() { return "Player"; }
        @Override public int getSmallIcon() { return android.R.drawable.ic_media_play; }
        @Override public String getTitle(Media data) { return ""; }
        @Override public String getSubtitle(Media data) { return ""; }
        @Override public Bitmap loadArtwork(Media data) { return null; }
        @Override public MediaMetadataCompat buildMetadata(Media data) { return new MediaMetadataCompat.Builder().build(); }
        @Override public void updateNotification(Media m, PlayerControl p, Bitmap a, RemoteViews v, boolean dark, boolean big) { }
        @Override public int getRequestCode() { return 0; }
        @Override public String getArtworkUrl(Media data) { return ""; }
        @Override public int getSeekStep() { return 15000; }
        @Override public int buildFlags(Media m, PlayerControl p, boolean dark, boolean big) { return android.R.layout.simple_list_item_1; }
        @Override public String[] getActionNames() { return new String[]{"test.player.ACTION"}; }

        @Override
        public BroadcastReceiver createReceiver(PlayerControl player) {
            // The receiver does nothing; broadcasts are not part of these tests.
            return new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
        }
    }

    @Test
    public void deniedAudioFocusIsRequestedAgainOnTheNextStateChange() throws Exception {
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
        // Robolectric's audio manager denies the next focus request.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        manager.insertMedia(new MediaWrapper(media), 0);
        waitFor(() -> state().isSourceSet());
        ShadowAudioManager.AudioFocusRequest denied = audio.getLastAudioFocusRequest();
        // The insert must have asked for focus.
        assertNotNull(denied);

        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        manager.setSchedulingType(SchedulingType.NEXT);
        waitFor(() -> state().isScheduled());
        // The next state change must make a new focus request, a different object from the denied
        // one.
        assertNotSame(denied, audio.getLastAudioFocusRequest());
    }

    @Test
    public void fetchedArtworkReachesTheSessionMetadata() throws Exception {
        Bitmap artwork = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Drops the service built in setUp and swaps components, so the rebuilt service sees this
        // artwork provider.
        service.destroy();
        components = new HostComponents(RuntimeEnvironment.getApplication()) {
            @Override
            public NotificationProvider getNotificationProvider() {
                return new Notifications() {
                    @Override public String getArtworkUrl(Media data) { return "http://art/1.png"; }
                    @Override public Bitmap loadArtwork(Media data) { return artwork; }
                };
            }
        };
        service = Robolectric.buildService(PlayerService.class).create();
        manager = PlayerManager.Stub.asInterface(service.get().onBind(new Intent()));

        manager.insertMedia(new MediaWrapper(media), 0);
        waitFor(() -> state().isSourceSet());
        manager.setSchedulingType(SchedulingType.NEXT);
        waitFor(() -> state().isScheduled());
        // an earlier test's session may still be the published one, with metadata but no artwork
        waitFor(() -> sessionMetadata() != null && sessionMetadata().getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) != null);
        // The same bitmap instance returned by loadArtwork must be in the published metadata.
        assertSame(artwork, sessionMetadata().getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));
    }

    @Test
    public void errorWithAnUnserializableCauseLeavesTheParcelReadable() {
        Parcel parcel = Parcel.obtain();
        // The cause holds a plain Object field, so standard Java serialization of it fails.
        new PlayerError(new PlayerState(), new UnserializableCause()).writeToParcel(parcel, 0);
        // A value written after the error must be read back next, so reading must consume exactly
        // what the error wrote.
        parcel.writeInt(42);
        parcel.setDataPosition(0);
        // Even so, a cause must be present after reading.
        assertNotNull(PlayerError.CREATOR.createFromParcel(parcel).getCause());
        assertEquals(42, parcel.readInt());
        parcel.recycle();
    }

    /** The metadata the player's media session last published. */
    private static MediaMetadataCompat sessionMetadata() {
        try {
            // Reads MediaButtonReceiver's static mediaSession, passing a null target for a static
            // field, then that session's mImpl.
            Object impl = field(MediaSessionCompat.class, field(MediaButtonReceiver.class, null, "mediaSession"), "mImpl");
            // mMetadata is read from the API 21 implementation class that mImpl is cast to.
            return (MediaMetadataCompat) field(Class.forName(MediaSessionCompat.class.getName() + "$MediaSessionImplApi21"), impl, "mMetadata");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A null target reads a static field.
     */
    private static Object field(Class<?> type, Object target, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static class UnserializableCause extends IOException {
        /**
         * Object does not implement Serializable, so this field makes the otherwise serializable
         * IOException fail to serialize.
         */
        final Object lock = new Object();
    }
}
