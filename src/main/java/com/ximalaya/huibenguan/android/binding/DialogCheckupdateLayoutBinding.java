/*
 * Gives typed access to the seven required children of a layout whose root must be a
 * ConstraintLayout. Instances come only from bind. It finds each child by id, throws a
 * NullPointerException naming the first missing id, and otherwise passes all the views to the
 * private constructor. The static initializer builds the AspectJ static part ajc$tjp_0 when the
 * class loads.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.ximalaya.huibenguan.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 为view generate初始化代码。
 */
public final class DialogCheckupdateLayoutBinding implements ViewBinding {
    // AspectJ static part of the woven inflate call
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Set from updateCheckCancelBtn. The field names differ from the layout ids, so match fields
     * to ids through bind rather than by name.
     */
    @NonNull
    public final MaterialButton cancelButton;
    @NonNull
    public final MaterialButton confirmButton;
    @NonNull
    public final TextView contentText;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ImageView titleImage;
    /**
     * A child found by updateCheckcontentCL, not the root that getRoot returns.
     */
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final TextView titleText;

    static {
        // Runs once at class load so ajc$tjp_0 holds its static part from then on.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        // Describes a call to LayoutInflater.inflate(int, ViewGroup, boolean) returning View, with
        // parameter names resource, root and attachToRoot.
        ajc$tjp_0 = (factory = new Factory("DialogCheckupdateLayoutBinding.java", DialogCheckupdateLayoutBinding.class))
                .makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 74);
    }

    /**
     * Arguments arrive in the same order bind looks the views up, and each has already passed its
     * null check.
     */
    private DialogCheckupdateLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton cancelButton,
            @NonNull MaterialButton confirmButton,
            @NonNull TextView contentText,
            @NonNull ScrollView scrollView,
            @NonNull ImageView titleImage,
            @NonNull ConstraintLayout contentLayout,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.contentText = contentText;
        this.scrollView = scrollView;
        this.titleImage = titleImage;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up children in a fixed order: cancel button, confirm button, content text, scroll
     * view, title image, content layout, title text. For example, if updateCheckScrollView is
     * missing, the first three lookups succeed, id holds R.id.updateCheckScrollView, and the later
     * ids are never checked. findViewById searches the whole subtree, so how deeply a child is
     * nested does not matter.
     */
    @NonNull
    public static DialogCheckupdateLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.updateCheckCancelBtn;
            MaterialButton cancelButton = rootView.findViewById(id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.updateCheckConfirmBtn;
            MaterialButton confirmButton = rootView.findViewById(id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.updateCheckContentTv;
            TextView contentText = rootView.findViewById(id);
            if (contentText == null) {
                break missingId;
            }

            id = R.id.updateCheckScrollView;
            ScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.updateCheckTitleIv;
            ImageView titleImage = rootView.findViewById(id);
            if (titleImage == null) {
                break missingId;
            }

            id = R.id.updateCheckcontentCL;
            ConstraintLayout contentLayout = rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.updateTitleTv;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            // The root is cast only after all lookups succeed. A root that is not a
            // ConstraintLayout throws ClassCastException here.
            return new DialogCheckupdateLayoutBinding((ConstraintLayout) rootView, cancelButton,
                    confirmButton, contentText, scrollView, titleImage, contentLayout, titleText);
        }
        // The message ends with the package:type/entry name of the first missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
