/*
 * A full-screen debug settings dialog that toggles tracing flags and picks the trace and xlog
 * environments, reading and writing them through the XMTraceApi singleton. onCreateView does not
 * inflate the layout itself: it packs its arguments into a CreateViewClosure and hands that to
 * LayoutInflaterAgent, and running the closure leads back to inflateView. onViewCreated then calls
 * bindViews, which sets each control from the current state before attaching its listener. Every
 * listener and onClick first builds an AspectJ join point from a static part prepared in a static
 * initializer and passes it to PluginAgent, and only then applies the change.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.ting.android.xmtrace.R;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmtrace.XMTraceApi;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class TraceSettingDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Describes the inflate call used for join points. The static initializer sets it before any
     * instance can reach onCreateView.
     */
    private static JoinPoint.StaticPart inflatePart = null;
    private static JoinPoint.StaticPart onClickPart = null;

    static {
        initJoinPoints();
    }

    /**
     * Creates both static parts from one Factory bound to this class and its source name: a
     * method-call signature for LayoutInflater.inflate(int, ViewGroup) and a method-execution
     * signature for onClick(View).
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("TraceSettingDialog.java", TraceSettingDialog.class);
        inflatePart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup",
                        "resource:root", "", "android.view.View"), 33);
        onClickPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog",
                        "android.view.View", "v", "", "void"), 178);
    }

    /**
     * CreateViewClosure.run calls this. Only inflater, layoutId and root affect the result, and
     * onCreateView passes a null root, so the inflated view comes back without being attached to a
     * parent.
     */
    static final View inflateView(TraceSettingDialog dialog, LayoutInflater inflater, int layoutId, ViewGroup root,
            JoinPoint joinPoint) {
        return inflater.inflate(layoutId, root);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the join point and the closure state in the order CreateViewClosure.run expects:
        // dialog, inflater, boxed layout id, null root, join point. Whatever aroundInflate returns
        // is cast to View and becomes this fragment's view.
        try {
            int layoutId = R.layout.trace_debug_menu_dialog;
            JoinPoint joinPoint = Factory.makeJP(inflatePart, this, inflater, Conversions.intObject(layoutId), null);
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            Object[] os = {this, inflater, Conversions.intObject(layoutId), null, joinPoint};
            return (View) agent.aroundInflate(new CreateViewClosure(os).linkClosureAndJoinPoint(4112));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The no-title feature is requested right after construction, before any content is set,
        // because Android accepts window features only at that point.
        Dialog dialog = new Dialog(getActivity(), R.style.trace_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the window is null, sizing is skipped. Zeroing the decor padding and setting both
        // dimensions to MATCH_PARENT makes the dialog fill the screen, and the changed attributes
        // take effect only once they are passed back through setAttributes.
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;   //设置宽度
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
    }
    
    private void bindViews(View view) {
        // Each checkbox is set from the current XMTraceApi value before its listener is attached,
        // so this first setChecked does not call the listener and write the same value back.
        CheckBox switchKshTraceDebug = view.findViewById(R.id.trace_switch_ksh_trace_debug);
        switchKshTraceDebug.setChecked(XMTraceApi.getInstance().isDevDebug());
        switchKshTraceDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each anonymous listener keeps its own static part, built in its own static
            // initializer with its own nested class name, so each join point names the listener
            // that ran.
            private static JoinPoint.StaticPart onCheckedChangedPart = null;

            static {
                initJoinPoints();
            }

            private static void initJoinPoints() {
                Factory factory = new Factory("TraceSettingDialog.java", TraceSettingDialog.class);
                onCheckedChangedPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged",
                                "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$1",
                                "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 72);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is passed as both this and target, followed by the button and the
                // boxed flag as arguments. PluginAgent sees the event before the flag changes.
                JoinPoint joinPoint = Factory.makeJP(onCheckedChangedPart, this, this, buttonView,
                        Conversions.booleanObject(isChecked));
                PluginAgent.aspectOf().onCheckedChanged(joinPoint);
                XMTraceApi.getInstance().setDevDebug(isChecked);
            }
        });
        
        CheckBox switchKshTraceDataDebug = view.findViewById(R.id.trace_switch_ksh_trace_data_debug);
        switchKshTraceDataDebug.setChecked(XMTraceApi.getInstance().isUploadDebug());
        switchKshTraceDataDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private static JoinPoint.StaticPart onCheckedChangedPart = null;

            static {
                initJoinPoints();
            }

            private static void initJoinPoints() {
                Factory factory = new Factory("TraceSettingDialog.java", TraceSettingDialog.class);
                onCheckedChangedPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged",
                                "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$2",
                                "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 82);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JoinPoint joinPoint = Factory.makeJP(onCheckedChangedPart, this, this, buttonView,
                        Conversions.booleanObject(isChecked));
                PluginAgent.aspectOf().onCheckedChanged(joinPoint);
                XMTraceApi.getInstance().setUploadDebug(isChecked);
            }
        });
        
        RadioGroup chooseTraceEnvironment = (RadioGroup) view.findViewById(R.id.trace_choose_trace_environment);
        
        RadioButton traceRelease = (RadioButton) view.findViewById(R.id.trace_trace_release);
        RadioButton traceDebug = (RadioButton) view.findViewById(R.id.trace_trace_debug);
        RadioButton traceUat = (RadioButton) view.findViewById(R.id.trace_trace_uat);
        
        // Only cid values 2, 3 and 1 preselect the release, debug and uat buttons. Any other value
        // leaves all three unchecked.
        int cid = XMTraceApi.getInstance().getLocalCid();
        if (cid == 2) {
            traceRelease.setChecked(true);
        } else if (cid == 3) {
            traceDebug.setChecked(true);
        } else if (cid == 1) {
            traceUat.setChecked(true);
        }
        
        // Each button has its own listener and acts only when isChecked is true. A button that
        // becomes unchecked fires with false and changes nothing, so the stored cid comes only
        // from the newly chosen button; for example, picking debug stores 3.
        traceRelease.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private static JoinPoint.StaticPart onCheckedChangedPart = null;

            static {
                initJoinPoints();
            }

            private static void initJoinPoints() {
                Factory factory = new Factory("TraceSettingDialog.java", TraceSettingDialog.class);
                onCheckedChangedPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged",
                                "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$3",
                                "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 118);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JoinPoint joinPoint = Factory.makeJP(onCheckedChangedPart, this, this, buttonView,
                        Conversions.booleanObject(isChecked));
                PluginAgent.aspectOf().onCheckedChanged(joinPoint);
                if (isChecked) {
                    XMTraceApi.getInstance().setLocalCid(2);
                }
            }
        });
        traceDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private static JoinPoint.StaticPart onCheckedChangedPart = null;

            static {
                initJoinPoints();
            }

            private static void initJoinPoints() {
                Factory factory = new Factory("TraceSettingDialog.java", TraceSettingDialog.class);
                onCheckedChangedPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged",
                                "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$4",
                                "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 126);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JoinPoint joinPoint = Factory.makeJP(onCheckedChangedPart, this, this, buttonView,
                        Conversions.booleanObject(isChecked));
                PluginAgent.aspectOf().onCheckedChanged(joinPoint);
                if (isChecked) {
                    XMTraceApi.getInstance().setLocalCid(3);
                }
            }
        });
        traceUat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private static JoinPoint.StaticPart onCheckedChangedPart = null;

            static {
                initJoinPoints();
            }

            private static void initJoinPoints() {
                Factory factory = new Factory("TraceSettingDialog.java", TraceSettingDialog.class);
                onCheckedChangedPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged",
                                "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$5",
                                "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 134);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JoinPoint joinPoint = Factory.makeJP(onCheckedChangedPart, this, this, buttonView,
                        Conversions.booleanObject(isChecked));
                PluginAgent.aspectOf().onCheckedChanged(joinPoint);
                if (isChecked) {
                    XMTraceApi.getInstance().setLocalCid(1);
                }
            }
        });
        
        // Both text views share onClick, which tells them apart by id.
        view.findViewById(R.id.trace_tv_trace_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.trace_tv_close_dialog).setOnClickListener(this);
        
        RadioGroup chooseXlogEnvironment = (RadioGroup) view.findViewById(R.id.trace_choose_xlog_environment);
        // Release is the default selection. A stored xlog value of 0 falls back to the local cid,
        // then 4 selects debug and 6 selects uat. For example, a stored 0 with cid 3 gives 3,
        // which matches neither, so release is checked.
        int checkResId = R.id.trace_xlog_release;
        int xlogEnvironment = XMTraceApi.getInstance().getConfig().getXlogEnvironment(getContext());
        if (xlogEnvironment == 0) {
            xlogEnvironment = XMTraceApi.getInstance().getLocalCid();
        }
        if (xlogEnvironment == 4) {
            checkResId = R.id.trace_xlog_debug;
        } else if (xlogEnvironment == 6) {
            checkResId = R.id.trace_xlog_uat;
        }
        // check runs before the listener is attached, so restoring the selection does not write
        // the xlog setting.
        chooseXlogEnvironment.check(checkResId);
        chooseXlogEnvironment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            private static JoinPoint.StaticPart onCheckedChangedPart = null;

            static {
                initJoinPoints();
            }

            private static void initJoinPoints() {
                Factory factory = new Factory("TraceSettingDialog.java", TraceSettingDialog.class);
                onCheckedChangedPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged",
                                "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$6",
                                "android.widget.RadioGroup:int", "group:checkedId", "", "void"), 165);
            }

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                JoinPoint joinPoint = Factory.makeJP(onCheckedChangedPart, this, this, group,
                        Conversions.intObject(checkedId));
                PluginAgent.aspectOf().rGOnCheckedChanged(joinPoint);
                // Maps the checked id back to a stored value: debug gives 4, uat gives 6, and any
                // other id, release included, gives 1. So choosing release stores 1 rather than 0,
                // and later loads no longer fall back to the cid.
                int xlogEnvironment = 1;
                if (checkedId == R.id.trace_xlog_debug) {
                    xlogEnvironment = 4;
                } else if (checkedId == R.id.trace_xlog_uat) {
                    xlogEnvironment = 6;
                }
                XMTraceApi.getInstance().getConfig().setXlogEnvironment(getContext(), xlogEnvironment);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // The join point uses this as both this and target, with the clicked view as argument, and
        // reaches PluginAgent before the id is checked. Ids other than the two below do nothing
        // more.
        JoinPoint joinPoint = Factory.makeJP(onClickPart, this, this, v);
        PluginAgent.aspectOf().onClick(joinPoint);
        if (v.getId() == R.id.trace_tv_trace_clear_cache) {
            // Passes the hosting activity to updateContext, then dismisses.
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the
            // activity state has been saved.
            XMTraceApi.getInstance().updateContext(getActivity());
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.trace_tv_close_dialog) {
            dismissAllowingStateLoss();
        }
    }

    // 将受检异常原样抛出，无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast never fails at runtime and the original throwable propagates
        // as it is. The declared RuntimeException return value is never produced.
        throw (T) thrown;
    }
}
