/*
 * Runs popup "firework" plans as a singleton: it loads cached plan data at startup, syncs and
 * merges plans from the server, and for a page or event location picks a plan and firework or ad
 * to display. Location requests go through frequency checks, and findAndShowPlan then walks the
 * location's plan ids. The walk either shows a firework directly or waits on an async ad or
 * callback request that resumes it. Showing posts a message to showHandler, which re-checks the
 * page before handing it to the displayer. Shared state (fireworkData, globalControl, currentTime,
 * planStates) is guarded by the singleton's monitor in the synchronized methods and blocks. Every
 * decision step is reported to the tracker as a trace event.
 */
package com.ximalaya.ting.android.firework;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.time.ServerTimeSync;
import com.ximalaya.ting.android.firework.db.FireworkDatabase;
import com.ximalaya.ting.android.firework.model.AdModel;
import com.ximalaya.ting.android.firework.model.AdShowInfo;
import com.ximalaya.ting.android.firework.model.EventPlanShowInfo;
import com.ximalaya.ting.android.firework.model.Firework;
import com.ximalaya.ting.android.firework.model.FireworkData;
import com.ximalaya.ting.android.firework.model.FireworkFqControl;
import com.ximalaya.ting.android.firework.model.FireworkShowInfo;
import com.ximalaya.ting.android.firework.model.Location;
import com.ximalaya.ting.android.firework.model.NativeDialog;
import com.ximalaya.ting.android.firework.model.Plan;
import com.ximalaya.ting.android.firework.popup.FireworkCallbacks;
import com.ximalaya.ting.android.firework.popup.FireworkComponent;
import com.ximalaya.ting.android.firework.popup.FireworkConfig;
import com.ximalaya.ting.android.firework.popup.FireworkDialogHost;
import com.ximalaya.ting.httpclient.AbstractHttpHandler;
import com.ximalaya.ting.httpclient.HttpClientConfig;
import com.ximalaya.ting.httpclient.HttpExecutor;
import com.ximalaya.ting.httpclient.Schedulers;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronized methods and the synchronized (getInstance()) blocks all lock this one object, so
 * swaps of fireworkData and globalControl, merges, additions to nativeDialogs and close-trace
 * edits serialize against each other.
 */
public class FireworkManager {

    /**
     * Holder idiom: the instance is built on the first getInstance() call, and class
     * initialization guarantees it is built only once across threads.
     */
    private static class InstanceHolder {
        public static final FireworkManager instance = new FireworkManager();
    }

    /**
     * Keyed by location value. Storing a new state under the same key replaces the stored one.
     */
    private ConcurrentHashMap<String, PlanState> planStates = new ConcurrentHashMap<>();

    private Context appContext;

    /**
     * Receives the bookkeeping messages posted in this class: 4 saves changed data, 6 registers an
     * unknown native dialog, and pending 20 messages are removed by onPlayStarted.
     */
    private MessageHandler mainHandler;

    /**
     * Receives the what=2 messages from showFirework, each carrying {target, state}.
     */
    private MessageHandler showHandler;

    /**
     * Reference instant for all plan and firework window checks in this class.
     * refreshCurrentTime() sets it together with lastCheckTime.
     */
    private long currentTime;

    private long lastCheckTime;

    /**
     * Passed to FireworkUrls to choose the endpoint set for every request.
     */
    private int apiEnv = 1;

    /**
     * While false, getCurrentPage returns null, canShowNativeDialog allows everything and
     * onActivityShow does nothing.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private boolean debugMode = false;

    /**
     * When true, plan time windows, location limits and global frequency checks are bypassed
     * throughout lookup. setSwitchEnabled lets it become true only on a debug build.
     */
    private boolean switchEnabled = false;

    private int appId;

    /**
     * Fallback page id used when the tracker reports none. It is also the endPage of a restored
     * earn session.
     */
    private String currentPage;

    private FireworkCallbacks tracker;

    private FireworkConfig hostInfo;

    private FireworkData fireworkData;

    /**
     * Global frequency control that mirrors fireworkData's counters. loadLocalData reconciles the
     * two by taking the larger values, and mergeFireworkData rebuilds it from the merged data and
     * stores it.
     */
    private FireworkFqControl.GlobalControl globalControl;

    /**
     * Native dialogs known to the server. This stays null until fetchNativeDialogs succeeds. While
     * it is null, canShowNativeDialog allows every dialog and addNativeDialog drops additions.
     */
    private List<NativeDialog> nativeDialogs;

    private FireworkDialogHost displayer;

    /**
     * Non-null exactly while isEarning() is true. onPlayStarted sets it back to null when the
     * session's priority is 2.
     */
    private FireworkInfo earnSession;

    /**
     * Per-plan event show records keyed by plan id as a string. parseEventPlans uses them to cap
     * displays, and a merge prunes those tied to removed event locations.
     */
    private ArrayMap<String, EventPlanShowInfo> eventShowInfos;

    static String sTag;

    private FireworkComponent noopCallback = new FireworkComponent() {
    };

    private FireworkManager() {
    }

    public static FireworkManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Parameters of an event-triggered lookup. In case 19 the eventId must equal a location value,
     * the involved fields are posted to the event URL, and locationValue keys the resulting
     * PlanState.
     */
    private static class EventInfo {
        public String eventId;
        public String involvedId;
        public String involvedType;
        public String locationValue;
    }

    /**
     * Cursor for one show attempt at a location: planIndex indexes location.planIds, fireworkIndex
     * indexes the current plan's fireworks, and currentShow holds the chosen firework or ad.
     * cancelled is checked before each step, including inside async callbacks, so setting it stops
     * the walk at the next check.
     */
    public static class PlanState {
        public String key;
        public Location location;
        public FireworkShowInfo currentShow;
        public int planIndex = 0;
        public int fireworkIndex = 0;
        public Plan currentPlan = null;
        public AtomicBoolean cancelled = new AtomicBoolean(false);
        public AtomicBoolean finished = new AtomicBoolean(false);

        public EventInfo eventInfo;

        public PlanState(Location location, String key) {
            this.key = key;
            this.location = location;
        }
    }

    /**
     * A null key or state is ignored rather than passed to ConcurrentHashMap, which rejects nulls
     * by throwing.
     */
    public void putPlanState(String key, PlanState state) {
        if (key != null && state != null) {
            this.planStates.put(key, state);
        }
    }

    /**
     * Prefers the tracker's page id for the given context and falls back to the stored
     * currentPage. It returns null before initialization.
     */
    public String getCurrentPage(Context context) {
        if (!this.initialized.get()) {
            return null;
        }
        String pageId = this.tracker.getPageId(context);
        if (pageId == null) {
            return this.currentPage;
        }
        return pageId;
    }

    public Context getContext() {
        return appContext;
    }

    public boolean isTrackerReady() {
        return tracker != null && tracker.isAvailable();
    }

    /**
     * The cache is written whenever the requested value differs from the current field, and this
     * happens before the debug-build gate. So on a non-debug build a request for true is persisted
     * while the field itself stays false.
     */
    public void setSwitchEnabled(boolean switchEnabled) {
        if (switchEnabled != this.switchEnabled) {
            FireworkCache.setDebug(appContext, switchEnabled);
        }
        this.switchEnabled = FireworkUtils.isDebugBuild(appContext) && switchEnabled;
    }

    /**
     * Re-reads the persisted debug flag and applies it through setSwitchEnabled, so the
     * debug-build gate still holds.
     */
    public boolean refreshSwitchEnabled() {
        setSwitchEnabled(FireworkCache.isDebug(appContext));
        return switchEnabled;
    }

    /**
     * Allows the dialog whenever something needed for a decision is missing. A nativeId that is
     * not yet known is queued for registration and allowed. A known record that is off blocks the
     * dialog. A record that is on but in frequency flags the caller's dialog and allows it only
     * while fireworkData's time limit holds at server time.
     */
    public boolean canShowNativeDialog(NativeDialog dialog) {
        if (this.tracker == null || !this.tracker.isAvailable()) {
            return true;
        }
        if (dialog == null || !this.initialized.get()) {
            return true;
        }
        if (this.fireworkData == null) {
            return true;
        }
        if (TextUtils.isEmpty(dialog.dialogId) || TextUtils.isEmpty(dialog.nativeId)) {
            return true;
        }

        if (this.nativeDialogs == null) {
            return true;
        }

        // Records are matched by nativeId only. The first match wins.
        NativeDialog record = null;
        for (NativeDialog nd : this.nativeDialogs) {
            if (dialog.nativeId.equals(nd.nativeId)) {
                record = nd;
                break;
            }
        }
        if (record == null) {
            if (this.mainHandler != null) {
                // Registration runs later on the handler through submitNativeDialog. On success
                // the id is added to nativeDialogs, so later checks find a record instead of
                // submitting again.
                this.mainHandler.sendMessage(this.mainHandler.obtainMessage(6, dialog));
            }
            return true;
        } else {
            if (record.isOn()) {
                if (record.inFrequency) {
                    // The caller's dialog is flagged even when the time check below then blocks
                    // it.
                    dialog.setInFrequency(true);

                    if (this.fireworkData.inTimeLimit(ServerTimeSync.getServerTime())) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Dispatches work by message.what. The manager field must be set before messages 1, 8, 9, 16,
     * 18, 19 or 20 arrive, because those cases dereference it; the other cases use getInstance().
     */
    private static class MessageHandler extends Handler {
        FireworkManager manager;

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Startup: loads the cached data, which also starts a server sync, then re-reads
                // the debug switch, then closes out an earn session left in the cache.
                case 1:
                    FireworkManager.getInstance().loadLocalData();
                    FireworkManager.getInstance().refreshSwitchEnabled();
                    manager.restoreEarnSession();
                    break;
                // Show step with args {page, state} from showFirework. Cancellation and page state
                // are re-checked here because the page may have finished, or its parent fragment
                // been hidden, after the message was posted.
                case 2: {
                    if (!(message.obj instanceof Object[])) {
                        return;
                    }

                    Object[] args = (Object[]) message.obj;
                    if (args.length != 2) {
                        return;
                    }

                    Object context = args[0];
                    PlanState state = (PlanState) args[1];

                    if (state.cancelled.get()) {
                        return;
                    }
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (activity.isFinishing()) {
                            return;
                        }
                        // A context that is neither an Activity nor a Fragment falls through
                        // without showing anything.
                        FireworkManager.getInstance().displayer.showForActivity(activity, state);
                    } else if (context instanceof Fragment) {
                        Fragment f = (Fragment) context;
                        if (!FireworkUtils.isParentFragmentVisible(f)) {
                            return;
                        }
                        FireworkManager.getInstance().displayer.showForFragment(f, state);
                    }
                    break;
                }
                // Entry point for a page location. The page is held by a WeakReference, so a
                // collected or hidden page drops the request, and so does displayer.isEnabled()
                // returning true. Only a location with plan ids, within its own limit or with the
                // switch on, reaches the full walk.
                case 9: {
                    if (!(message.obj instanceof Object[])) {
                        return;
                    }
                    Object[] data = (Object[]) message.obj;
                    if (data.length != 2) {
                        return;
                    }
                    WeakReference<Object> ref = (WeakReference<Object>) data[0];
                    if (ref == null) {
                        return;
                    }
                    Object context = ref.get();
                    if (context == null) {
                        return;
                    }
                    if (!manager.isPageVisible(context)) {
                        return;
                    }
                    if (this.manager.displayer.isEnabled()) {
                        return;
                    }
                    String locationValue = (String) data[1];

                    Location location = this.manager.findLocation(locationValue);
                    if (location == null) {
                        return;
                    }
                    // A location without plan ids has nothing to walk, so it is dropped before any
                    // trace is sent.
                    if (location.planIds == null || location.planIds.size() <= 0) {
                        return;
                    }
                    // location.inLimit is judged against the cached currentTime, while the two
                    // global checks below use live server time.
                    if (location.inLimit(this.manager.currentTime)
                            || this.manager.switchEnabled) {
                        this.manager.reportFireworkTrace("f_location", null, null, null, null, null, false, null, "find", location);
                        if (!this.manager.fireworkData.inLimit(ServerTimeSync.getServerTime()) && !this.manager.switchEnabled) {
                            //超出频控时只尝试展示忽略频控的烟花
                            this.manager.startLocationShow(context, location, locationValue);
                            this.manager.reportFireworkTrace("in_t_lmt", null, null, null, null, null, false, "1", "limit", location);
                            return;
                        } else {
                            // Reached only when fireworkData is within its own limit.
                            // globalControl is a second, persisted limit checked on top of it.
                            if (this.manager.globalControl != null && this.manager.globalControl.beIntercepted(ServerTimeSync.getServerTime()) && !this.manager.switchEnabled) {
                                //超出频控时只尝试展示忽略频控的烟花
                                this.manager.startLocationShow(context, location, locationValue);
                                this.manager.reportFireworkTrace("in_t_lmt", null, null, null, null, null, false, "1", "global limit", location);
                                return;
                            }
                        }

                        // Only this branch builds a state for the full walk; it replaces any
                        // earlier state stored under the same location value.
                        PlanState state = new PlanState(location, locationValue);
                        this.manager.planStates.put(state.key, state);

                        this.manager.findAndShowPlan(context, state);
                    } else {
                        //超出频控时只尝试展示忽略频控的烟花
                        this.manager.startLocationShow(context, location, locationValue);
                    }
                    break;
                }
                case 4:
                    FireworkManager.getInstance().saveChangedData();
                    break;
                case 5:
                    FireworkManager.getInstance().syncPlans();
                    break;
                case 6: {
                    if (!(message.obj instanceof NativeDialog)) {
                        return;
                    }
                    FireworkManager.getInstance().submitNativeDialog((NativeDialog) message.obj);
                    break;
                }
                case 8: {
                    if (message.obj instanceof AdModel) {
                        AdModel adModel = (AdModel) message.obj;
                        AdShowInfo adShowInfo = new AdShowInfo();
                        adShowInfo.adId = adModel.getId();
                        adShowInfo.showTime = adModel.getRealStartTime();
                        adShowInfo.resMd5 = adModel.resMd5;
                        adShowInfo.destUrl = adModel.getCommonPath();
                        FireworkDatabase.getInstance(FireworkManager.getInstance().getContext()).insertShowInfo(adShowInfo);
                        FireworkDatabase.getInstance(FireworkManager.getInstance().getContext()).deleteShowInfoBefore(adModel.getRealStartTime() - FireworkData.getResAndDestPageIntervals());
                    }

                    // The change flag is cleared only after the save, so a control changed later
                    // is written by a later message.
                    if (this.manager.globalControl != null && this.manager.globalControl.isChange()) {
                        FireworkDatabase.getInstance(manager.appContext).saveGlobalControl(manager.globalControl);
                        this.manager.globalControl.setChange(false);
                    }

                    FireworkManager.getInstance().saveChangedData();
                    // Runs after the save so trimming acts on what was just written.
                    FireworkDatabase.getInstance(this.manager.appContext).trimFireworkInfo();
                    break;
                }
                // Sends each queued close trace, then clears the list. All of this runs under the
                // singleton lock, so markLastCloseType cannot edit an entry mid-send.
                case 16:
                    if (this.manager.closeTraces.size() > 0) {
                        synchronized (FireworkManager.getInstance()) {
                            for (Map<String, String> params : this.manager.closeTraces) {
                                manager.tracker.trackEvent("firework", "close_type", params);
                            }
                            this.manager.clearCloseTraces();
                        }
                    }
                    break;
                case 17:
                    FireworkManager.getInstance().fetchNativeDialogs();
                    break;
                // With arg1 == 1 the map is saved as earn_start_info, which restoreEarnSession
                // reads back. Any other arg1 saves it as earn_play_start, which onPlayStarted
                // removes.
                case 18:
                    if (!(message.obj instanceof Map<?, ?>)) {
                        return;
                    }

                    Map map = (Map) message.obj;
                    if (message.arg1 == 1) {
                        FireworkCache.saveMapAsJson(this.manager.appContext, "earn_start_info", map);
                    } else {
                        FireworkCache.saveMapAsJson(this.manager.appContext, "earn_play_start", map);
                    }
                    break;
                // Event trigger: finds the location whose value equals eventId. Unless that
                // location ignores global frequency, both global limits must pass or the switch
                // must be on. The location's own limit then applies unless the switch is on.
                case 19:
                    if (message.obj instanceof EventInfo) {
                        EventInfo data = (EventInfo) message.obj;
                        if (this.manager.fireworkData.locations == null || this.manager.fireworkData.locations.size() <= 0) {
                            return;
                        }

                        Location location = null;
                        for (Location l : this.manager.fireworkData.locations) {
                            if (data.eventId.equals(l.value)) {
                                location = l;
                                break;
                            }
                        }
                        if (location == null) {
                            return;
                        }
                        if (!location.isIgnoreGlobalFrequence()) {
                            if (!this.manager.fireworkData.inLimit(ServerTimeSync.getServerTime()) && !this.manager.switchEnabled) {
                                return;
                            } else {
                                if (this.manager.globalControl != null && this.manager.globalControl.beIntercepted(ServerTimeSync.getServerTime()) && !this.manager.switchEnabled) {
                                    return;
                                }
                            }
                        }
                        if (!location.inLimit(this.manager.currentTime) && !this.manager.switchEnabled) {
                            return;
                        }

                        // requestEventPlans uses the blocking execute(), so this case holds the
                        // handler's thread until the response arrives. Any exception is only
                        // printed.
                        try {
                            this.manager.requestEventPlans(location, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Reports a page valid stay once. An earn session that exists and is not yet
                // visible is marked visible first and then reported. With no session the stay is
                // always reported. With a visible session nothing is reported.
                case 20:
                    if (!(message.obj instanceof PlanState)) {
                        return;
                    }
                    PlanState state = (PlanState) message.obj;
                    if (this.manager.earnSession != null && !this.manager.earnSession.isVisible()) {
                        this.manager.earnSession.setVisible(true);
                        this.manager.reportPageValidStay(state.key, state.location.value, "" + state.currentPlan.id, "" + state.currentShow.getId());
                    } else {
                        if (this.manager.earnSession == null) {
                            this.manager.reportPageValidStay(state.key, state.location.value, "" + state.currentPlan.id, "" + state.currentShow.getId());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * When the displayer refuses this activity, an existing firework container in its decor view
     * is hidden. In every case after the init check, a save of changed data is queued.
     */
    public void onActivityShow(Activity activity) {
        if (this.displayer == null || !this.initialized.get()) {
            return;
        }

        if (!this.displayer.canShowIn(activity)) {
            ViewGroup viewGroup = FireworkUtils.getDecorViewGroup(activity);
            if (viewGroup != null) {
                View fireworkContainer = viewGroup.findViewById(Resources2.IdRes.firework_container_id);
                // The container is hidden only once showHandler exists.
                if (fireworkContainer != null && this.showHandler != null) {
                    fireworkContainer.setVisibility(View.GONE);
                }
            }
        }
        this.mainHandler.sendMessage(this.mainHandler.obtainMessage(4));
    }

    /**
     * The change flags are static on the model classes, and all are cleared before the single
     * write, so one save covers changes in any of them. Being synchronized on the singleton keeps
     * it from interleaving with a merge or load.
     */
    synchronized private void saveChangedData() {
        if (FireworkShowInfo.changed || Firework.isChanged() || Plan.isChanged() || Location.isChanged()
                || FireworkData.isChanged()) {
            FireworkShowInfo.changed = false;
            Firework.setChanged(false);
            Plan.setChanged(false);
            Location.setChanged(false);
            FireworkData.setChanged(false);
            FireworkCache.saveData(appContext, new Gson().toJson(fireworkData));
        }
    }

    /**
     * Ignored until data has been loaded or merged.
     */
    public void recordPopupTime(long time) {
        if (fireworkData != null) {
            fireworkData.setLastPopupTime(time);
        }
    }

    /**
     * A linear match on location value. Both value and fireworkData.locations must be non-null,
     * because both are dereferenced.
     */
    synchronized private Location findLocation(String value) {
        for (Location l : this.fireworkData.locations) {
            if (value.equals(l.value)) {
                return l;
            }
        }
        return null;
    }

    /**
     * Only mergeFireworkData calls this. Plan and firework windows are therefore judged against
     * the time of the last merge, not the time of each check.
     */
    private void refreshCurrentTime() {
        currentTime = lastCheckTime = ServerTimeSync.getServerTime();
    }

    /**
     * An Activity counts as visible while it is not finishing. A Fragment must also not be hidden,
     * must be added, must have the user-visible hint, and must have a visible parent. Any other
     * object is treated as not visible.
     */
    private boolean isPageVisible(Object target) {
        if (target instanceof Activity) {
            Activity activity = (Activity) target;
            return !activity.isFinishing();
        } else if (target instanceof Fragment) {
            Fragment fragment = (Fragment) target;
            if (fragment.isHidden() || !fragment.isAdded() || !fragment.getUserVisibleHint()) {
                return false;
            }
            return FireworkUtils.isParentFragmentVisible(fragment);
        } else {
            return false;
        }
    }

    /**
     * Walk used when a frequency limit is exceeded. Plans follow the same order as
     * findAndShowPlan, but ad plans are skipped, only fireworks flagged ignoreFrequencyControl are
     * candidates, and a candidate needing an HTTP check is never shown. Within a plan the last
     * qualifying candidate in list order wins, and the first plan that yields one is shown.
     */
    private void tryShowPlan(Object target, PlanState state) {
        if (!isPageVisible(target)) {
            return;
        }
        if (state.cancelled.get()) {
            return;
        }
        // The outer index follows the location's plan order, so priority comes from planIds, not
        // from the order of fireworkData.plans. Each id is compared against every plan.
        for (int i = state.planIndex; i < state.location.planIds.size(); ++i) {
            for (Plan plan : this.fireworkData.plans) {
                Firework firework = null;
                if (state.cancelled.get()) {
                    return;
                }

                if (plan.isTerminated()) {
                    continue;
                }
                if (state.location.planIds.get(i) == null) {
                    continue;
                }
                if (plan.id == state.location.planIds.get(i).intValue()) {
                    if (!((plan.startAt <= this.currentTime && plan.endAt >= this.currentTime)
                            || this.switchEnabled)) {
                        continue;
                    }
                    // Only statuses 2 and 3 go further. planIndex and currentPlan are recorded
                    // before the ad check, so a skipped ad plan can still be left as currentPlan.
                    if (plan.status == 3 || plan.status == 2) {
                        state.planIndex = i;
                        state.currentPlan = plan;

                        if (plan.isAdPopup()) {
                            continue;
                        }

                        for (int j = 0; j < plan.getFireworks().size(); ++j) {
                            Firework fw = plan.getFireworks().get(j);
                            // Fireworks already flagged as shown, or invalid, are not considered
                            // again.
                            if (!fw.isHasShow() && fw.isValidFirework()) {
                                if (fw.ignoreFrequencyControl) {
                                    // A stored control marked shown overrides the firework's
                                    // in-memory flag and sets it, so the database record decides.
                                    FireworkFqControl.FireworkControl control = FireworkDatabase.getInstance(this.appContext).loadFireworkControl(plan.id, fw.getId());
                                    if (control != null && control.isHasShow()) {
                                        fw.setHasShow(true);
                                        continue;
                                    }

                                    // With the switch on, every qualifying flagged firework
                                    // becomes the candidate regardless of timing, and the checks
                                    // below may set it again.
                                    if (this.switchEnabled) {
                                        firework = fw;
                                    }

                                    // A firework with no predecessor qualifies inside [startAt,
                                    // startAt + expireMilliseconds]. For example, startAt 1000
                                    // with expire 500 accepts currentTime from 1000 through 1500
                                    // inclusive.
                                    if (fw.prevFireworkId == 0) {
                                        if (this.currentTime <= fw.startAt + fw.expireMilliseconds) {
                                            if (this.currentTime >= fw.startAt) {
                                                if (this.currentTime <= fw.startAt + fw.expireMilliseconds) {
                                                    state.fireworkIndex = j;
                                                    firework = fw;
                                                }
                                            }
                                        }
                                    } else {
                                        // A chained firework that has its own startAt uses the
                                        // same fixed window.
                                        if (fw.startAt != 0L) {
                                            if (this.currentTime >= fw.startAt) {
                                                if (this.currentTime <= fw.startAt + fw.expireMilliseconds) {
                                                    state.fireworkIndex = j;
                                                    firework = fw;
                                                }
                                            }
                                        } else {
                                            // A chained firework without startAt is timed from its
                                            // predecessor. If the predecessor never recorded an
                                            // end, its end is taken as startAt + expire and it is
                                            // set to status 1. The follower's window closes at
                                            // that end + preDelay + expire.
                                            Firework prevFw = findFireworkById(plan.getFireworks(), fw.prevFireworkId);
                                            if (prevFw == null) {
                                                continue;
                                            }
                                            if (prevFw.getRealEndTime() <= 0) {
                                                prevFw.setRealEndTime(prevFw.startAt + prevFw.expireMilliseconds);
                                                prevFw.setStatus(1);
                                            }
                                            long expire = prevFw.getRealEndTime() + fw.preDelayMilliseconds + fw.expireMilliseconds;
                                            // For example, a predecessor ending at 2000 with delay
                                            // 300 and expire 700 gives 3000: currentTime 3100
                                            // closes the follower with status 1, while 2900
                                            // selects it. No lower bound is checked.
                                            if (expire < this.currentTime) {
                                                fw.setRealEndTime(expire);
                                                fw.setStatus(1);
                                            } else {
                                                state.fireworkIndex = j;
                                                firework = fw;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A candidate with an httpCheckCallback is passed over, and the loop
                        // continues with the remaining plans.
                        if (firework != null) {
                            if (TextUtils.isEmpty(firework.httpCheckCallback)) {
                                state.currentShow = firework;
                                showFirework(target, state);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Main walk: for each plan id from planIndex onward, the matching plan that is not terminated,
     * is inside its window (or the switch is on) and has status 2 or 3 becomes currentPlan. Ad
     * plans hand off to requestAdPopup. Otherwise findFirework picks a firework: one without a
     * callback is shown at once, while one with an http(s) callback is checked remotely and the
     * async result resumes the walk.
     */
    synchronized private void findAndShowPlan(Object target, PlanState state) {
        if (!isPageVisible(target) || state.cancelled.get()) {
            reportFireworkTrace("f_plan", null, null, null, null, null, false, "11", "find_plan_page_hidden", state.location);
            return;
        }

        for (int i = state.planIndex; i < state.location.planIds.size(); ++i) {
            for (Plan plan : this.fireworkData.plans) {
                Firework firework = null;
                if (state.cancelled.get()) {
                    reportFireworkTrace("f_plan", null, null, null, null, null, false, "11", "find_plan_page_hidden", state.location);
                    return;
                }

                // Terminated plans, including ones marked by a terminatePlan callback, are
                // skipped.
                if (plan.isTerminated()) {
                    continue;
                }
                if (state.location.planIds.get(i) == null) {
                    continue;
                }
                if (plan.id == state.location.planIds.get(i).intValue()) {
                    if (((plan.startAt <= this.currentTime && plan.endAt >= this.currentTime)
                            || this.switchEnabled)) {
                        if (plan.status == 3 || plan.status == 2) {
                            state.planIndex = i;
                            state.currentPlan = plan;

                            //找到plan了
                            reportFireworkTrace("f_plan", "" + plan.id, plan.name, null, null, "" + plan.type, false, null, "find", state.location);
                            // The ad request is async, and its callbacks continue the walk through
                            // nextPlan.
                            if (plan.isAdPopup()) {
                                reportFireworkTrace("f_plan", "" + plan.id, plan.name, null, null, "" + plan.type, false, null, "find_ad", state.location);
                                requestAdPopup(target, state, plan);
                                return;
                            }

                            // fireworkIndex is not reset when this loop moves on to another plan.
                            // Only skipPlanOnFailure and handleCallbackResult's terminate and
                            // end-of-plan paths reset it.
                            firework = findFirework(state, plan);

                            if (firework == null) {
                                continue;
                            }

                            reportFireworkTrace("f_firework", "" + plan.id, plan.name, "" + firework.getId(), null, "" + plan.type, false, null, "find_firework", state.location);
                            if (TextUtils.isEmpty(firework.httpCheckCallback)) {
                                state.currentShow = firework;
                                showFirework(target, state);
                                return;
                            } else {
                                // A callback that fails isHttpUrl, or whose request throws, falls
                                // through, so the loop keeps looking at later plans.
                                if (isHttpUrl(firework.httpCheckCallback)) {
                                    try {
                                        requestFireworkCheck(target, state, plan, firework, firework.httpCheckCallback);
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when every remaining plan id was tried without a show or an async hand-off.
        reportFireworkTrace("f_firework", null, null, null, null, null, false, null, "not find plan", state.location);
    }

    /**
     * Returns the first unshown valid firework at or after fireworkIndex whose window holds, and
     * records its index. The windows match those in tryShowPlan, but here the first match wins
     * rather than the last. With the switch on, the first remaining candidate is returned with no
     * timing check and fireworkIndex unchanged.
     */
    synchronized private Firework findFirework(PlanState state, Plan plan) {
        for (int j = state.fireworkIndex; j < plan.getFireworks().size(); ++j) {
            Firework fw = plan.getFireworks().get(j);
            if (fw.isHasShow() || !fw.isValidFirework()) {
                continue;
            }

            // The database control wins over the cached flag: a stored shown record marks the
            // firework and skips it.
            FireworkFqControl.FireworkControl control = FireworkDatabase.getInstance(this.appContext).loadFireworkControl(plan.id, fw.getId());
            if (control != null && control.isHasShow()) {
                fw.setHasShow(true);
                continue;
            }

            if (switchEnabled) {
                return fw;
            }

            if (fw.prevFireworkId == 0) {
                if (currentTime <= fw.startAt + fw.expireMilliseconds) {
                    if (currentTime >= fw.startAt) {
                        if (currentTime <= fw.startAt + fw.expireMilliseconds) {
                            state.fireworkIndex = j;
                            return fw;
                        }
                    }
                }
            } else {
                if (fw.startAt != 0L) {
                    if (currentTime >= fw.startAt) {
                        if (currentTime <= fw.startAt + fw.expireMilliseconds) {
                            state.fireworkIndex = j;
                            return fw;
                        }
                    }
                } else {
                    Firework prevFw = findFireworkById(plan.getFireworks(), fw.prevFireworkId);
                    if (prevFw == null) {
                        continue;
                    }
                    if (prevFw.getRealEndTime() <= 0) {
                        prevFw.setRealEndTime(prevFw.startAt + prevFw.expireMilliseconds);
                        prevFw.setStatus(1);
                    }
                    // Followers whose window has closed get status 1 and a real end time, so a
                    // firework chained after them is timed from that end.
                    long expire = prevFw.getRealEndTime() + fw.preDelayMilliseconds + fw.expireMilliseconds;
                    if (expire < currentTime) {
                        fw.setRealEndTime(expire);
                        fw.setStatus(1);
                    } else {
                        state.fireworkIndex = j;
                        return fw;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first firework with the id, or null. An id of 0 only matches a firework whose id
     * is 0.
     */
    private Firework findFireworkById(List<Firework> fwList, int fireworkId) {
        for (Firework fw : fwList) {
            if (fw.getId() == fireworkId) {
                return fw;
            }
        }
        return null;
    }

    /**
     * Posts the plan and firework ids, the predecessor's id and status (0 and -1 when there is
     * none), server time, and, when non-zero, the host's getTimestamp() value as uid. Callbacks
     * run on the main scheduler. A non-string body, a non-success result or an error skips to the
     * next plan through skipPlanOnFailure.
     */
    private void requestFireworkCheck(final Object target, final PlanState state, Plan plan, final Firework firework, String url) throws Exception {
        Firework preFirework = findFireworkById(plan.getFireworks(), firework.prevFireworkId);
        Map<String, String> reqContent = new HashMap<>();
        reqContent.put("planId", "" + plan.id);
        reqContent.put("fireworkId", "" + firework.getId());
        reqContent.put("prevFireworkId", preFirework == null ? "0" : "" + preFirework.getId());
        reqContent.put("prevFireworkStatus", preFirework == null ? "-1" : "" + preFirework.getStatus());
        reqContent.put("ts", "" + ServerTimeSync.getServerTime());

        long uid = this.hostInfo.getTimestamp();
        if (uid != 0) {
            reqContent.put("uid", "" + uid);
        }

        // The executor config is refreshed before each request, so the host's OkHttp client is
        // picked up when one is supplied.
        updateHttpConfig();

        HttpExecutor.getInstance().newRequest(url).headers(this.hostInfo.getHeaders()).params(reqContent)
                .callbackOn(Schedulers.mainScheduler()).post(new AbstractHttpHandler() {
            @Override
            protected void handleSuccess(int statusCode, Object result) {
                if (!(result instanceof String)) {
                    skipPlanOnFailure(target, state);
                    return;
                }
                handleCallbackResult((String) result, target, state, firework);
            }

            @Override
            protected void handleResult(int statusCode, Object result) {
                skipPlanOnFailure(target, state);
            }

            @Override
            protected void handleError(Exception result) {
                skipPlanOnFailure(target, state);
            }
        });
    }


    /**
     * Advances to the next plan id and walks again. It stops quietly when the state is cancelled
     * or the ids are used up. Unlike skipPlanOnFailure, it keeps fireworkIndex and sends no trace.
     */
    private void nextPlan(Object target, PlanState state) {
        if (state.cancelled.get()) {
            return;
        }
        state.planIndex++;
        if (state.planIndex >= state.location.planIds.size()) {
            return;
        }
        findAndShowPlan(target, state);
    }

    /**
     * Fetches ads for an ad plan. With a single ad, that ad must pass checkAdUsable; with several,
     * the first usable one in list order wins. A usable ad becomes currentShow and is shown. Every
     * failure path traces its reason and moves to the next plan, and cancellation is checked only
     * on success.
     */
    private void requestAdPopup(final Object target, final PlanState state, final Plan plan) {
        Map<String, String> reqContent = new HashMap<>(3);
        reqContent.put("planId", "" + plan.id);
        reqContent.put("isFreeTraffic", "" + this.hostInfo.isNetworkAvailable());
        reqContent.put("appId", "" + this.appId);
        reqContent.put("locationId", "" + state.location.locationId);

        updateHttpConfig();

        HttpExecutor.getInstance().newRequest(FireworkUrls.getPopupUrl(apiEnv)).headers(this.hostInfo.getHeaders()).params(reqContent)
                .callbackOn(Schedulers.mainScheduler()).get(new AbstractHttpHandler() {
            @Override
            protected void handleSuccess(int statusCode, Object result) {
                if (state.cancelled.get()) {
                    return;
                }
                if (!(result instanceof String)) {
                    reportFireworkTrace("ad_callback", "" + plan.id, plan.name, null, null, "" + plan.type, false, "2", "网络返回数据错误", state.location);
                    nextPlan(target, state);
                    return;
                }
                try {
                    List<AdModel> adList;
                    AdModel ad;
                    JSONObject jsonObject = new JSONObject((String) result);
                    // optInt returns 0 when ret is absent, so a body without ret is treated as
                    // success.
                    int ret = jsonObject.optInt("ret");
                    if (ret != 0) {
                        nextPlan(target, state);
                        reportFireworkTrace("ad_callback", "" + plan.id, plan.name, null, null, "" + plan.type, false, "2", "ret != 0", state.location);
                        return;
                    } else {
                        String adData = jsonObject.optString("data");
                        if (TextUtils.isEmpty(adData)) {
                            nextPlan(target, state);
                            reportFireworkTrace("ad_callback", "" + plan.id, plan.name, null, null, "" + plan.type, false, "2", "net data is null", state.location);
                            return;
                        }
                        adList = new Gson().fromJson(adData, new TypeToken<List<AdModel>>() {
                        }.getType());
                        // An empty or null list falls through to the "ads list is null" trace
                        // below.
                        if (adList != null && adList.size() != 0) {
                            if (adList.size() == 1) {
                                ad = adList.get(0);
                                if (!checkAdUsable(target, state, ad)) {
                                    ad = null;
                                }
                            } else {
                                ad = null;
                                for (int i = 0; i < adList.size(); ++i) {
                                    AdModel adModel = adList.get(i);
                                    if (checkAdUsable(target, state, adModel)) {
                                        ad = adModel;
                                        break;
                                    }
                                }
                            }

                            if (ad != null) {
                                reportFireworkTrace("ad_callback", "" + plan.id, plan.name, null, "" + ad.getId(), "" + plan.type, false, null, "succ", state.location);
                                state.currentShow = ad;
                                showFirework(target, state);
                            } else {
                                nextPlan(target, state);
                            }
                            return;
                        }
                        nextPlan(target, state);
                        reportFireworkTrace("ad_callback", "" + plan.id, plan.name, null, null, "" + plan.type, false, "2", "ads list is null", state.location);
                        return;
                    }
                } catch (Exception e) {
                    reportFireworkTrace("ad_callback", "" + plan.id, plan.name, null, null, "" + plan.type, false, "2", e.getClass().getSimpleName(), state.location);
                    nextPlan(target, state);
                }
            }

            @Override
            protected void handleResult(int statusCode, Object result) {
                reportFireworkTrace("ad_callback", "" + plan.id, plan.name, null, null, "" + plan.type, false, "3", "net fail " + statusCode, state.location);
                nextPlan(target, state);
            }

            @Override
            protected void handleError(Exception result) {
                reportFireworkTrace("ad_callback", "" + plan.id, plan.name, null, null, "" + plan.type, false, "3", "net error " + result.getClass().getSimpleName(), state.location);
                nextPlan(target, state);
            }
        });
    }

    /**
     * Throttles each eventId. If its last lookup found nothing less than 600000 ms (ten minutes)
     * ago, no request is made. A lookup that shows nothing stamps the time, and one that shows
     * clears it. Failed responses or responses without a body leave the stamp as it was.
     */
    private void requestEventPlans(Location location, EventInfo eventInfo) throws Exception {
        Long lastTime = this.eventLastShowTimes.get(eventInfo.eventId);
        if (lastTime != null && ServerTimeSync.getServerTime() - lastTime < 600000L) {
            return;
        }

        PlanState state = new PlanState(location, eventInfo.locationValue);
        state.eventInfo = eventInfo;

        // Stored before the blocking request. The cancelled flag is checked only after the
        // response returns.
        this.putPlanState(eventInfo.locationValue, state);

        Map<String, String> postData = new HashMap<>(3);
        postData.put("eventId", eventInfo.eventId);
        postData.put("involvedId", eventInfo.involvedId);
        postData.put("involvedType", eventInfo.involvedType);

        updateHttpConfig();

        Response response = HttpExecutor.getInstance().newRequest(FireworkUrls.getEventUrl(this.apiEnv, this.appId))
                .headers(this.hostInfo.getHeaders()).params(postData).callbackOn(Schedulers.mainScheduler()).execute();
        if (state.cancelled.get()) {
            return;
        }
        if (response != null && response.isSuccessful() && response.body() != null) {
            if (!this.parseEventPlans(state, response.body().string())) {
                eventLastShowTimes.put(eventInfo.eventId, ServerTimeSync.getServerTime());
            } else {
                eventLastShowTimes.remove(eventInfo.eventId);
            }
        }
    }

    /**
     * Event plans are not merged into fireworkData. A candidate plan must not be terminated, must
     * be in its window (or the switch on), have status 2 or 3, not be an ad popup, and be under
     * its display count in eventShowInfos. Its last qualifying firework is shown on the current
     * activity, not on the page that raised the event.
     */
    private boolean parseEventPlans(PlanState state, String content) {
        FireworkData newData = FireworkData.parseEventFireworkData(content);
        if (newData == null) {
            return false;
        }

        if (newData.plans != null && newData.plans.size() > 0) {
            for (Plan plan : newData.plans) {
                Firework firework = null;
                if (!plan.isTerminated() && (plan.startAt <= this.currentTime && plan.endAt >= this.currentTime || this.switchEnabled) && (plan.status == 3 || plan.status == 2)) {
                    state.currentPlan = plan;

                    EventPlanShowInfo ei = this.eventShowInfos != null ? this.eventShowInfos.get("" + plan.id) : null;
                    // A plan with no entry in eventShowInfos passes the display-count check.
                    if ((ei != null && !ei.inAllowShowLimit(plan.displayNum)) || plan.isAdPopup()) {
                        continue;
                    }

                    for (int i = 0; i < plan.getFireworks().size(); ++i) {
                        Firework fw = plan.getFireworks().get(i);
                        // The shown flag is not consulted here, so a firework is selected again
                        // for as long as its window holds.
                        if (fw.isValidFirework()) {
                            if (switchEnabled) {
                                firework = fw;
                            }
                            if (fw.prevFireworkId == 0) {
                                if (currentTime <= fw.startAt + fw.expireMilliseconds) {
                                    if (currentTime >= fw.startAt) {
                                        if (currentTime <= fw.startAt + fw.expireMilliseconds) {
                                            firework = fw;
                                        }
                                    }
                                }
                            } else {
                                if (fw.startAt != 0L) {
                                    if (currentTime >= fw.startAt) {
                                        if (currentTime <= fw.startAt + fw.expireMilliseconds) {
                                            firework = fw;
                                        }
                                    }
                                } else {
                                    Firework prevFw = findFireworkById(plan.getFireworks(), fw.prevFireworkId);
                                    if (prevFw == null) {
                                        continue;
                                    }
                                    if (prevFw.getRealEndTime() <= 0) {
                                        prevFw.setRealEndTime(prevFw.startAt + prevFw.expireMilliseconds);
                                        prevFw.setStatus(1);
                                    }
                                    long expire = prevFw.getRealEndTime() + fw.preDelayMilliseconds + fw.expireMilliseconds;
                                    if (expire < currentTime) {
                                        fw.setRealEndTime(expire);
                                        fw.setStatus(1);
                                    } else {
                                        firework = fw;
                                    }
                                }
                            }
                        }
                    }

                    if (firework != null) {
                        state.currentShow = firework;
                        // The target is whichever activity is current when the response is parsed,
                        // and true stops the scan over the remaining plans.
                        this.showFirework(FireworkUtils.getCurrentActivity(), state);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Normalizes the ad's landing link into commonPath. The link is URL-decoded, and a url query
     * parameter, when present, replaces it. http links get timestamp parts masked, so links that
     * differ only by timestamp compare equal. The ad is refused when a stored show with the same
     * path and md5 falls inside the repeat interval, or when any step throws.
     */
    private boolean checkAdUsable(Object target, PlanState state, AdModel ad) {
        String jumpUrl = ad.realLink;
        if (!ad.isValidAd()) {
            return false;
        }
        try {
            if (jumpUrl != null) {
                jumpUrl = URLDecoder.decode(jumpUrl);
                Uri uri = Uri.parse(jumpUrl);
                String url = uri.getQueryParameter("url");
                if (url != null) {
                    ad.setCommonPath(maskTimestampUrl(uri, url));
                } else {
                    if (jumpUrl.startsWith("http")) {
                        ad.setCommonPath(maskTimestampUrl(uri, jumpUrl));
                    } else {
                        // Non-http links are stored decoded but unmasked.
                        ad.setCommonPath(jumpUrl);
                    }
                }
            }
            // Content type 33 takes its md5 from h5MD5, and types 32 and 39 take it from videoMD5.
            // Other types keep whatever resMd5 they already had.
            if (ad.getContentType() == 33) {
                ad.resMd5 = ad.h5MD5;
            } else if (ad.getContentType() == 32 || ad.getContentType() == 39) {
                ad.resMd5 = ad.videoMD5;
            }

            // The lookup uses path and md5 together, so a new ad repeats only when it matches a
            // record written by case 8.
            AdShowInfo info = FireworkDatabase.getInstance(this.appContext).findShowInfo(ad.getCommonPath(), ad.resMd5);
            if (info == null) {
                return true;
            }

            // Trace reason 4 means the stored record has the same md5. Reason 5 means only the
            // destination matched.
            if (!FireworkData.inResAndDestPageLimit(this.currentTime, info)) {
                if (ad.resMd5 != null && ad.resMd5.equals(info.resMd5)) {
                    //资源重复
                    reportFireworkTrace("check_url", "" + state.currentPlan.id, state.currentPlan.name, null, "" + ad.getId(), "" + state.currentPlan.type, false,
                            "4", "resRepetition:(" + info.resMd5 + " : " + ad.resMd5 + ")", state.location);
                } else {
                    //落地页重复
                    reportFireworkTrace("check_url", "" + state.currentPlan.id, state.currentPlan.name, null, "" + ad.getId(), "" + state.currentPlan.type, false,
                            "5", "sameDestPage:(" + info.destUrl + " : " + ad.realLink + ")", state.location);
                }
                return false;
            }

            return true;
        } catch (Exception e) {
            reportFireworkTrace("check_url", "" + state.currentPlan.id, state.currentPlan.name, null, "" + ad.getId(), "" + state.currentPlan.type, false,
                    "6", "jump url or res md5 error:" + ad.realLink, state.location);
            return false;
        }
    }

    /**
     * Replaces at most one path segment with "*": the first one starting with ts-, or the first
     * numeric-looking one as long as currentTime's digits and within 30 days of it. A ts query
     * name is then looked up in the inner URL, but its value is read from uri; the two coincide
     * when url is the link itself. With currentTime 1700000000000, the segment 1699999999999
     * becomes "*".
     */
    private String maskTimestampUrl(Uri uri, String url) {
        String ret = url;
        Uri urlUri = Uri.parse(url);
        List<String> paths = urlUri.getPathSegments();
        if (paths != null) {
            for (String p : paths) {
                if (TextUtils.isEmpty(p)) {
                    continue;
                }
                if (p.startsWith("ts-")) {
                    ret = ret.replace(p, "*");
                    break;
                }
                // A cheap shape check (same length, digits at both ends) runs before parsing.
                // String.replace replaces every occurrence of the segment in the URL.
                if (p.length() == String.valueOf(currentTime).length() && Character.isDigit(p.charAt(0)) && Character.isDigit(p.charAt(p.length() - 1))) {
                    if (isRecentTimestamp(p)) {
                        ret = ret.replace(p, "*");
                        break;
                    }
                }
            }
        }
        Set<String> queryParamNames = urlUri.getQueryParameterNames();
        if (queryParamNames != null) {
            for (String q : queryParamNames) {
                if ("ts".equals(q)) {
                    ret = ret.replace(q + "=" + uri.getQueryParameter(q), "*");
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * True when the value parses and lies within 30 days (2,592,000,000 ms) on either side of
     * currentTime. Non-numeric or overflowing input returns false.
     */
    private boolean isRecentTimestamp(String value) {
        try {
            long ts = Long.valueOf(value);
            if (ts <= this.currentTime + 30L * (24 * 60 * 60 * 1000)
                    && ts >= this.currentTime - 30L * (24 * 60 * 60 * 1000)) {
                return true;
            }
            return false;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Requires both a well-formed URL and an http prefix. Because startsWith("http") also matches
     * https, the second test never changes the result.
     */
    private boolean isHttpUrl(String httpUrl) {
        if (httpUrl == null) {
            return false;
        } else {
            try {
                new URL(httpUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            }
            return httpUrl.startsWith("http") || httpUrl.startsWith("https");
        }
    }

    /**
     * Interprets the server's verdict. A ret other than 0 (the default -1 covers a missing ret)
     * skips the plan. terminatePlan marks the plan terminated and moves to the next plan id.
     * showFirework true shows this firework. false advances fireworkIndex, and past the plan's
     * last firework it also resets the index, advances the plan and sets this firework to status
     * 1.
     */
    private void handleCallbackResult(String result, Object target, PlanState state, Firework fw) {
        try {
            JSONObject object = new JSONObject(result);
            boolean ret = object.optInt("ret", -1) == 0;
            if (!ret) {
                skipPlanOnFailure(target, state);
                return;
            }

            boolean terminatePlan = object.optBoolean("terminatePlan", false);
            if (terminatePlan) {
                // Once the plan is marked terminated, findAndShowPlan skips it in every later
                // walk.
                state.currentPlan.setTerminated(true);
                state.fireworkIndex = 0;
                state.planIndex++;
                if (state.planIndex >= state.location.planIds.size()) {
                    return;
                }
                // The terminate trace is sent after the next walk starts, so its currentPlan
                // fields may already describe the next plan.
                findAndShowPlan(target, state);
                reportFireworkTrace("callback", "" + state.currentPlan.id, state.currentPlan.name, "" + fw.getId(), null, "" + state.currentPlan.type, false, "7", "terminate", state.location);
                return;
            }

            boolean showFirework = object.optBoolean("showFirework", false);
            if (showFirework) {
                reportFireworkTrace("callback", "" + state.currentPlan.id, state.currentPlan.name, "" + fw.getId(), null, "" + state.currentPlan.type, false, null, "succ", state.location);
                state.currentShow = fw;
                showFirework(target, state);
            } else {
                reportFireworkTrace("callback", "" + state.currentPlan.id, state.currentPlan.name, "" + fw.getId(), null, "" + state.currentPlan.type, false, "8", "not show", state.location);
                state.fireworkIndex++;
                if (state.fireworkIndex >= state.currentPlan.getFireworks().size()) {
                    state.fireworkIndex = 0;
                    state.planIndex++;
                    fw.setStatus(1);
                    if (state.planIndex >= state.location.planIds.size()) {
                        return;
                    }
                    findAndShowPlan(target, state);
                } else {
                    // Resumes the same plan id from the next firework index.
                    findAndShowPlan(target, state);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores event show records, using an empty map when none are cached. Then it restores
     * cached plan data: daily counts are reset, each firework gets compatibility(), and the data
     * is reconciled with the stored global control. Both are swapped in under the lock and saved
     * if flagged as changed. A server sync always follows, even with no cache or after an
     * exception, which is only printed.
     */
    private void loadLocalData() {
        String eventShowMapJson = FireworkCache.getEventFirework(this.appContext);
        if (!TextUtils.isEmpty(eventShowMapJson)) {
            eventShowInfos = new Gson().fromJson(eventShowMapJson, new TypeToken<ArrayMap<String, EventPlanShowInfo>>() {
            }.getType());
        }
        if (eventShowInfos == null) {
            eventShowInfos = new ArrayMap<>();
        }

        String cache = FireworkCache.getCachedData(this.appContext);
        if (!TextUtils.isEmpty(cache)) {
            try {
                FireworkData fireworkData = new Gson().fromJson(cache, FireworkData.class);
                if (fireworkData != null) {
                    fireworkData.initDayShowCount();
                    if (fireworkData.locations != null) {
                        Location.initDayShowCount(fireworkData.locations);
                    }
                    if (fireworkData.plans != null) {
                        for (Plan plan : fireworkData.plans) {
                            if (plan.getFireworks().size() <= 0) {
                                continue;
                            }
                            for (Firework fw : plan.getFireworks()) {
                                // Plans without fireworks are skipped before this call.
                                fw.compatibility();
                            }
                        }
                    }
                }
                FireworkFqControl.GlobalControl control = FireworkDatabase.getInstance(this.appContext).loadGlobalControl();
                if (control != null) {
                    control.initDayCount();
                }
                if (fireworkData != null && control != null) {
                    // Each counter takes the larger of the two sources; for example, a data count
                    // of 3 and a control count of 5 both become 5.
                    if (control.getShowCount() != fireworkData.getShowCount()) {
                        int dataShowCount = Math.max(fireworkData.getShowCount(), control.getShowCount());
                        fireworkData.setShowCount(dataShowCount);
                        control.setShowCount(dataShowCount);
                    }
                    if (control.getLastPopupTime() != fireworkData.getLastPopupTime()) {
                        long dataLastPopupTime = Math.max(control.getLastPopupTime(), fireworkData.getLastPopupTime());
                        control.setLastPopupTime(dataLastPopupTime);
                        fireworkData.setLastPopupTime(dataLastPopupTime);
                    }
                    if (control.getIntervalMilliseconds() != fireworkData.getIntervalMilliseconds()) {
                        long dataInterval = Math.max(control.getIntervalMilliseconds(), fireworkData.getIntervalMilliseconds());
                        control.setIntervalMilliseconds(dataInterval);
                        fireworkData.setIntervalMilliseconds(dataInterval);
                    }
                } else if (fireworkData != null) {
                    control = new FireworkFqControl.GlobalControl(fireworkData.getIntervalMilliseconds(),
                            fireworkData.getLastPopupTime(), fireworkData.limitCount, fireworkData.resourceIntervals, fireworkData.getShowCount());
                }
                // Assigned together under the lock, so code locking the singleton never sees data
                // from one source paired with control from another.
                synchronized (FireworkManager.getInstance()) {
                    this.globalControl = control;
                    this.fireworkData = fireworkData;
                }
                saveChangedData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        syncPlans();
    }

    /**
     * Posts {target, state} as what=2 to showHandler, where the page is re-checked before display,
     * and asks mainHandler to save changed data. A state that is already cancelled is only traced.
     */
    private void showFirework(Object target, PlanState state) {
        if (state.cancelled.get()) {
            FireworkManager.getInstance().reportFireworkTrace("real_show", "" + state.currentPlan.id, state.currentPlan.name,
                    "" + state.currentShow.getId(), "" + state.currentShow.getId(), "" + state.currentPlan.type, false, "11", "page hidden", state.location);
            return;
        }

        this.showHandler.sendMessage(this.showHandler.obtainMessage(2, new Object[]{target, state}));
        this.mainHandler.sendMessage(this.mainHandler.obtainMessage(4));
    }

    /**
     * Traces reason 9, resets fireworkIndex and walks from the next plan id. When no ids remain it
     * stops silently.
     */
    private void skipPlanOnFailure(Object target, PlanState state) {
        reportFireworkTrace("callback", "" + state.currentPlan.id, state.currentPlan.name, null, null, "" + state.currentPlan.type, false, "9", "net fail", state.location);
        state.fireworkIndex = 0;
        state.planIndex++;
        if (state.planIndex >= state.location.planIds.size()) {
            return;
        }
        findAndShowPlan(target, state);
    }

    /**
     * Uses the host's OkHttp client when one is supplied, and otherwise the default config for the
     * app context. The executor is a shared singleton, so this runs before every request.
     */
    private void updateHttpConfig() {
        if (this.hostInfo == null || this.hostInfo.getHttpClient() == null) {
            HttpExecutor.getInstance().setConfig(HttpClientConfig.getInstance(this.appContext));
        } else {
            HttpExecutor.getInstance().setConfig(new HttpClientConfig.Builder(this.appContext)
                    .setOkHttpClient(this.hostInfo.getHttpClient()).build());
        }
    }

    /**
     * Requires host info, a tracker and a logged-in user with an app id, and posts the app id as
     * the body. Response headers go to the host, and a string body is merged. A non-success result
     * is ignored and errors are only printed, leaving local data as it was.
     */
    private void syncPlans() {
        if (this.hostInfo == null || this.tracker == null) {
            return;
        }

        if (!this.tracker.isLoggedIn()) {
            return;
        }

        String appId = this.hostInfo.getAppId();
        if (appId == null) {
            return;
        }

        updateHttpConfig();

        HttpExecutor.getInstance().newRequest(FireworkUrls.getSyncUrl(apiEnv, this.appId))
                .body(appId).headers(this.hostInfo.getHeaders()).callbackOn(Schedulers.mainScheduler())
                .post(new AbstractHttpHandler() {
            @Override
            protected void handleSuccess(int statusCode, Object result) {
                if (this.headers != null && hostInfo != null) {
                    hostInfo.addParams(this.headers);
                }
                if (!(result instanceof String)) {
                    return;
                }
                try {
                    mergeFireworkData((String) result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void handleResult(int statusCode, Object result) {
            }

            @Override
            protected void handleError(Exception result) {
                result.printStackTrace();
            }
        });
    }

    /**
     * Gated the same way as syncPlans. A parsed response replaces nativeDialogs as a whole, which
     * switches on the lookup in canShowNativeDialog. Failures leave the list unchanged.
     */
    private void fetchNativeDialogs() {
        if (this.hostInfo == null || this.tracker == null) {
            return;
        }

        if (!this.tracker.isLoggedIn()) {
            return;
        }

        String appId = this.hostInfo.getAppId();
        if (appId == null) {
            return;
        }

        updateHttpConfig();

        HttpExecutor.getInstance().newRequest(FireworkUrls.getNativeUrl(apiEnv, this.appId))
                .body(appId).headers(this.hostInfo.getHeaders()).callbackOn(Schedulers.mainScheduler())
                .post(new AbstractHttpHandler() {
                    @Override
                    protected void handleSuccess(int statusCode, Object result) {
                        if (!(result instanceof String)) {
                            return;
                        }
                        if (hostInfo == null) {
                            return;
                        }
                        FireworkData.WrapNativeDialog dialogs = FireworkData.WrapNativeDialog.parse((String) result, hostInfo);
                        if (dialogs != null) {
                            FireworkManager.this.nativeDialogs = dialogs.natives;
                        }
                    }

                    @Override
                    protected void handleResult(int statusCode, Object result) {
                    }

                    @Override
                    protected void handleError(Exception result) {
                    }
                });
    }

    /**
     * Merges a sync response under the singleton lock. Limit count and interval always come from
     * the server, and currentTime is refreshed so later window checks use this moment. The result
     * is written to the cache, the event show records are saved, and globalControl is rebuilt and
     * stored.
     */
    private void mergeFireworkData(String postResult) throws NullPointerException, Exception {
        FireworkData newData = FireworkData.parseData(postResult, this.hostInfo);
        if (newData == null) {
            return;
        }

        synchronized (FireworkManager.getInstance()) {
            if (this.fireworkData == null) {
                this.fireworkData = new FireworkData();
            }
            this.fireworkData.limitCount = newData.limitCount;
            this.fireworkData.intervalMilliseconds = newData.intervalMilliseconds;

            refreshCurrentTime();

            // If either list is empty, both lists are replaced as sent and the method returns
            // early. That skips the received-plan report, the event-record save and the
            // globalControl rebuild below.
            if (newData.plans == null || newData.plans.isEmpty() || newData.locations == null || newData.locations.isEmpty()) {
                this.fireworkData.plans = newData.plans;
                this.fireworkData.locations = newData.locations;
                FireworkCache.saveData(this.appContext, new Gson().toJson(this.fireworkData));
                return;
            }

            // Local plans are matched to server plans by id. A server status of 8 copies only that
            // status, and an equal updateAt leaves the local plan untouched. Any other difference
            // calls update, and local plans without a server match are removed.
            if (this.fireworkData.plans != null && this.fireworkData.plans.size() > 0) {
                List<Plan> localRemovePlans = new ArrayList<>();
                List<Plan> newRemovePlans = new ArrayList<>();
                for (Plan plan : this.fireworkData.plans) {
                    boolean found = false;
                    for (Plan pl : newData.plans) {
                        if (plan.id == pl.id) {
                            newRemovePlans.add(pl);
                            if (pl.status == 8 || plan.updateAt == pl.updateAt) {
                                if (pl.status == 8) {
                                    plan.status = pl.status;
                                }
                                //不更新
                            } else {
                                //更新
                                plan.update(pl);
                            }
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        localRemovePlans.add(plan);
                    }
                }

                // The fireworks of removed plans are passed to tracker.onShown.
                if (!localRemovePlans.isEmpty()) {
                    this.fireworkData.plans.removeAll(localRemovePlans);
                    for (Plan plan : localRemovePlans) {
                        for (Firework firework : plan.getFireworks()) {
                            this.tracker.onShown(firework);
                        }
                    }
                }
                // Matched server plans are dropped from newData, so only unseen ones are appended
                // and reported. For example, local {1,2} and server {2,3} leave local {2,3}, with
                // only plan 3 reported.
                if (!newRemovePlans.isEmpty()) {
                    newData.plans.removeAll(newRemovePlans);
                }
                if (newData.plans.size() > 0) {
                    this.fireworkData.plans.addAll(newData.plans);
                }

                reportReceivedPlans(newData);

                if (this.fireworkData.locations == null) {
                    this.fireworkData.locations = newData.locations;
                } else {
                    // Locations are merged by value: matched ones update in place, unmatched local
                    // ones are removed, and unseen server ones are appended.
                    List<Location> removeLocations = new ArrayList<>();
                    List<Location> removeLocationsLocal = new ArrayList<>();
                    for (Location loc : this.fireworkData.locations) {
                        boolean find = false;
                        for (Location ln : newData.locations) {
                            if (loc.value.equals(ln.value)) {
                                loc.update(ln);
                                removeLocations.add(ln);
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            removeLocationsLocal.add(loc);
                        }
                    }
                    if (removeLocations.size() > 0) {
                        newData.locations.removeAll(removeLocations);
                    }
                    if (removeLocationsLocal.size() > 0) {
                        this.fireworkData.locations.removeAll(removeLocationsLocal);

                        // 移除被删除的事件关联上的事件退出展示的频控
                        if (this.eventShowInfos != null && this.eventShowInfos.size() > 0) {
                            // Page locations are skipped here. Only removed event locations have
                            // their show records, matched by actionId, dropped.
                            for (Location loc : removeLocationsLocal) {
                                if (loc.isPageLocation()) {
                                    continue;
                                }
                                for (Iterator<Map.Entry<String, EventPlanShowInfo>> it = this.eventShowInfos.entrySet().iterator(); it.hasNext(); ) {
                                    Map.Entry<String, EventPlanShowInfo> entry = it.next();
                                    if (entry.getValue().actionId.equals(loc.value)) {
                                        it.remove();
                                    }
                                }
                            }
                        }
                    }
                    if (newData.locations.size() > 0) {
                        this.fireworkData.locations.addAll(newData.locations);
                    }
                }
            } else {
                this.fireworkData.plans = newData.plans;
                this.fireworkData.locations = newData.locations;
                reportReceivedPlans(newData);
            }

            Gson gson = new Gson();
            FireworkCache.saveData(this.appContext, gson.toJson(this.fireworkData));

            if (this.eventShowInfos != null) {
                FireworkCache.saveEventFirework(this.appContext, gson.toJson(this.eventShowInfos));
            }
            // globalControl is rebuilt from the merged data rather than reconciled, so any larger
            // counts it held are replaced by fireworkData's.
            this.globalControl = new FireworkFqControl.GlobalControl(this.fireworkData.getIntervalMilliseconds(),
                    this.fireworkData.getLastPopupTime(), this.fireworkData.limitCount, this.fireworkData.resourceIntervals, this.fireworkData.getShowCount());
            FireworkDatabase.getInstance(this.appContext).saveGlobalControl(this.globalControl);
        }
    }

    /**
     * Sends one receive event per plan. data.plans must be non-null, because isEmpty is called on
     * it.
     */
    private void reportReceivedPlans(FireworkData data) {
        if (this.tracker == null) {
            return;
        }
        if (data == null || data.plans.isEmpty()) {
            return;
        }
        for (Plan plan : data.plans) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", "" + this.hostInfo.getTimestamp());
            params.put("deviceId", this.hostInfo.getUserAgent());
            params.put("planId", "" + plan.id);
            params.put("planName", plan.name);
            params.put("receiveAt", "" + ServerTimeSync.getServerTime());
            this.tracker.trackEvent("firework", "receive", params);
        }
    }

    /**
     * Adds the uid and device fields into the caller's own map before tracking. Nothing is sent
     * without host info and an available tracker.
     */
    public void reportNativeEvent(Map<String, String> params) {
        if (params == null) {
            return;
        }
        if (this.hostInfo == null) {
            return;
        }
        if (this.tracker == null || !this.tracker.isAvailable()) {
            return;
        }

        params.put("uid", "" + this.hostInfo.getTimestamp());
        params.put("deviceId", this.hostInfo.getUserAgent());
        this.tracker.trackEvent("firework", "native", params);
    }

    /**
     * Registers a native dialog: the fields are signed with hostInfo.buildUrl and posted as JSON.
     * On ret 0 the nativeId is added locally, so canShowNativeDialog stops submitting it. Failures
     * are ignored, so the next check submits again.
     */
    private void submitNativeDialog(final NativeDialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("nativeName", dialog.dialogId);
        params.put("nativeId", dialog.nativeId);
        if (!TextUtils.isEmpty(dialog.title)) {
            params.put("title", dialog.title);
        }
        if (!TextUtils.isEmpty(dialog.dialogClass)) {
            params.put("dialogClass", dialog.dialogClass);
        }
        params.put("os", "android");
        params.put("version", this.hostInfo.getDeviceId());
        params.put("signature", this.hostInfo.buildUrl(params));

        String postContent = new Gson().toJson(params);

        updateHttpConfig();

        HttpExecutor.getInstance().newRequest(FireworkUrls.getRegistryUrl(this.apiEnv, this.appId))
                .headers(this.hostInfo.getHeaders()).body(postContent).callbackOn(Schedulers.mainScheduler())
                .post(new AbstractHttpHandler() {
            @Override
            protected void handleSuccess(int statusCode, Object result) {
                if (!(result instanceof String)) {
                    return;
                }
                String data = (String) result;
                try {
                    JSONObject obj = new JSONObject(data);
                    boolean ret = obj.optInt("ret", -1) == 0;
                    if (ret) {
                        //上报成功了
                        NativeDialog reg = new NativeDialog(dialog.nativeId);
                        FireworkManager.this.addNativeDialog(reg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void handleError(Exception result) {
            }

            @Override
            protected void handleResult(int statusCode, Object result) {
            }
        });
    }

    /**
     * Skipped while the list is null. Duplicates are judged by NativeDialog.equals, and the add
     * happens under the singleton lock.
     */
    private void addNativeDialog(NativeDialog reg) {
        if (this.nativeDialogs == null) {
            return;
        }

        if (!this.nativeDialogs.contains(reg)) {
            synchronized (FireworkManager.getInstance()) {
                this.nativeDialogs.add(reg);
            }
        }
    }

    /**
     * Frequency-exceeded path: stores a fresh state and runs tryShowPlan, which considers only
     * fireworks that ignore frequency control.
     */
    synchronized private void startLocationShow(Object target, Location location, String locationValue) {
        PlanState state = new PlanState(location, locationValue);
        this.planStates.put(state.key, state);

        tryShowPlan(target, state);
    }

    /**
     * Each trace carries global and location counters through buildTraceDetail. A failure while
     * building them drops only the detail field. The timestamp is currentTime, which is the last
     * merge time rather than the moment of the trace. Every call in this class passes false as
     * result.
     */
    public void reportFireworkTrace(String step, String planId, String planName, String fireworkId, String adId,
                                    String type, boolean result, String reason, String des, Location location) {
        if (this.tracker == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("step", step);
        params.put("planId", planId);
        params.put("planName", planName);
        params.put("fireworkId", fireworkId);
        params.put("adId", adId);
        params.put("type", type);
        params.put("result", String.valueOf(result));
        params.put("reason", reason);
        try {
            params.put("detail", buildTraceDetail(location));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        params.put("des", des);
        params.put("timestamp", "" + this.currentTime);
        if (location != null) {
            params.put("locationId", "" + location.getLocationId());
        }
        this.tracker.trackEvent("firework", "fTrace", params);
    }

    /**
     * Serializes the global limit, last popup time, show count and interval, plus the location's
     * limit, count and interval when a location is given. Without data, the detail is
     * {"data":"null"}.
     */
    private String buildTraceDetail(Location location) throws Throwable {
        Map<String, String> params = new HashMap<>();
        if (this.fireworkData == null) {
            params.put("data", "null");
            return new Gson().toJson(params);
        }

        params.put("totalLimit", "" + this.fireworkData.limitCount);
        params.put("lastShowTime", "" + this.fireworkData.getLastPopupTime());
        params.put("showCount", "" + this.fireworkData.getShowCount());
        params.put("tInterval", "" + this.fireworkData.getIntervalMilliseconds());

        if (location != null) {
            params.put("pLimit", "" + location.limitCount);
            params.put("pShowCount", "" + location.getShowCount());
            params.put("pInterval", "" + location.getIntervalMilliSeconds());
        }

        return new Gson().toJson(params);
    }

    /**
     * Maintained by ActivityCallbacks. It goes below zero when a stop arrives without a matching
     * start, and the next start clamps it back to 0.
     */
    int startedActivityCount;
    /**
     * True only for the start that took the count from 0 to 1.
     */
    boolean firstActivity = false;
    boolean stoppedOnce = false;
    boolean foreground = false;

    /**
     * Maps an eventId to the server time of its last lookup that showed nothing, for the
     * ten-minute throttle in requestEventPlans.
     */
    ArrayMap<String, Long> eventLastShowTimes = new ArrayMap<>(5);

    /**
     * Pending close_type event params. Case 16 flushes and clears them, and markLastCloseType
     * edits the newest entry.
     */
    private ArrayList<Map<String, String>> closeTraces = new ArrayList<>();

    /**
     * Called when the last started activity stops. It tags the newest pending close trace with
     * closeType "4".
     */
    final synchronized void markLastCloseType() {
        if (this.closeTraces.size() > 0) {
            this.closeTraces.get(this.closeTraces.size() - 1).put("closeType", "4");
        }
    }

    private void clearCloseTraces() {
        if (this.closeTraces.size() > 0) {
            // The monitor is re-entrant, so this also works when case 16 already holds the
            // singleton lock.
            synchronized (this) {
                this.closeTraces.clear();
            }
        }
    }

    public boolean isEarning() {
        return this.earnSession != null;
    }

    /**
     * Closes a session left over from an earlier run. The cached start info is removed before
     * parsing, so a malformed entry is not retried. The end is reported with endType 1, wall-clock
     * time and the current page. A missing key throws JSONException, which is only printed.
     */
    private void restoreEarnSession() {
        String infoStr = FireworkCache.getEarnStartInfo(appContext);
        if (infoStr == null) {
            return;
        }
        FireworkCache.removeKey(appContext, "earn_start_info");
        try {
            JSONObject obj = new JSONObject(infoStr);
            String fid = obj.getString("planId");
            String aid = obj.getString("fireworkId");
            String type = obj.getString("type");
            Map<String, String> params = new HashMap<>(6);
            params.put("endTime", "" + System.currentTimeMillis());
            params.put("planId", fid);
            params.put("fireworkId", aid);
            params.put("type", type);
            params.put("endType", "1");
            params.put("endPage", currentPage);
            this.tracker.trackTimed(6195L, "dialogView", params);

            this.tracker.trackEvent("firework", "endEarn", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a tracker, because it is dereferenced without a check.
     */
    private void reportPageValidStay(String pageId, String pageName, String pId, String fId) {
        Map<String, String> params = new HashMap<>(6);
        params.put("location", pageId);
        params.put("pageName", pageName);
        params.put("pId", pId);
        params.put("fId", fId);
        this.tracker.trackEvent("firework", "pageValidStay", params);
    }

    /**
     * Stamps the session's close time with server time and reports the end with the given endType.
     * Clearing earnSession is left to the caller.
     */
    private void endEarnSession(int type) {
        if (!this.isEarning()) {
            return;
        }

        if (this.tracker == null) {
            return;
        }

        this.earnSession.setCloseTime(ServerTimeSync.getServerTime());

        Map<String, String> params = new HashMap<>(6);
        params.put("endTime", "" + this.earnSession.closeTime);
        params.put("planId", this.earnSession.fireworkId);
        params.put("fireworkId", this.earnSession.dialogTitle);
        params.put("type", "" + this.earnSession.status);
        params.put("endType", "" + type);
        params.put("endPage", this.earnSession.pageName);
        this.tracker.trackTimed(6195L, "dialogView", params);

        this.tracker.trackEvent("firework", "endEarn", params);
    }

    /**
     * Acts only while a ready earn session exists. It marks the session shown and closed and
     * stores now as its last show time. It reports a valid page stay directly when the session is
     * not yet visible and beginTime minus now is at least 30000 ms. It then clears the cached play
     * start, reports play duration when an expire time is set, and ends the session at priority 2.
     */
    public void onPlayStarted(final long id) {

        if (!this.isEarning()) {
            return;
        }

        if (this.tracker == null) {
            return;
        }
        if (!this.earnSession.isReady()) {
            return;
        }

        this.earnSession.setShown(true);
        this.earnSession.setClosed(true);

        long now = ServerTimeSync.getServerTime();
        this.earnSession.setLastShowTime(now);

        if (!this.earnSession.isVisible() && this.earnSession.beginTime - now >= 30000L) {
            this.earnSession.setVisible(true);
            // Pending what=20 messages are dropped so case 20 does not report the same stay again.
            this.mainHandler.removeMessages(20);
            this.reportPageValidStay(this.earnSession.url, this.earnSession.name, this.earnSession.fireworkId, this.earnSession.dialogTitle);
        }

        FireworkCache.removeKey(this.appContext, "earn_play_start");

        if (this.earnSession.getExpireTime() > 0) {
            // The duration is lastShowTime, just set to now, minus expireTime. For example, now
            // 50000 with expire time 20000 reports 30000.
            this.reportPlayDuration(id, now, this.earnSession.getLastShowTime() - this.earnSession.getExpireTime());
        }

        // At priority 2 the session ends after the first qualifying play, so isEarning() turns
        // false.
        if (this.earnSession.getPriority() == 2) {
            this.endEarnSession(2);
            this.earnSession = null;
        }
    }

    /**
     * Uses trackCustom with object values, so the numbers are sent without string conversion.
     * earnSession must be non-null.
     */
    private void reportPlayDuration(long id, long start, long total) {
        Map<String, Object> params = new HashMap<>(6);
        params.put("clientTime", start);
        params.put("albumId", id);
        params.put("playTime", total);
        params.put("byPlanId", this.earnSession.fireworkId);
        params.put("type", this.earnSession.status);
        params.put("byFireworkId", this.earnSession.dialogTitle);

        this.tracker.trackCustom(params, "firework", "playDuration");
    }
}
