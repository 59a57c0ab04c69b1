/*
 * Builds and caches the PendingIntents that notification controls fire. Play/pause, next,
 * previous, close, plus time and less time are broadcasts to PlayerReceiver, while list and
 * sign-in open the activity class held in mTargetClass. initPendingAsync sets packageName and
 * mTargetClass, then warms all eight on a background task. Each getter creates its intent at most
 * once under a lock on XmPlayerService.class and returns the cached object afterwards. Later
 * changes to packageName or the target class therefore do not rebuild intents that already exist.
 */
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.opensdk.player.receive.PlayerReceiver;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;

public class XmNotificationPendingIntentCreateUtils {
    /**
     * May start out null; getContext fills it from the running player service when needed.
     */
    private Context mContext;

    /**
     * Compared with "com.ximalaya.ting.android" to choose the action variant ending in _MAIN; null
     * or any other value selects the plain variant.
     */
    private String packageName;
    /**
     * Activity that the list and sign-in intents open; while it is null those two getters return
     * null and cache nothing.
     */
    private Class mTargetClass;


    /**
     * Each field is null until its getter first succeeds, and the same object is returned on every
     * later call.
     */
    private PendingIntent mStartOrPauseIntent;
    private PendingIntent mNextIntent;
    private PendingIntent mPreIntent;

    private PendingIntent mCloseIntent;
    private PendingIntent mListIntent;
    private PendingIntent mSignIntent;
    private PendingIntent mPlusTimeIntent;
    private PendingIntent mLessTimeIntent;

    public XmNotificationPendingIntentCreateUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Fields are assigned before the task is queued, so the background getters see the new package
     * and target class; intents that are already cached are not replaced.
     */
    void initPendingAsync(final Context context, String packageName, Class targetClass) {
        this.mContext = context;
        this.packageName = packageName;
        this.mTargetClass = targetClass;

        // Callers that ask for an intent before this task finishes build it themselves, and the
        // double check under the shared lock keeps only one instance stored.
        MyAsyncTask.execute(() -> {
            getStartOrPausePendingIntent();
            getNextPendingIntent();
            getPrePendingIntent();
            getClosePendingIntent();
            getListPendingIntent();
            getSignPendingIntent();
            getPlusTimePendingIntent();
            getLessTimePendingIntent();
        });
    }


    private Context getContext() {
        // Falls back to the player service's application context; returns null when neither is
        // available.
        if (mContext == null) {
            if (XmPlayerService.getPlayerSrvice() != null) {
                mContext = XmPlayerService.getPlayerSrvice().getApplicationContext();
            }
        }
        return mContext;
    }

    public PendingIntent getStartOrPausePendingIntent() {
        // Fast path without the lock; the second check inside the block stops two threads that
        // both saw null from each creating an intent.
        if (mStartOrPauseIntent != null) {
            return mStartOrPauseIntent;
        }

        // All eight getters share this one class-level lock, so creation of different intents is
        // serialized.
        synchronized (XmPlayerService.class) {
            if (mStartOrPauseIntent != null) {
                return mStartOrPauseIntent;
            }

            // For example, packageName "com.ximalaya.ting.android" yields ..._START_PAUSE_MAIN,
            // and any other value, null included, yields ..._START_PAUSE.
            String actionControlStartPause = "com.ximalaya.ting.android".equals(packageName)
                    ? "com.ximalaya.ting.android.ACTION_CONTROL_START_PAUSE_MAIN"
                    : "com.ximalaya.ting.android.ACTION_CONTROL_START_PAUSE";

            Intent playPauseIntent = new Intent(actionControlStartPause);
            // PendingIntents match on action and component, not extras, so FLAG_UPDATE_CURRENT
            // below refreshes this extra on an existing match instead of creating a new one.
            playPauseIntent.putExtra("from_notification", true);
            playPauseIntent.setClass(getContext(), PlayerReceiver.class);
            // Request code 0 is shared by every intent here; each one stays distinct because it
            // has its own action.
            mStartOrPauseIntent = PendingIntent.getBroadcast(getContext(), 0, playPauseIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            return mStartOrPauseIntent;
        }
    }

    PendingIntent getNextPendingIntent() {
        if (mNextIntent != null) {
            return mNextIntent;
        }

        synchronized (XmPlayerService.class) {
            if (mNextIntent != null) {
                return mNextIntent;
            }

            // Same _MAIN selection rule as play/pause, applied to the next-track action.
            String actionControlPlayNext = "com.ximalaya.ting.android".equals(packageName)
                    ? "com.ximalaya.ting.android.ACTION_CONTROL_PLAY_NEXT_MAIN"
                    : "com.ximalaya.ting.android.ACTION_CONTROL_PLAY_NEXT";

            Intent nextIntent = new Intent(actionControlPlayNext);
            nextIntent.putExtra("from_notification", true);
            nextIntent.setClass(getContext(), PlayerReceiver.class);
            mNextIntent = PendingIntent.getBroadcast(getContext(), 0, nextIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            return mNextIntent;
        }
    }

    PendingIntent getPrePendingIntent() {
        if (mPreIntent != null) {
            return mPreIntent;
        }

        synchronized (XmPlayerService.class) {
            if (mPreIntent != null) {
                return mPreIntent;
            }

            // Same _MAIN selection rule, applied to the previous-track action.
            String actionControlPlayPre = "com.ximalaya.ting.android".equals(packageName)
                    ? "com.ximalaya.ting.android.ACTION_CONTROL_PLAY_PRE_MAIN"
                    : "com.ximalaya.ting.android.ACTION_CONTROL_PLAY_PRE";

            Intent preIntent = new Intent(actionControlPlayPre);
            preIntent.putExtra("from_notification", true);
            preIntent.setClass(getContext(), PlayerReceiver.class);
            mPreIntent = PendingIntent.getBroadcast(getContext(), 0, preIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            return mPreIntent;
        }
    }

    PendingIntent getClosePendingIntent() {
        if (mCloseIntent != null) {
            return mCloseIntent;
        }

        synchronized (XmPlayerService.class) {
            if (mCloseIntent != null) {
                return mCloseIntent;
            }

            String actionClose = "com.ximalaya.ting.android".equals(packageName)
                    ? "com.ximalaya.ting.android.ACTION_CLOSE_MAIN"
                    : "com.ximalaya.ting.android.ACTION_CLOSE";

            // Here setClass comes before putExtra, unlike the other broadcasts; the order has no
            // effect on the resulting intent.
            Intent closeIntent = new Intent(actionClose);
            closeIntent.setClass(getContext(), PlayerReceiver.class);
            closeIntent.putExtra("from_notification", true);
            mCloseIntent = PendingIntent.getBroadcast(getContext(), 0, closeIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            return mCloseIntent;
        }
    }

    PendingIntent getListPendingIntent() {
        // Checked before the cache, so with no target class this returns null even when an intent
        // was cached earlier.
        if (mTargetClass == null) {
            return null;
        }

        if (mListIntent != null) {
            return mListIntent;
        }

        synchronized (XmPlayerService.class) {
            if (mListIntent != null) {
                return mListIntent;
            }

            // Explicit activity intent; the ACTION_SHOW_LIST action keeps it distinct from the
            // sign-in intent, which targets the same class with the same request code 0.
            Intent listIntent = new Intent(getContext(), mTargetClass);
            listIntent.setAction("com.ximalaya.ting.android.ACTION_SHOW_LIST");
            listIntent.putExtra("notification_entry", "com.ximalaya.ting.android.EXTRY_NOTIFICATION_TO_MAINACTIVITY");
            mListIntent = PendingIntent.getActivity(
                    getContext(),
                    0,
                    listIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            return mListIntent;
        }
    }

    PendingIntent getSignPendingIntent() {
        if (mTargetClass == null) {
            return null;
        }

        if (mSignIntent != null) {
            return mSignIntent;
        }

        synchronized (XmPlayerService.class) {
            if (mSignIntent != null) {
                return mSignIntent;
            }

            // Same shape as the list intent, differing only in the ACTION_SHOW_SIGNIN action,
            // which keeps the two PendingIntents apart.
            Intent signIntent = new Intent(getContext(), mTargetClass);
            signIntent.setAction("com.ximalaya.ting.android.ACTION_SHOW_SIGNIN");
            signIntent.putExtra("notification_entry", "com.ximalaya.ting.android.EXTRY_NOTIFICATION_TO_MAINACTIVITY");
            mSignIntent = PendingIntent.getActivity(
                    getContext(),
                    0,
                    signIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            return mSignIntent;
        }
    }

    PendingIntent getPlusTimePendingIntent() {
        if (mPlusTimeIntent != null) {
            return mPlusTimeIntent;
        }

        synchronized (XmPlayerService.class) {
            if (mPlusTimeIntent != null) {
                return mPlusTimeIntent;
            }

            String actionPlusTime = "com.ximalaya.ting.android".equals(packageName)
                    ? "com.ximalaya.ting.android.ACTION_PLUS_TIME_MAIN"
                    : "com.ximalaya.ting.android.ACTION_PLUS_TIME";

            Intent plusIntent = new Intent(actionPlusTime);
            plusIntent.putExtra("from_notification", true);
            plusIntent.setClass(getContext(), PlayerReceiver.class);

            // A creation failure is caught and printed; the field then stays null, this call
            // returns null and the next call tries again.
            try {
                mPlusTimeIntent = PendingIntent.getBroadcast(getContext(), 0, plusIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mPlusTimeIntent;
        }
    }

    PendingIntent getLessTimePendingIntent() {
        if (mLessTimeIntent != null) {
            return mLessTimeIntent;
        }

        synchronized (XmPlayerService.class) {
            if (mLessTimeIntent != null) {
                return mLessTimeIntent;
            }

            String actionLessTime = "com.ximalaya.ting.android".equals(packageName)
                    ? "com.ximalaya.ting.android.ACTION_LESS_TIME_MAIN"
                    : "com.ximalaya.ting.android.ACTION_LESS_TIME";

            Intent lessIntent = new Intent(actionLessTime);
            lessIntent.putExtra("from_notification", true);
            // setClass is also inside the try here, so an exception from it is caught the same way
            // and leaves the field null for a later retry.
            try {
                lessIntent.setClass(getContext(), PlayerReceiver.class);

                mLessTimeIntent = PendingIntent.getBroadcast(getContext(), 0, lessIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mLessTimeIntent;
        }
    }


}
