package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.app.Notification;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

/**
 * Adaptive notification style logic: works out whether notification content should use dark colors.
 */
public class NotificationColors {

    private static String TITLE_TEXT = "notification_title";
    private static String CONTENT_TEXT = "notification_content";
    private static Boolean cachedIsDark = null;

    /**
     * Whether the notification is dark or not.
     *
     * @param context The {@link Context} to use
     * @return true if a dark theme should be used with this notification. This method also returns true if it cannot
     * determine the theme.
     */
    public static synchronized boolean isDarkTheme(Context context) {
        if (cachedIsDark == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cachedIsDark = !isNightMode(context);
            } else {
                cachedIsDark = isSimilarColor(Color.BLACK, resolveTextColor(context));
            }
        }
        return cachedIsDark;
    }

    public static synchronized void clearCache() {
        cachedIsDark = null;
    }

    private static boolean isNightMode(Context context) {
        int mask = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mask == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Resolves the title text color of a default notification.
     *
     * @param context The {@link Context} to use
     * @return the title text color, or black if it could not be determined.
     */
    private static int resolveTextColor(Context context) {
        Notification notification = buildDummyNotification(context);
        if (notification.contentView == null) {
            return Color.BLACK;
        }
        LinearLayout outerLayout = new LinearLayout(context);
        outerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ViewGroup contentLayout = (ViewGroup) notification.contentView.apply(context, outerLayout);
        TextView titleView = findTitleView(contentLayout);
        if (titleView == null) {
            return Color.BLACK;
        }
        return titleView.getCurrentTextColor();
    }

    private static Notification buildDummyNotification(Context context) {
        int defaultIcon = 0;
        try {
            int iconId = context.getResources().getIdentifier("notification_default", "drawable", context.getPackageName());
            defaultIcon = iconId;
        } catch (Exception ignored) {
            // Fall back to 0 icon.
        }
        return new NotificationCompat.Builder(context).setSmallIcon(defaultIcon).setContentTitle(TITLE_TEXT)
                .setContentText(CONTENT_TEXT).build();
    }

    private static TextView findTitleView(ViewGroup contentLayout) {
        if (contentLayout == null) {
            return null;
        }
        final int numView = contentLayout.getChildCount();
        for (int i = 0; i < numView; i++) {
            View child = contentLayout.getChildAt(i);
            if (child instanceof TextView) {
                TextView text = (TextView) child;
                if (text.getText().equals(TITLE_TEXT)) {
                    return text;
                }
            } else if (child instanceof ViewGroup) {
                TextView text = findTitleView((ViewGroup) child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static boolean isSimilarColor(int backgroundColor, int foregroundColor) {
        final int SIMILARITY_THRESHOLD = 180;
        return calculateColorDistance(backgroundColor, foregroundColor) < SIMILARITY_THRESHOLD;
    }

    // length of the vector between two colors:
    private static double calculateColorDistance(int color1, int color2) {
        color1 |= 0xFF000000;
        color2 |= 0xFF000000;
        int r = Color.red(color1) - Color.red(color2);
        int g = Color.green(color1) - Color.green(color2);
        int b = Color.blue(color1) - Color.blue(color2);
        return Math.sqrt(r * r + g * g + b * b);
    }
}
