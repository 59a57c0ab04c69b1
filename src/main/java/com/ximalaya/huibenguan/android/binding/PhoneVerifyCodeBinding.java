/*
 * Holds typed references to the views of the phone verify code layout, so callers need no
 * findViewById calls of their own. inflate sends the real inflate call through
 * LayoutInflaterAgent's around-inflate hook with a PhoneVerifyCodeInflateClosure that calls back
 * into inflateView. It then attaches the view on request and passes it to bind. bind looks up each
 * required child by id, hands the head bar subtree to HeadBarWhiteBinding, and throws on the first
 * absent view. The static join point is built once when the class loads and is shared by every
 * inflate call.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talreto.common.android.lib.widget.CustomInputView;
import com.google.android.material.button.MaterialButton;
import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.huibenguan.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public final class PhoneVerifyCodeBinding implements ViewBinding {
    private static JoinPoint.StaticPart inflateJoinPoint = null;
    public final HeadBarWhiteBinding headBar;
    public final CustomInputView inputET;
    public final TextView mob2Text;
    public final TextView mobText;
    public final MaterialButton pinCodeButton;
    private final ConstraintLayout rootView;
    public final TextView titleText;

    static {
        initInflateJoinPoint();
    }

    private static void initInflateJoinPoint() {
        Factory factory = new Factory("FragmentPhoneVerifyCodeBinding.java", PhoneVerifyCodeBinding.class);
        // Describes LayoutInflater.inflate(int, ViewGroup, boolean) as an AspectJ method-call
        // static part; its parameter types and names mirror the three arguments inflate records in
        // each runtime join point.
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 68);
    }

    @Override
    public View getRoot() {
        return this.getRootView();
    }

    private PhoneVerifyCodeBinding(ConstraintLayout rootView, HeadBarWhiteBinding headBar, CustomInputView inputET, TextView mob2Text, TextView mobText, MaterialButton pinCodeButton, TextView titleText) {
        this.rootView = rootView;
        this.headBar = headBar;
        this.inputET = inputET;
        this.mob2Text = mob2Text;
        this.mobText = mobText;
        this.pinCodeButton = pinCodeButton;
        this.titleText = titleText;
    }

    public ConstraintLayout getRootView() {
        return this.rootView;
    }

    /**
     * The inflater is always told not to attach (false in both the join point and the closure
     * state), so it returns the layout root itself, while a non-null parent can still supply
     * layout params. The view joins parent only through addView when attachToParent is true; a
     * null parent in that case fails inside addView and is rethrown unchanged.
     */
    public static PhoneVerifyCodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        try {
            // The inflate call is routed through the layout inflater aspect
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, (Object) null, inflater, new Object[]{Conversions.intObject(R.layout.fragment_phone_verify_code), parent, Conversions.booleanObject(false)});
            // The state order is inflater, layout id, parent, attach flag, join point, which is
            // the index order PhoneVerifyCodeInflateClosure.run reads, so the two must change
            // together.
            View view = (View) LayoutInflaterAgent.getInstance().aroundInflate(new PhoneVerifyCodeInflateClosure(new Object[]{inflater, Conversions.intObject(R.layout.fragment_phone_verify_code), parent, Conversions.booleanObject(false), joinPoint}).linkClosureAndJoinPoint(16));
            if (attachToParent) {
                parent.addView(view);
            }

            return bind(view);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final View inflateView(LayoutInflater inflater, int layoutId, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    public static PhoneVerifyCodeBinding bind(View view) {
        // id always holds the id of the lookup in progress, so when a null check fails, control
        // drops to the end with id naming the missing view. For example, if the head bar and
        // inputET are found but mob2TV is absent, the message ends with the resource name of
        // R.id.mob2TV. A view found with the wrong class fails instead with ClassCastException at
        // its cast.
        int id = R.id.headBar;
        View headBarView = view.findViewById(R.id.headBar);
        if (headBarView != null) {
            HeadBarWhiteBinding headBar = HeadBarWhiteBinding.bind(headBarView);
            id = R.id.inputET;
            CustomInputView inputET = (CustomInputView) view.findViewById(R.id.inputET);
            if (inputET != null) {
                id = R.id.mob2TV;
                TextView mob2Text = (TextView) view.findViewById(R.id.mob2TV);
                if (mob2Text != null) {
                    id = R.id.mobTV;
                    TextView mobText = (TextView) view.findViewById(R.id.mobTV);
                    if (mobText != null) {
                        id = R.id.pinCodeBtn;
                        MaterialButton pinCodeButton = (MaterialButton) view.findViewById(R.id.pinCodeBtn);
                        if (pinCodeButton != null) {
                            id = R.id.titleTV;
                            TextView titleText = (TextView) view.findViewById(R.id.titleTV);
                            if (titleText != null) {
                                // The passed view itself must be a ConstraintLayout; this cast is
                                // reached only after all six lookups succeed.
                                return new PhoneVerifyCodeBinding((ConstraintLayout) view, headBar, inputET, mob2Text, mobText, pinCodeButton, titleText);
                            }
                        }
                    }
                }
            }
        }

        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Throws its argument unwrapped: T is inferred as unchecked at the call site and the cast is
     * erased, so checked throwables need no throws clause. The RuntimeException return type only
     * lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
