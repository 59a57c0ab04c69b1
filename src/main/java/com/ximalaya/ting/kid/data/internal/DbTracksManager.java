/*
 * Opens the account database and takes its download track and album DAOs. It starts a background
 * HandlerThread with its own handler, and keeps a main-looper handler. That handler sends each
 * message, by its what code, to every registered DownloadTrackListener. The object in msg.obj must
 * match the type that the code's case casts to.
 */
package com.ximalaya.ting.kid.data.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ximalaya.ting.kid.data.database.AccountDatabase;
import com.ximalaya.ting.kid.data.database.greendao.DownloadAlbumMDao;
import com.ximalaya.ting.kid.data.database.greendao.DownloadTrackMDao;
import com.ximalaya.ting.kid.domain.service.listener.DownloadTrackListener;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.TrackPage;

import java.util.ArrayList;
import java.util.List;

public class DbTracksManager {

    private static final String TAG = DbTracksManager.class.getSimpleName();
    private final DownloadTrackMDao trackDao;
    private final DownloadAlbumMDao albumDao;
    private WorkerHandler workerHandler;
    /**
     * The main handler walks this list with for-each, so adding or removing a listener from inside
     * a callback during dispatch would throw ConcurrentModificationException.
     */
    private List<DownloadTrackListener> listeners = new ArrayList<>();

    /**
     * DbTracksManager的构造方法，通过DB dao对象构造
     *
     * @param context 上下文对象
     */
    public DbTracksManager(Context context) {
        // The two DAOs come from the same DaoSession, so track and album access share one database
        // opened here.
        AccountDatabase db = AccountDatabase.open(context, null, null);
        trackDao = db.getDaoSession().getDownloadTrackMDao();
        albumDao = db.getDaoSession().getDownloadAlbumMDao();
        // start() must run before getLooper(), which waits for the started thread's looper to be
        // ready; otherwise the WorkerHandler would have no looper to bind to.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        workerHandler = new WorkerHandler(handlerThread.getLooper());
    }

    private class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * It is bound to the main looper, so listener callbacks run on the UI thread whichever thread
     * sent the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no listeners the message is dropped, so nothing is queued for later delivery.
            if (listeners == null || listeners.size() == 0) {
                return;
            }
            // The type in msg.obj depends on the code. DOWNLOAD_TRACK and DELETE_TRACK carry a
            // DownloadTrack. DOWNLOAD_ALBUM, DELETE_ALBUM and WAIT_DOWNLOAD_TRACK carry a
            // List<DownloadTrack>. FINISH and FAIL carry a TrackPage. For example, what=3 with a
            // list calls onTracksDeleted(list) on each listener. An unknown code falls through and
            // is ignored.
            switch (msg.what) {
                case DOWNLOAD_TRACK:
                    for (DownloadTrackListener observer : listeners) {
                        observer.onTrackAdded((DownloadTrack) msg.obj);
                    }
                    break;
                case DOWNLOAD_ALBUM:
                    List<DownloadTrack> addTracks = (List<DownloadTrack>) msg.obj;
                    for (DownloadTrackListener observer : listeners) {
                        observer.onTracksAdded(addTracks);
                    }
                    break;
                case DELETE_TRACK:
                    for (DownloadTrackListener observer : listeners) {
                        observer.onTrackDeleted((DownloadTrack) msg.obj);
                    }
                    break;
                case DELETE_ALBUM:
                    List<DownloadTrack> deleteTracks = (List<DownloadTrack>) msg.obj;
                    for (DownloadTrackListener observer : listeners) {
                        observer.onTracksDeleted(deleteTracks);
                    }
                    break;
                case FINISH_DOWNLOAD_TRACK:
                    for (DownloadTrackListener observer : listeners) {
                        observer.onTrackFinished((TrackPage) msg.obj);
                    }
                    break;
                case WAIT_DOWNLOAD_TRACK:
                    List<DownloadTrack> waitingTracks = (List<DownloadTrack>) msg.obj;
                    for (DownloadTrackListener observer : listeners) {
                        observer.onTracksWaiting(waitingTracks);
                    }
                    break;
                case DOWNLOAD_TRACK_FAIL:
                    for (DownloadTrackListener observer : listeners) {
                        observer.onTrackFailed((TrackPage) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * These msg.what codes must stay distinct, because the switch in the main handler picks the
     * callback by them.
     */
    private static final int DOWNLOAD_TRACK = 0;
    private static final int DOWNLOAD_ALBUM = 1;
    private static final int DELETE_TRACK = 2;
    private static final int DELETE_ALBUM = 3;
    private static final int FINISH_DOWNLOAD_TRACK = 4;
    private static final int WAIT_DOWNLOAD_TRACK = 5;
    private static final int DOWNLOAD_TRACK_FAIL = 6;

}
