/*
 * Checks runtime permissions, and for a request either answers at once or adds a fresh headless
 * RequestFragment to the activity, asks through it, and reports the split result. Request works as
 * a builder: requestFragment wraps the activity, request sets the permissions, and callback starts
 * the flow. The fragment holds the callback until the result arrives, then clears it and removes
 * itself.
 */
package com.ximalaya.ting.kid.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: a check, and a request that a headless fragment of the activity asks for
 * and answers through a PermissionCallback.
 */
public class PermissionHelper {

    private static final String FRAGMENT_TAG = "kid.permission.PermissionHelper";

    /**
     * With an empty permission list the loop never runs, so the answer is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Request requestFragment(FragmentActivity activity) {
        return new Request(activity);
    }

    public static class Request {
        private final FragmentActivity activity;
        /**
         * Starts empty, so calling callback without request answers granted at once with two empty
         * lists. Calling request replaces this array rather than adding to it.
         */
        private String[] permissions = new String[0];

        Request(FragmentActivity activity) {
            this.activity = activity;
        }

        public Request request(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Answers at once when everything is already granted; otherwise after the user's choice. */
        public void callback(PermissionCallback callback) {
            if (hasPermissions(activity, permissions)) {
                callback.onRequest(true, new ArrayList<>(Arrays.asList(permissions)), new ArrayList<>());
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = permissions;
            fragment.callback = callback;
            FragmentManager fm = activity.getSupportFragmentManager();
            // The fragment must be attached before it can ask, so the add is committed
            // synchronously. Each call adds a new fragment under the same tag.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            // The request code is always 1, and the result handler never reads it.
            fragment.requestPermissions(permissions, 1);
        }
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] grantResults) {
            List<String> grantedList = new ArrayList<>();
            List<String> deniedList = new ArrayList<>();
            // Entries past the end of grantResults count as denied. For asked [A, B] with results
            // [GRANTED, DENIED], grantedList is [A], deniedList is [B], and granted is false.
            for (int i = 0; i < asked.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedList.add(asked[i]);
                } else {
                    deniedList.add(asked[i]);
                }
            }
            PermissionCallback answer = callback;
            // The field is cleared before answering, so a repeated delivery answers nothing. An
            // empty asked array always gives granted false.
            callback = null;
            // Removal is skipped once the fragment is detached, and it allows state loss, so it
            // can run after the state has been saved.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (answer != null) {
                answer.onRequest(asked.length > 0 && deniedList.isEmpty(), grantedList, deniedList);
            }
        }
    }
}
