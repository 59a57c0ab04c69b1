/*
 * Gives typed access to the thirteen required children of a ConstraintLayout-rooted layout. These
 * are three SwitchMaterial toggles, each with a label TextView, a constraint Group, a close
 * button, and a RadioGroup with three RadioButtons and a label. bind looks the children up one by
 * one, throws a NullPointerException naming the first missing id, and otherwise hands all thirteen
 * to the private constructor. The static initializer builds the AspectJ static part ajc$tjp_0 at
 * class load.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ximalaya.huibenguan.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 为view generate初始化代码。
 */
public final class ViewDialogSwitchConfigBinding implements ViewBinding {
    // AspectJ static part of the woven inflate call
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Set from XLogDevSwt. Its label devLogText comes from XLogDevTv.
     */
    @NonNull
    public final SwitchMaterial devLogSwitch;
    @NonNull
    public final TextView devLogText;
    /**
     * Set from XLogReportSwt. Its label reportLogText comes from XLogReportTv.
     */
    @NonNull
    public final SwitchMaterial reportLogSwitch;
    @NonNull
    public final TextView reportLogText;
    /**
     * A ConstraintLayout Group is a View, so it is found like any child. Changing its visibility
     * changes the visibility of every view it references.
     */
    @NonNull
    public final Group appDevGroup;
    @NonNull
    public final MaterialButton closeButton;
    /**
     * The three radio buttons are held directly, so their ids and checked state can be used
     * without going through envRadioGroup.
     */
    @NonNull
    public final RadioButton envReleaseRadio;
    @NonNull
    public final RadioGroup envRadioGroup;
    @NonNull
    public final RadioButton envTestRadio;
    @NonNull
    public final TextView envText;
    @NonNull
    public final RadioButton envUatRadio;
    /**
     * Set from logSwt. Its label logText comes from logTv.
     */
    @NonNull
    public final SwitchMaterial logSwitch;
    @NonNull
    public final TextView logText;

    static {
        // Runs once at class load so ajc$tjp_0 is set from then on.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        // Describes LayoutInflater.inflate(int, ViewGroup, boolean) returning View, with parameter
        // names resource, root and attachToRoot.
        ajc$tjp_0 = (factory = new Factory("ViewDialogSwitchConfigBinding.java", ViewDialogSwitchConfigBinding.class))
                .makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 102);
    }

    /**
     * Parameter order matches bind's lookup order and must stay in step with the call at the end
     * of bind.
     */
    private ViewDialogSwitchConfigBinding(@NonNull ConstraintLayout rootView,
            @NonNull SwitchMaterial devLogSwitch,
            @NonNull TextView devLogText,
            @NonNull SwitchMaterial reportLogSwitch,
            @NonNull TextView reportLogText,
            @NonNull Group appDevGroup,
            @NonNull MaterialButton closeButton,
            @NonNull RadioButton envReleaseRadio,
            @NonNull RadioGroup envRadioGroup,
            @NonNull RadioButton envTestRadio,
            @NonNull TextView envText,
            @NonNull RadioButton envUatRadio,
            @NonNull SwitchMaterial logSwitch,
            @NonNull TextView logText) {
        this.rootView = rootView;
        this.devLogSwitch = devLogSwitch;
        this.devLogText = devLogText;
        this.reportLogSwitch = reportLogSwitch;
        this.reportLogText = reportLogText;
        this.appDevGroup = appDevGroup;
        this.closeButton = closeButton;
        this.envReleaseRadio = envReleaseRadio;
        this.envRadioGroup = envRadioGroup;
        this.envTestRadio = envTestRadio;
        this.envText = envText;
        this.envUatRadio = envUatRadio;
        this.logSwitch = logSwitch;
        this.logText = logText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups follow the id names in sorted order, uppercase first: XLog* ids, then appDevGroup,
     * closeBtn, the env ids, then logSwt and logTv. Lookups stop at the first miss. For example,
     * if both envTestRb and logTv are absent, id holds R.id.envTestRb and only that id is
     * reported.
     */
    @NonNull
    public static ViewDialogSwitchConfigBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.XLogDevSwt;
            SwitchMaterial devLogSwitch = rootView.findViewById(id);
            if (devLogSwitch == null) {
                break missingId;
            }

            id = R.id.XLogDevTv;
            TextView devLogText = rootView.findViewById(id);
            if (devLogText == null) {
                break missingId;
            }

            id = R.id.XLogReportSwt;
            SwitchMaterial reportLogSwitch = rootView.findViewById(id);
            if (reportLogSwitch == null) {
                break missingId;
            }

            id = R.id.XLogReportTv;
            TextView reportLogText = rootView.findViewById(id);
            if (reportLogText == null) {
                break missingId;
            }

            id = R.id.appDevGroup;
            Group appDevGroup = rootView.findViewById(id);
            if (appDevGroup == null) {
                break missingId;
            }

            id = R.id.closeBtn;
            MaterialButton closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            // Radio buttons are searched from the root, not from envRadioGroup. findViewById
            // covers the whole subtree, so this works wherever they sit.
            id = R.id.envReleaseRb;
            RadioButton envReleaseRadio = rootView.findViewById(id);
            if (envReleaseRadio == null) {
                break missingId;
            }

            id = R.id.envRg;
            RadioGroup envRadioGroup = rootView.findViewById(id);
            if (envRadioGroup == null) {
                break missingId;
            }

            id = R.id.envTestRb;
            RadioButton envTestRadio = rootView.findViewById(id);
            if (envTestRadio == null) {
                break missingId;
            }

            id = R.id.envTv;
            TextView envText = rootView.findViewById(id);
            if (envText == null) {
                break missingId;
            }

            id = R.id.envUatRb;
            RadioButton envUatRadio = rootView.findViewById(id);
            if (envUatRadio == null) {
                break missingId;
            }

            id = R.id.logSwt;
            SwitchMaterial logSwitch = rootView.findViewById(id);
            if (logSwitch == null) {
                break missingId;
            }

            id = R.id.logTv;
            TextView logText = rootView.findViewById(id);
            if (logText == null) {
                break missingId;
            }

            // If the root is not a ConstraintLayout, this cast throws ClassCastException, after
            // all thirteen lookups have passed.
            return new ViewDialogSwitchConfigBinding((ConstraintLayout) rootView, devLogSwitch,
                    devLogText, reportLogSwitch, reportLogText, appDevGroup, closeButton,
                    envReleaseRadio, envRadioGroup, envTestRadio, envText, envUatRadio, logSwitch,
                    logText);
        }
        // The message names the first missing id in its package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
