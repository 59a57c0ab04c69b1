/*
 * Relays player, ad, play-history and track-info events from the player service to listeners.
 * In-process status listeners are called directly on the caller's thread, while remote dispatchers
 * held in callback lists are told later on a dedicated HandlerThread. Each event callback posts a
 * Message whose what code picks the broadcast method by range: below 100 play, below 200 ads,
 * below 300 history, below 400 track info. Registration and posting all lock on
 * XmPlayerService.class. One lazily created instance lives until onDestory kills the lists and
 * clears it, after which getInstance builds a fresh one with a new thread.
 */
package com.ximalaya.ting.android.opensdk.player.manager;

import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.model.BaseInfoOnErrorModel;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListenerExpand;
import com.ximalaya.ting.android.opensdk.player.service.IXmAdsEventDispatcher;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayHistoryListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerBaseInfoRequestDispatcher;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerEventDispatcher;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListenerExtension;
import com.ximalaya.ting.android.opensdk.player.service.MyRemoteCallbackList;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SendPlayStaticManager implements IXmAdsStatusListenerExpand , IXmPlayerStatusListenerExtension {
	/**
	 * Remote player dispatchers. Not final because registePlayerListener swaps in a new list once
	 * onDestory has killed this one.
	 */
	private RemoteCallbackList<IXmPlayerEventDispatcher> mPlayerDispatcher = new MyRemoteCallbackList<IXmPlayerEventDispatcher>();
	/**
	 * In-process listeners, called synchronously before the matching message is posted. The
	 * copy-on-write set lets callers add or remove listeners while a callback is iterating it, and
	 * a duplicate add is ignored.
	 */
	private final Set<IXmPlayerStatusListener> mXmPlayStatusListenerOnPlayProcess = new CopyOnWriteArraySet<IXmPlayerStatusListener>();

	private RemoteCallbackList<IXmAdsEventDispatcher> mAdsDispatcher = new MyRemoteCallbackList<IXmAdsEventDispatcher>();
	private RemoteCallbackList<IXmPlayHistoryListener> mHistoryChangedListenerList = new MyRemoteCallbackList<IXmPlayHistoryListener>();
	private RemoteCallbackList<IXmPlayerBaseInfoRequestDispatcher> mBaseInfoRequestListener = new MyRemoteCallbackList<IXmPlayerBaseInfoRequestDispatcher>();

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile SendPlayStaticManager mInstance;
	/**
	 * Set by onDestory. A killed RemoteCallbackList refuses further registrations, so the next
	 * registePlayerListener sees this flag and replaces the player list.
	 */
	private boolean isKilled = false;
	/**
	 * Bound to mHandlerThread's looper, so every broadcast runs on that one thread in posting
	 * order.
	 */
	private Handler mHandler;
	/**
	 * Play event codes. They must stay below 100 or handleMessage will route them to the wrong
	 * broadcast method.
	 */
	private final static int STATE_ON_PLAY_START = 1;
	private final static int STATE_ON_PLAY_PAUSE = 2;
	private final static int STATE_ON_PLAY_STOP = 3;
	private final static int STATE_ON_PLAY_COMPLETE = 4;
	private final static int STATE_ON_SOUND_PREPARED = 5;
	private final static int STATE_ON_SOUND_SWITCH = 6;
	private final static int STATE_ON_BUFFER_START = 7;
	private final static int STATE_ON_BUFFER_STOP = 8;
	private final static int STATE_ON_BUFFER_PROGRESS = 9;
	private final static int STATE_ON_PLAY_PROGRESS = 10;
	private final static int STATE_ON_ERROR = 11;

	// extension
	private final static int STATE_ON_REQUEST_PLAYURL_BEGIN = 12;
	/**
	 * These extension codes are still below 100, so they go through broadPlayEvent too.
	 */
	private final static int STATE_ON_REQUEST_PLAYURL_SUCCESS = 13;
	private final static int STATE_ON_REQUEST_PLAYURL_ERROR = 14;
	private final static int STATE_ON_AUDIO_AUDITION_OVER = 15;

	/**
	 * Ad event codes. The 100 to 199 range sends them to broadAdEvent.
	 */
	private final static int STATE_ON_GET_FORWARD_VIDEO = 100;
	private final static int STATE_ON_START_GET_ADS_INFO = 101;
	private final static int STATE_ON_GET_ADS_INFO = 102;
	private final static int STATE_ON_ADS_START_BUFFERING = 103;
	private final static int STATE_ON_ADS_STOP_BUFFERING = 104;
	private final static int STATE_ON_START_PLAY_ADS = 105;
	private final static int STATE_ON_COMPLETE_PLAY_ADS = 106;
	private final static int STATE_ON_AD_ERROR = 107;

	/**
	 * The 200 range sends this code to broadHistoryChange.
	 */
	private final static int STATE_ON_HISTORY_CHANGE = 201;

	/**
	 * The 300 range sends these codes to broadBaseInfoRequest.
	 */
	private final static int STATE_BASE_INFO_ON_SUCCESS = 301;
	private final static int STATE_BASE_INFO_ON_ERROR = 302;

	/**
	 * Started in the constructor before mHandler is built, because getLooper needs a running
	 * thread.
	 */
	private HandlerThread mHandlerThread = new HandlerThread("SendPlayStaticManager");

	private SendPlayStaticManager() {
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg == null) {
					return;
				}
				// The route depends only on the hundreds range of what. For example, 102 fails the
				// first test, passes the second and goes to broadAdEvent. Codes of 400 or more are
				// dropped silently.
				if (msg.what < 100) {//播放事件
					broadPlayEvent(msg);
				} else if (msg.what < 200) {//广告事件
					broadAdEvent(msg);
				} else if (msg.what < 300) {//History change
					broadHistoryChange(msg);
				} else if (msg.what < 400) {//request basic info
					broadBaseInfoRequest(msg);
				}
			}
		};
	}

	private void broadBaseInfoRequest(Message msg) {
		// beginBroadcast returns the number of live callbacks at this moment. finishBroadcast
		// below must follow before the next broadcast on this list.
		int N = mBaseInfoRequestListener.beginBroadcast();
		for (int i = 0; i < N; i++) {
			IXmPlayerBaseInfoRequestDispatcher mEventDispatcher = mBaseInfoRequestListener.getBroadcastItem(i);
			// Each callback gets its own try, so a dead or failing process does not stop delivery
			// to the rest.
			try {
				if(msg.what == STATE_BASE_INFO_ON_SUCCESS){
					// msg.obj was set by onBaseInfoRequestSuccess for the success code and by
					// onBaseInfoRequestError for the error code.
					mEventDispatcher.onTrackBaseInfoBackSuccess((Track) msg.obj);
				}else if(msg.what == STATE_BASE_INFO_ON_ERROR){
					mEventDispatcher.onTrackBaseInfoBackError((BaseInfoOnErrorModel)msg.obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mBaseInfoRequestListener.finishBroadcast();
	}

	private void broadHistoryChange(Message msg) {
		// Only STATE_ON_HISTORY_CHANGE reaches this method, and it carries no payload.
		int N = mHistoryChangedListenerList.beginBroadcast();
		for (int i = 0; i < N; i++) {
			IXmPlayHistoryListener mEventDispatcher = mHistoryChangedListenerList.getBroadcastItem(i);
			try {
				if (msg.what == STATE_ON_HISTORY_CHANGE) {
					mEventDispatcher.onPlayHistoryChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mHistoryChangedListenerList.finishBroadcast();
	}

	private void broadAdEvent(Message msg) {
		// Tells remote ad dispatchers about one ad event, decoding the arguments packed by the ad
		// callbacks further down.
		int N = mAdsDispatcher.beginBroadcast();

		for (int i = 0; i < N; i++) {
			IXmAdsEventDispatcher mEventDispatcher = mAdsDispatcher.getBroadcastItem(i);
			try {
				switch (msg.what) {
					case STATE_ON_GET_FORWARD_VIDEO:
						mEventDispatcher.onGetForwardVideo((List<Advertis>) msg.obj);
						break;
					case STATE_ON_START_GET_ADS_INFO:
						// Undoes the packing from onStartGetAdsInfo: arg2 of 1 means true, and obj
						// holds a boxed Boolean that is unboxed here.
						mEventDispatcher.onStartGetAdsInfo(msg.arg1, msg.arg2 == 1, (boolean)msg.obj);
						break;
					case STATE_ON_GET_ADS_INFO:
						mEventDispatcher.onGetAdsInfo((AdvertisList) msg.obj);
						break;
					case STATE_ON_ADS_START_BUFFERING:
						mEventDispatcher.onAdsStartBuffering();
						break;
					case STATE_ON_ADS_STOP_BUFFERING:
						mEventDispatcher.onAdsStopBuffering();
						break;
					case STATE_ON_START_PLAY_ADS:
						mEventDispatcher.onStartPlayAds((Advertis) msg.obj, msg.arg1);
						break;
					case STATE_ON_COMPLETE_PLAY_ADS:
						mEventDispatcher.onCompletePlayAds();
						break;
					case STATE_ON_AD_ERROR:
						mEventDispatcher.onError(msg.arg1, msg.arg2);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Debug builds rethrow so a failing dispatcher shows up at once. Release builds
				// log to file and go on to the next dispatcher.
				if (ConstantsOpenSdk.isDebug) {
					throw new RuntimeException(e);
				} else {
					Logger2.logToFile("SendPlayStaticManager :  " + e);
				}
			}
		}
		mAdsDispatcher.finishBroadcast();
	}

	private void broadPlayEvent(Message msg) {
		// Tells remote player dispatchers about one play event. Payloads come from arg1, arg2 or
		// obj, as packed by the status callbacks below.
		int N = mPlayerDispatcher.beginBroadcast();
		for (int i = 0; i < N; i++) {
			IXmPlayerEventDispatcher mEventDispatcher = mPlayerDispatcher.getBroadcastItem(i);
			try {

				switch (msg.what) {
					case STATE_ON_PLAY_START:
						mEventDispatcher.onPlayStart();
						break;
					case STATE_ON_PLAY_PAUSE:
						mEventDispatcher.onPlayPause();
						break;
					case STATE_ON_PLAY_STOP:
						mEventDispatcher.onPlayStop();
						break;
					case STATE_ON_PLAY_COMPLETE:
						mEventDispatcher.onSoundPlayComplete();
						break;
					case STATE_ON_SOUND_PREPARED:
						mEventDispatcher.onSoundPrepared();
						break;
					case STATE_ON_SOUND_SWITCH:
						// Array order is [last, current], built by onSoundSwitch. A model that is
						// not a Track throws ClassCastException, which the catch below handles.
						PlayableModel[] obj = (PlayableModel[]) msg.obj;
						mEventDispatcher.onSoundSwitch((Track) obj[0], (Track) obj[1]);
						break;
					case STATE_ON_BUFFER_START:
						mEventDispatcher.onBufferingStart();
						break;
					case STATE_ON_BUFFER_STOP:
						mEventDispatcher.onBufferingStop();
						break;
					case STATE_ON_BUFFER_PROGRESS:
						mEventDispatcher.onBufferProgress(msg.arg1);
						break;
					case STATE_ON_PLAY_PROGRESS:
						mEventDispatcher.onPlayProgress(msg.arg1, msg.arg2);
						break;
					case STATE_ON_ERROR:
						mEventDispatcher.onError((XmPlayerException) msg.obj);
						break;
					case STATE_ON_REQUEST_PLAYURL_BEGIN:
						mEventDispatcher.onRequestPlayUrlBegin();
						break;
					case STATE_ON_REQUEST_PLAYURL_SUCCESS:
						mEventDispatcher.onRequestPlayUrlSuccess();
						break;
					case STATE_ON_REQUEST_PLAYURL_ERROR:
						mEventDispatcher.onRequestPlayUrlError(msg.arg1,(String)msg.obj);
						break;
					case STATE_ON_AUDIO_AUDITION_OVER:
						mEventDispatcher.onAudioAuditionOver((Track) msg.obj);
						break;
					default:
						break;
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (ConstantsOpenSdk.isDebug) {
					throw new RuntimeException(e);
				} else {
					Logger2.logToFile("SendPlayStaticManager :  " + e);
				}
			}
		}
		mPlayerDispatcher.finishBroadcast();
	}

	/**
	 * Double-checked locking, so only the first calls pay for the lock. After onDestory nulls
	 * mInstance, the next call builds a new manager.
	 */
	public static SendPlayStaticManager getInstance() {
		if (mInstance == null) {
			synchronized (SendPlayStaticManager.class) {
				if (mInstance == null) {
					mInstance = new SendPlayStaticManager();
				}
			}
		}
		return mInstance;
	}

	public void unregistePlayerListener(IXmPlayerEventDispatcher listener) {
		// Locks on the service class, the same lock every registration and callback here uses.
		synchronized (XmPlayerService.class) {
			if (listener != null && mPlayerDispatcher != null) {
				mPlayerDispatcher.unregister(listener);
			}
		}
	}

	/**
	 * Registers a remote player dispatcher, tagging it with the calling process's pid and uid
	 * taken from the current Binder transaction.
	 */
	public void registePlayerListener(IXmPlayerEventDispatcher listener) {
		synchronized (XmPlayerService.class) {
			if (listener != null && mPlayerDispatcher != null) {
				// Replaces a list killed by onDestory. Without this, register on the killed list
				// would fail and the listener would never hear events.
				if (isKilled) {
					mPlayerDispatcher = new MyRemoteCallbackList<IXmPlayerEventDispatcher>();
					isKilled = false;
				}
				mPlayerDispatcher.register(listener,new MyRemoteCallbackList.ProcessCookie(Binder.getCallingPid(), Binder.getCallingUid()));
			}
		}
	}

	/**
	 * A null listener is ignored. Unlike registePlayerListener, there is no check for a killed
	 * list here.
	 */
	public void registeAdsListener(IXmAdsEventDispatcher listener) throws RemoteException {
		if (listener == null) {
			return;
		}
		synchronized (XmPlayerService.class) {
			mAdsDispatcher.register(listener,new MyRemoteCallbackList.ProcessCookie(Binder.getCallingPid(), Binder.getCallingUid()));
		}
	}

	public void unregisteAdsListener(IXmAdsEventDispatcher listener) throws RemoteException {
		if (listener == null) {
			return;
		}
		synchronized (XmPlayerService.class) {
			mAdsDispatcher.unregister(listener);
		}
	}

	/**
	 * In-process listeners get events at once on the calling thread, not via the handler thread.
	 */
	public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
		mXmPlayStatusListenerOnPlayProcess.add(listener);
	}

	public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
		mXmPlayStatusListenerOnPlayProcess.remove(listener);
	}

	/**
	 * Kills the ad, history and player callback lists. isKilled and the cleared instance let a
	 * later registration or getInstance start over.
	 */
	public void onDestory() {
		if (mAdsDispatcher != null) {
			mAdsDispatcher.kill();
		}
		if (mHistoryChangedListenerList != null) {
			mHistoryChangedListenerList.kill();
		}
		if (mPlayerDispatcher != null) {
			mPlayerDispatcher.kill();
			isKilled = true;
			mInstance = null;
		}
	}

	/**
	 * Every status callback follows the same order: in-process listeners first, while holding the
	 * lock, then one message posted for remote dispatchers.
	 */
	@Override
	public void onPlayStart() {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				listener.onPlayStart();
			}
			mHandler.sendEmptyMessage(STATE_ON_PLAY_START);
		}
	}

	@Override
	public void onPlayPause() {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				listener.onPlayPause();
			}
			mHandler.sendEmptyMessage(STATE_ON_PLAY_PAUSE);
		}
	}

	@Override
	public void onPlayStop() {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				listener.onPlayStop();
			}
			mHandler.sendEmptyMessage(STATE_ON_PLAY_STOP);
		}
	}

	@Override
	public void onSoundPlayComplete() {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				listener.onSoundPlayComplete();
			}
			mHandler.sendEmptyMessage(STATE_ON_PLAY_COMPLETE);
		}
	}

	@Override
	public void onSoundPrepared() {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				listener.onSoundPrepared();
			}
			mHandler.sendEmptyMessage(STATE_ON_SOUND_PREPARED);
		}
	}

	@Override
	public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				listener.onSoundSwitch(lastModel, curModel);
			}
			if(null != lastModel) {
				// Stamps the played duration from XmPlayerControl onto the outgoing model before
				// posting, so remote dispatchers see it. The in-process listeners above ran before
				// this stamp.
				lastModel.setPlayedDuration(XmPlayerControl.mPlayedDuration);
			}
			Message msg =  Message.obtain();
			msg.what = STATE_ON_SOUND_SWITCH;
			// The array carries both models in one obj slot. broadPlayEvent reads index 0 as last
			// and index 1 as current.
			msg.obj = new PlayableModel[]{lastModel,curModel};
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onBufferingStart() {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				listener.onBufferingStart();
			}
			mHandler.sendEmptyMessage(STATE_ON_BUFFER_START);
		}
	}

	@Override
	public void onBufferingStop() {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				listener.onBufferingStop();
			}
			mHandler.sendEmptyMessage(STATE_ON_BUFFER_STOP);
		}
	}

	@Override
	public void onBufferProgress(int position) {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				listener.onBufferProgress(position);
			}
			Message msg = Message.obtain();
			msg.what = STATE_ON_BUFFER_PROGRESS;
			msg.arg1 = position;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onPlayProgress(int currPos, int duration) {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				listener.onPlayProgress(currPos, duration);
			}
			// Drops any progress message not yet handled, so at most one is pending. For example,
			// three updates that arrive before the handler runs deliver only the third to remote
			// dispatchers.
			mHandler.removeMessages(STATE_ON_PLAY_PROGRESS);
			Message msg = Message.obtain();
			msg.what = STATE_ON_PLAY_PROGRESS;
			msg.arg1 = currPos;
			msg.arg2 = duration;


			mHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean onError(XmPlayerException e) {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				listener.onError(e);
			}
			Message msg = Message.obtain();
			msg.what = STATE_ON_ERROR;
			msg.obj = e;
			mHandler.sendMessage(msg);
			// Always returns false after notifying everyone.
			return false;
		}
	}

	@Override
	public void onRequestPlayUrlBegin() {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				// Only listeners that also implement the extension interface get the play-URL and
				// audition callbacks. Plain status listeners are skipped.
				if(listener instanceof IXmPlayerStatusListenerExtension){
					((IXmPlayerStatusListenerExtension) listener).onRequestPlayUrlBegin();
				}
			}
			mHandler.sendEmptyMessage(STATE_ON_REQUEST_PLAYURL_BEGIN);
		}
	}

	@Override
	public void onRequestPlayUrlSuccess() {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				if(listener instanceof IXmPlayerStatusListenerExtension){
					((IXmPlayerStatusListenerExtension) listener).onRequestPlayUrlSuccess();
				}
			}
			mHandler.sendEmptyMessage(STATE_ON_REQUEST_PLAYURL_SUCCESS);
		}
	}

	@Override
	public void onRequestPlayUrlError(int errorCode, String apiServerUrl) {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				if(listener instanceof IXmPlayerStatusListenerExtension){
					((IXmPlayerStatusListenerExtension) listener).onRequestPlayUrlError(errorCode,apiServerUrl);
				}
			}
			// Error code goes in arg1 and the URL string in obj, matching the unpacking in
			// broadPlayEvent.
			Message msg = Message.obtain();
			msg.what = STATE_ON_REQUEST_PLAYURL_ERROR;
			msg.arg1 = errorCode;
			msg.obj = apiServerUrl;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onAudioAuditionOver(Track track) {
		synchronized (XmPlayerService.class) {
			for (IXmPlayerStatusListener listener : mXmPlayStatusListenerOnPlayProcess) {
				if(listener instanceof IXmPlayerStatusListenerExtension){
					((IXmPlayerStatusListenerExtension) listener).onAudioAuditionOver(track);
				}
			}
			// The track rides in obj and is cast back to Track in broadPlayEvent.
			Message msg = Message.obtain();
			msg.what = STATE_ON_AUDIO_AUDITION_OVER;
			msg.obj = track;
			mHandler.sendMessage(msg);
		}
	}

	// IXmAdsStatusListener
	@Override
	public void onGetForwardVideo(List<Advertis> forwardVideos) {
		// Ad callbacks have no in-process listeners. They only post messages for remote ad
		// dispatchers.
		synchronized (XmPlayerService.class) {
			Message msg = Message.obtain();
			msg.what = STATE_ON_GET_FORWARD_VIDEO;
			msg.obj = forwardVideos;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onStartGetAdsInfo(int position, boolean isPreAd, boolean isRequestCompanionAds) {
		synchronized (XmPlayerService.class) {
			Message msg = Message.obtain();
			msg.what = STATE_ON_START_GET_ADS_INFO;
			msg.arg1 = position;
			// Message has only int args, so the flag is packed as 1 or 0 and decoded with == 1 in
			// broadAdEvent.
			msg.arg2 = isPreAd ? 1 : 0;
			// Autoboxed to Boolean so the third value fits in obj.
			msg.obj = isRequestCompanionAds;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onGetAdsInfo(AdvertisList model) {
		synchronized (XmPlayerService.class) {
			Message msg = Message.obtain();
			msg.what = STATE_ON_GET_ADS_INFO;
			msg.obj = model;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onAdsStartBuffering() {
		synchronized (XmPlayerService.class) {
			mHandler.sendEmptyMessage(STATE_ON_ADS_START_BUFFERING);
		}
	}

	@Override
	public void onAdsStopBuffering() {
		synchronized (XmPlayerService.class) {
			mHandler.sendEmptyMessage(STATE_ON_ADS_STOP_BUFFERING);
		}
	}

	@Override
	public void onStartPlayAds(Advertis advertis, int position) {
		synchronized (XmPlayerService.class) {
			Message msg = Message.obtain();
			msg.what = STATE_ON_START_PLAY_ADS;
			msg.obj = advertis;
			msg.arg1 = position;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCompletePlayAds() {
		synchronized (XmPlayerService.class) {
			mHandler.sendEmptyMessage(STATE_ON_COMPLETE_PLAY_ADS);
		}
	}

	@Override
	public void onError(int what, int extra) {
		synchronized (XmPlayerService.class) {
			Message msg = Message.obtain();
			msg.what = STATE_ON_AD_ERROR;
			msg.arg1 = what;
			msg.arg2 = extra;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Registers without a process cookie, unlike the player and ad lists. A null listener is
	 * passed straight to the list.
	 */
	public void registePlayHistoryListener(IXmPlayHistoryListener listener) {
		synchronized (XmPlayerService.class) {
			mHistoryChangedListenerList.register(listener);
		}
	}

	public void onHistoryChangeCallBack() {
		synchronized (XmPlayerService.class) {
				// obtainMessage sets mHandler as the target, so sendToTarget queues it on the
				// handler thread.
				mHandler.obtainMessage(STATE_ON_HISTORY_CHANGE).sendToTarget();
		}
	}



	/**
	 * Registers a remote listener for track-info results. No process cookie is attached.
	 */
	public void registerBaseInfoRequestListener(IXmPlayerBaseInfoRequestDispatcher listener) {
		synchronized (XmPlayerService.class) {
			mBaseInfoRequestListener.register(listener);
		}
	}

	public void onBaseInfoRequestSuccess(Track currentTrack) {
		synchronized (XmPlayerService.class) {
			// The successful Track travels in obj and is cast back in broadBaseInfoRequest.
			Message msg = mHandler.obtainMessage(STATE_BASE_INFO_ON_SUCCESS);
			msg.obj = currentTrack;
			msg.sendToTarget();
		}
	}

	public void onBaseInfoRequestError(long trackId, int errorCode, String message) {
		synchronized (XmPlayerService.class) {
			Message msg = mHandler.obtainMessage(STATE_BASE_INFO_ON_ERROR);
			// The three error values are bundled into one model because a Message has only a
			// single object slot.
			BaseInfoOnErrorModel data = new BaseInfoOnErrorModel();
			data.code = errorCode;
			data.trackId = trackId;
			data.message = message;
			msg.obj = data;
			msg.sendToTarget();
		}
	}
}
