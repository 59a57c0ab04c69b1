/*
 * Mirrors the host fragment's lifecycle callbacks, plus activity results, visibility and
 * configuration changes, back presses and the two container events. It extends NoProguard, so the
 * method names are kept.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Receives the host page's lifecycle. The container calls reset when a new page starts loading
 * in the same WebView and onDestroy when the container goes away.
 */
public interface ILifeCycleListener extends NoProguard {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    /**
     * onDestroy and reset receive the container, so a listener registered on several containers
     * can tell which one the event is for.
     */
    void onDestroy(IJsSdkContainer container);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void visibleToUserChanged(boolean isVisibleToUser);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * @return true when the listener handled the back press
     */
    boolean onBack();

    void reset(IJsSdkContainer container);

    /**
     * Does nothing on every event; subclasses override what they need.
     */
    class DefaultLifeCycleListener implements ILifeCycleListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy(IJsSdkContainer container) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void visibleToUserChanged(boolean isVisibleToUser) {
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public boolean onBack() {
            // Returns false, so an unhandled back press is left to the container's default
            // handling.
            return false;
        }

        @Override
        public void reset(IJsSdkContainer container) {
        }
    }
}
