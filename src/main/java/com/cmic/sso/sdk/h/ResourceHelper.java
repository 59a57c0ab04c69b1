/*
 * Resolves a drawable name to its resource id in the running app's own package at run time.
 */
package com.cmic.sso.sdk.h;

import android.content.Context;

/**
 * Looks up the sign-in page's resources by name.
 */
public class ResourceHelper {

    /** @return the drawable's id, or 0 when the app has no drawable of that name */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
