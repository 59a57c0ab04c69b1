/*
 * Exposes the five required children of a ConstraintLayout-rooted layout as typed fields. bind is
 * the only way to build an instance. It looks up cancelBtn, confirmBtn, message1TV, scrollViewTv
 * and titleTV in that order, and the first missing one ends the lookups with a
 * NullPointerException naming its id. The static initializer prepares the static part ajc$tjp_0
 * when the class loads.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.huibenguan.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 为view generate初始化代码。
 */
public final class ViewDialogPolicyBinding implements ViewBinding {
    // AspectJ static part of the woven inflate call
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Typed as TextView, so bind accepts any TextView with this id, not only a button.
     */
    @NonNull
    public final TextView cancelBtn;
    @NonNull
    public final TextView confirmBtn;
    /**
     * Set from the view with id message1TV. titleText below comes from titleTV.
     */
    @NonNull
    public final TextView message1Text;
    @NonNull
    public final ScrollView scrollViewTv;
    @NonNull
    public final TextView titleText;

    static {
        // Runs once so ajc$tjp_0 is set from class load onward.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        // Describes LayoutInflater.inflate(int, ViewGroup, boolean) returning View, with parameter
        // names resource, root and attachToRoot.
        ajc$tjp_0 = (factory = new Factory("ViewDialogPolicyBinding.java", ViewDialogPolicyBinding.class))
                .makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 62);
    }

    /**
     * Arguments arrive in bind's lookup order, each already null-checked.
     */
    private ViewDialogPolicyBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView cancelBtn,
            @NonNull TextView confirmBtn,
            @NonNull TextView message1Text,
            @NonNull ScrollView scrollViewTv,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.confirmBtn = confirmBtn;
        this.message1Text = message1Text;
        this.scrollViewTv = scrollViewTv;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * id keeps the most recent attempted id. For example, if confirmBtn is missing, cancelBtn is
     * found, id holds R.id.confirmBtn, and message1TV and the later ids are never looked up.
     */
    @NonNull
    public static ViewDialogPolicyBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.cancelBtn;
            TextView cancelBtn = rootView.findViewById(id);
            if (cancelBtn == null) {
                break missingId;
            }

            id = R.id.confirmBtn;
            TextView confirmBtn = rootView.findViewById(id);
            if (confirmBtn == null) {
                break missingId;
            }

            id = R.id.message1TV;
            TextView message1Text = rootView.findViewById(id);
            if (message1Text == null) {
                break missingId;
            }

            id = R.id.scrollViewTv;
            ScrollView scrollViewTv = rootView.findViewById(id);
            if (scrollViewTv == null) {
                break missingId;
            }

            id = R.id.titleTV;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            // The root cast happens last. A non-ConstraintLayout root throws ClassCastException
            // only after all five lookups succeed.
            return new ViewDialogPolicyBinding((ConstraintLayout) rootView, cancelBtn, confirmBtn,
                    message1Text, scrollViewTv, titleText);
        }
        // getResourceName turns the int id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
