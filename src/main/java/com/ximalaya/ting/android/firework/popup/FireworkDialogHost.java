/*
 * A FireworkComponent that displays a firework for an Activity or Fragment under a
 * FireworkManager.PlanState, and reports through isEnabled and canShowIn whether it is on and
 * whether an Activity suits it.
 */
package com.ximalaya.ting.android.firework.popup;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.firework.FireworkManager;

public interface FireworkDialogHost extends FireworkComponent {
    boolean isEnabled();

    boolean canShowIn(Activity activity);

    void showForActivity(Activity activity, FireworkManager.PlanState planState);

    void showForFragment(Fragment fragment, FireworkManager.PlanState planState);
}
