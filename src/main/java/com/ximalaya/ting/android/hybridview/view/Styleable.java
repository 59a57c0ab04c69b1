/*
 * Looks up styleable attribute arrays and indices by name in the app's generated R$styleable class
 * through reflection, keyed on the context's package name. Any failure is printed and yields null
 * for an array or -1 for an index instead of an exception.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.content.Context;

import java.lang.reflect.Field;

public class Styleable {

    public static final int[] getResourceDeclareStyleableIntArray(Context context, String name) {

        // A nested class is named with "$" for Class.forName, so R.styleable becomes R$styleable.
        final String r = context.getPackageName() + ".R$styleable";
        Class<?> rClazz;
        int[] result = null;
        try {
            rClazz = Class.forName(r);
            Field field = rClazz.getField(name);

            if (field != null) {
                result = (int[]) field.get(null);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }


        return result;
    }


    public static int getStyleableFieldId(Context context, String name) {

        final String r = context.getPackageName() + ".R$styleable";
        Class<?> rClazz;
        int result = -1;
        try {
            rClazz = Class.forName(r);
            Field field = rClazz.getField(name);
            if (field != null) {
                result = (Integer) field.get(null);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return result;
    }

}
