/*
 * Static helpers shared by the firework code. They find pages, fragments and dialogs and derive
 * their identifiers, run debug checks, hash titles with MD5 for reported events, find the inflated
 * layout id in a view tree, look up a non-paused activity by reflection, and read or delete cache
 * files under the FireworkManager.sTag directory. Page and dialog identity travels through View
 * tags keyed by Resources2 and TagKeys ids. setDialogTags writes what getDialogTags reads back,
 * and buildDialogKey and reportDialogClose combine that pair into keys and report arguments.
 */
package com.ximalaya.ting.android.firework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.ximalaya.aspect.InflateKeys.TagKeys;
import com.ximalaya.ting.android.firework.exception.NotCalledException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class FireworkUtils {
    /**
     * Walks the whole parent chain and returns false if any ancestor is hidden or has a false
     * user-visible hint. A fragment with no parent yields true.
     */
    public static boolean isParentFragmentVisible(Fragment fragment) {
        Fragment parent = fragment.getParentFragment();

        while (parent != null) {
            if (parent.isHidden() || !parent.getUserVisibleHint()) {
                return false;
            }

            parent = parent.getParentFragment();
        }

        return true;
    }

    /**
     * Null for non-fragments or before the fragment's view exists; a non-String tag would make the
     * cast throw.
     */
    public static String getPageLogicName(Object object) {
        if (object instanceof Fragment) {

            View view = ((Fragment) object).getView();

            if (view != null) {
                return (String)view.getTag(Resources2.IdRes.firework_page_logic_name);
            }
        }

        return null;
    }

    /**
     * Example: a fragment whose view is tagged "recommend" gives "<canonical class
     * name>:recommend", and without the tag only the class name is returned. Null input gives "".
     * Anonymous and local classes have a null canonical name.
     */
    public static String getCanonicalPageId(Object object) {
        if (object == null) {
            return "";
        }

        String pageLogicName = getPageLogicName(object);

        if (!TextUtils.isEmpty(pageLogicName)) {
            return object.getClass().getCanonicalName() + ":" + pageLogicName;
        }

        return object.getClass().getCanonicalName();
    }

    public static boolean isDebuggable(Context context) {
        boolean isDebuggable = false;

        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            isDebuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            //ignore
        }

        return isDebuggable;
    }

    /**
     * Tests the bit with value 2 in the application flags; any exception yields false.
     */
    public static boolean isDebugBuild(Context app) {
        try {
            ApplicationInfo info = app.getApplicationInfo();
            return (info.flags & 2) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Enforced only on debuggable apps once the tracker is ready. A missing super call is reported
     * before empty arguments, with NotCalledException first and then NullPointerException.
     */
    public static void checkDialogArgs(Context context, Object obj, boolean superCalled, String pageId, String title) {
        if (!isDebuggable(context)) {
            return;
        }

        if (!FireworkManager.getInstance().isTrackerReady()) {
            return;
        }

        if (!superCalled) {
            throw new NotCalledException("dialog " + obj + " did not call through to setDialogId() ");
        }

        if (TextUtils.isEmpty(pageId) || TextUtils.isEmpty(title)) {
            throw new NullPointerException("dialog 所在的页面对象或者dialog title 不能为空 ！pageId = " + pageId + " dialogTitle = " + title);
        }
    }

    /**
     * Does nothing unless the dialog has a window and decor view and both values are non-null, so
     * a half-set pair is never stored.
     */
    public static void setDialogTags(String pageId, String title, Dialog dialog) {
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }

        if (pageId == null || title == null) {
            return;
        }

        decorView.setTag(Resources2.IdRes.firework_dialog_in_page_id, pageId);
        decorView.setTag(Resources2.IdRes.firework_dialog_title, title);
    }

    /**
     * Returns {pageId, title} as written by setDialogTags, or null when either tag is missing.
     */
    public static String[] getDialogTags(Dialog dialog) {
        if (dialog == null) {
            return null;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            return null;
        }

        String[] ret = {
                (String)decorView.getTag(Resources2.IdRes.firework_dialog_in_page_id),
                (String)decorView.getTag(Resources2.IdRes.firework_dialog_title)
        };

        if (ret[0] == null || ret[1] == null) {
            return null;
        }

        return ret;
    }

    /**
     * Example: ("com.a.Page", "Vip") gives "com.a.Page#Vip". An empty title gives null, and a null
     * pageId becomes the text "null".
     */
    public static String buildDialogKey(String pageId, String title) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }

        return  (pageId + "#" + title);
    }

    /**
     * Null input raises NullPointerException, which is caught and turned into a null result.
     */
    public static String md5Hex(String str) {
        byte[] bytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            bytes = digest.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(2 * bytes.length);
        int length = bytes.length;

        for(int index = 0; index < length; ++index) {
            byte b = bytes[index];
            // Masking gives 0–255; values below 16 get a leading zero. Example: byte -1 becomes
            // 255 and then "ff"; byte 10 becomes "0a". This keeps the output at 32 hex characters.
            int i = b & 255;
            if(i < 16) {
                hex.append("0");
            }

            hex.append(Integer.toHexString(i));
        }

        return hex.toString();
    }

    /**
     * nativeId is the MD5 of the title, and closeAt is sent as a decimal string.
     */
    public static void reportDialogClose(String location, String title, long closeAt) {
        if (title == null) {
            return;
        }

        Map<String, String> args = new HashMap<>();
        args.put("nativeId", md5Hex(title));
        args.put("location", location);
        args.put("dialogTitle", title);
        args.put("closeAt", closeAt + "");
        FireworkManager.getInstance().reportNativeEvent(args);
    }

    /**
     * Checks the view itself first, then searches its descendants level by level and returns the
     * first Integer tag found. It returns 0 when none is tagged.
     */
    public static int getInflateLayoutId(View view) {
        Object value = view.getTag(TagKeys.common_key_mark_inflate_layout_name);

        if (value != null && value instanceof Integer) {
            return (int) value;
        }

        if (view instanceof ViewGroup) {
            // breadth-first search through the child views
            Queue<View> viewQueue = new LinkedList<>();
            ViewGroup viewGroup = (ViewGroup) view;
            enqueueChildren(viewQueue, viewGroup);
            while (true) {
                View child = viewQueue.poll();
                if (child == null) {
                    break;
                }

                Object tempValue = child.getTag(TagKeys.common_key_mark_inflate_layout_name);

                if (tempValue != null && tempValue instanceof Integer) {
                    viewQueue.clear();
                    return (int) tempValue;
                }

                enqueueChildren(viewQueue, child);
            }

            return 0;
        }

        return 0;
    }

    private static void enqueueChildren(Queue<View> viewQueue, View child) {
        if (child instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                viewQueue.offer(((ViewGroup) child).getChildAt(i));
            }
        }
    }

    /**
     * Reads ActivityThread's activity records by reflection and returns the first one whose paused
     * field is false. Which one comes first depends on the map's iteration order. Any reflection
     * failure is printed and yields null.
     */
    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map activities = (Map) activitiesField.get(activityThread);

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);

                if (!(Boolean) pausedField.get(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivity = (Activity) activityField.get(activityRecord);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentActivity;
    }

    public static ViewGroup getDecorViewGroup(Activity activity) {
        if (activity == null) {
            return null;
        }

        View view = activity.getWindow().getDecorView();

        if (view instanceof ViewGroup) {
            return (ViewGroup) view;
        }

        return null;
    }

    /**
     * Decodes with the platform default charset; an empty file gives an empty string.
     */
    static String readCacheFile(String file) {
        if (FireworkManager.sTag == null) {
            return null;
        }

        File fileCache = new File(FireworkManager.sTag, file);

        if (!fileCache.exists() || !fileCache.isFile()) {
            return null;
        }

        byte[] data = readFileBytes(fileCache);

        if (data == null) {
            return null;
        }

        return new String(data);
    }

    public static byte[] readFileBytes(File file) {
        if (file == null) {
            return null;
        }

        byte[] bytes = null;
        FileInputStream fileInputStream = null;
        FileChannel channel = null;
        try {
            fileInputStream = new FileInputStream(file);
            channel = fileInputStream.getChannel();
            // The buffer is sized to the file length cast to int, and reading repeats until read
            // returns 0 or -1. An IOException makes the method return null after both close steps.
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) channel.size());
            while (channel.read(byteBuffer) > 0) {
                // do nothing
            }
            bytes = byteBuffer.array();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Skips silently when the directory or name is null or the path is not an existing regular
     * file.
     */
    static void deleteCacheFile(String file) {
        if (FireworkManager.sTag == null || file == null) {
            return;
        }

        File fileCache = new File(FireworkManager.sTag, file);

        if (!fileCache.exists() || !fileCache.isFile()) {
            return;
        }

        fileCache.delete();
    }
}
