/*
 * Binds a header bar layout whose root is a ConstraintLayout, keeping direct references to its ten
 * child views so callers avoid repeated lookups. bind is the only way to build an instance: it
 * finds each child by id and throws NullPointerException naming the first id it cannot find. Some
 * field names differ from their ids; for example, back comes from hbBack and background from hbBG.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talreto.common.android.lib.widget.CustomFontTextView;
import com.ximalaya.huibenguan.android.R;

public final class HeadBarWhiteBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView fontTv;

    public final View guideline;

    public final ImageView actionImage;

    public final ImageView actionImage2;

    public final TextView actionTitle;

    public final ImageView background;

    public final ImageView back;

    public final ImageView bottomLine;

    public final TextView dashboard;

    public final CustomFontTextView title;

    /**
     * Satisfies ViewBinding by delegating to getRootLayout, which returns the same object typed as
     * ConstraintLayout.
     */
    @Override
    public View getRoot() {
        return getRootLayout();
    }

    private HeadBarWhiteBinding(ConstraintLayout rootView, TextView fontTv, View guideline,
                                ImageView actionImage, ImageView actionImage2, TextView actionTitle, ImageView background, ImageView back, ImageView bottomLine, TextView dashboard, CustomFontTextView title) {
        this.rootView = rootView;
        this.fontTv = fontTv;
        this.guideline = guideline;
        this.actionImage = actionImage;
        this.actionImage2 = actionImage2;
        this.actionTitle = actionTitle;
        this.background = background;
        this.back = back;
        this.bottomLine = bottomLine;
        this.dashboard = dashboard;
        this.title = title;
    }

    public ConstraintLayout getRootLayout() {
        return rootView;
    }

    /**
     * Ids are checked in a fixed order and the block is left at the first null, so id always holds
     * the id looked up last, which is the one reported.
     */
    public static HeadBarWhiteBinding bind(View view) {
        int id;
        // Leaving this block means the view with the current id was not found.
        missingId:
        {
            id = R.id.fontTV;
            TextView fontTv = view.findViewById(id);
            if (fontTv == null) {
                break missingId;
            }
            id = R.id.guideline;
            View guideline = view.findViewById(id);
            if (guideline == null) {
                break missingId;
            }
            id = R.id.hbActionImage;
            ImageView actionImage = view.findViewById(id);
            if (actionImage == null) {
                break missingId;
            }
            id = R.id.hbActionImage2;
            ImageView actionImage2 = view.findViewById(id);
            if (actionImage2 == null) {
                break missingId;
            }
            id = R.id.hbActionTitle;
            TextView actionTitle = view.findViewById(id);
            if (actionTitle == null) {
                break missingId;
            }
            id = R.id.hbBG;
            ImageView background = view.findViewById(id);
            if (background == null) {
                break missingId;
            }
            id = R.id.hbBack;
            ImageView back = view.findViewById(id);
            if (back == null) {
                break missingId;
            }
            id = R.id.hbBottomLine;
            ImageView bottomLine = view.findViewById(id);
            if (bottomLine == null) {
                break missingId;
            }
            id = R.id.hbDashboard;
            TextView dashboard = view.findViewById(id);
            if (dashboard == null) {
                break missingId;
            }
            id = R.id.hbTitle;
            CustomFontTextView title = view.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // The root is cast only after every child is found, so a root that is not a
            // ConstraintLayout throws ClassCastException here instead of the missing-id error.
            return new HeadBarWhiteBinding((ConstraintLayout) view, fontTv, guideline, actionImage, actionImage2, actionTitle, background, back, bottomLine, dashboard, title);
        }
        // Example: if hbBack is absent, the lookups from fontTV through hbBG succeed, the block is
        // left with id set to R.id.hbBack, and the message ends with that id's full resource name
        // in package:id/hbBack form.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
