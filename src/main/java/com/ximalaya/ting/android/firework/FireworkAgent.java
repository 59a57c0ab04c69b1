/*
 * Hooks activity events into the firework popup system. onActivityCall passes each newly shown
 * Activity to FireworkManager and drops quick repeats. ensureContainerView adds a hidden
 * full-screen FrameLayout to the decor view of a FragmentActivity that holds a FireworkListener
 * fragment tagged "pop_fragment". A single instance is created in the static initializer and
 * returned by getInstance. A static lifecycle observer removes those tagged fragments when their
 * activity is destroyed. The repeat-tracking fields are plain instance fields with no
 * synchronization.
 */
package com.ximalaya.ting.android.firework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.ximalaya.ting.android.firework.popup.FireworkListener;
import com.ximalaya.ting.android.time.ServerTime;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

public class FireworkAgent {
    /**
     * Assigned once in the static block; stays null if construction threw.
     */
    public static FireworkAgent instance = null;
    /**
     * Keeps the throwable from the static initializer so getInstance can attach it as the cause.
     */
    private static Throwable initError = null;

    /**
     * Returns the singleton. If initialization failed it throws NoAspectBoundException carrying
     * initError, so callers never get null.
     */
    public static FireworkAgent getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new NoAspectBoundException("com.ximalaya.ting.android.firework.FireworkAgent",
                initError);
    }
    /**
     * Hash of the last Activity passed on. 0 means none yet, so an Activity whose hashCode is 0 is
     * never treated as a repeat.
     */
    private int lastActivityHash = 0;
    /**
     * Server time of that last pass-through, compared against a 500 ms window.
     */
    private long lastActivityTime = 0;
    /**
     * Acts only on ON_DESTROY of a FragmentActivity. Every matching tagged fragment is removed in
     * one transaction, which is committed only if at least one was found; exceptions are
     * swallowed.
     */
    private static GenericLifecycleObserver lifecycleObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event != Lifecycle.Event.ON_DESTROY) {
                return;
            }
            if (!(source instanceof FragmentActivity)) {
                return;
            }
            FragmentActivity fragmentActivity = (FragmentActivity) source;

            try {
                List<Fragment> fragmentList = fragmentActivity.getSupportFragmentManager().getFragments();
                if (fragmentList == null || fragmentList.size() == 0) {
                    return;
                }

                boolean needCommit = false;
                FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();

                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof FireworkListener) {
                        if ("pop_fragment".equals(fragment.getTag())) {
                            needCommit = true;
                            fragmentTransaction.remove(fragment);
                        }
                    }
                }

                if (needCommit) {
                    // At destroy time the state may already be saved, and a plain commit would
                    // throw in that case.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                //ignore
            }
        }
    };

    static {
        try {
            // Any throwable is stored rather than failing class loading; getInstance reports it
            // later.
            initInstance();
        } catch (Throwable e) {
            initError = e;
        }
    }

    private static void initInstance() {
        instance = new FireworkAgent();
    }

    /**
     * Non-Activity objects are ignored. Example: hash 123 passed on at time 1000; the same hash at
     * 1400 gives 400 ≤ 500 and is dropped, with the time staying 1000; at 1600 it gives 600 and is
     * passed on, and the time becomes 1600.
     */
    public void onActivityCall(JoinPoint joinPoint) {
        if (joinPoint.b() instanceof Activity) {
            // ignore repeated calls for the same activity within 500 ms
            if (lastActivityHash != 0 && joinPoint.b().hashCode() == lastActivityHash) {
                if (ServerTime.getServerTime() - lastActivityTime <= 500) {
                    return;
                }
            }

            // Updated only when a call is passed on, so the window counts from the last forwarded
            // call, not the last attempt.
            lastActivityHash = joinPoint.b().hashCode();
            lastActivityTime = ServerTime.getServerTime();

            FireworkManager.getInstance().onActivityShow((Activity)joinPoint.b());
        }
    }

    /**
     * Does nothing unless the object from joinPoint.a() is a FragmentActivity holding a
     * FireworkListener fragment tagged "pop_fragment" and its decor view is a ViewGroup.
     */
    public void ensureContainerView(JoinPoint joinPoint) {
        if (joinPoint.a() instanceof Activity) {
            Activity activity = (Activity) joinPoint.a();

            if (activity == null) {
                return;
            }

            if (!(activity instanceof FragmentActivity)) {
                return;
            }

            FragmentManager fragmentManager = ((FragmentActivity) activity).
                    getSupportFragmentManager();

            if (fragmentManager == null) {
                return;
            }

            List<Fragment> fragments = fragmentManager.getFragments();
            Fragment fragment = null;

            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment1 : fragments) {
                    if (fragment1 instanceof FireworkListener) {
                        if ("pop_fragment".equals(fragment1.getTag())) {
                            fragment = fragment1;
                            break;
                        }
                    }
                }
            }

            if (fragment == null) {
                return;
            }

            ViewGroup decorGroup = FireworkUtils.getDecorViewGroup(activity);

            if (decorGroup == null) {
                return;
            }

            // The id lookup keeps the container to one per decor view across repeated calls. It is
            // added as GONE, so it takes no space until shown.
            if (decorGroup.findViewById(Resources2.IdRes.firework_container_id) == null) {
                //需要添加分层
                FrameLayout layout = new FrameLayout(activity);
                layout.setId(Resources2.IdRes.firework_container_id);
                decorGroup.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                layout.setVisibility(View.GONE);
            }
        }
    }
}
