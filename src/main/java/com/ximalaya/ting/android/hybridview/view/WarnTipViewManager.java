/*
 * Shows a one-line warning tip through a ViewStub that the caller places in its own layout, and
 * builds a separate error view that shows a URL. The caller gets the stub from getWarnTipStubView
 * and calls needShowWarnLine. A later showWarnTipViewIfNecessary then inflates the stub, makes the
 * tip visible and posts a delayed message, and the main-looper handler hides the tip when that
 * message arrives. The class also keeps a script-injection flag: security code sets it, and
 * initInjectDev resets it to true.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.R;

/**
 * 显示一行作为警告tip
 */
public class WarnTipViewManager {
    /**
     * Milliseconds the tip stays visible before the posted message hides it.
     */
    private static final int TIP_SHOW_TIME = 2000;
    private static final int CLOSE_TIP_VIEW = 0;
    private Handler handler;
    private boolean showWarnLine = false;

    private boolean injectJavascript = true;

    private View warnTipView;
    private ViewStub warnTipStubView;

    public WarnTipViewManager(Context context) {
        initInjectDev();
        warnTipStubView = new ViewStub(context);
        // Bound to the main looper so the delayed hide runs on the UI thread; whatever the message
        // code, dispatch only hides the tip.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case CLOSE_TIP_VIEW:
                    default:
                        setWarnTipViewVisible(View.GONE);
                }
            }
        };
    }

    /**
     * Clears any pending show request and allows script injection again.
     */
    public void initInjectDev() {
        showWarnLine = false;
        injectJavascript = true;
    }

    public void setInjectCtrBySecurity(boolean injectJavascript) {
        this.injectJavascript = injectJavascript;
    }

    public boolean getInjectPromise() {
        return injectJavascript;
    }

    /**
     * The layout is looked up by name at runtime; if the lookup returns 0 or less, no layout
     * resource is set on the stub here.
     */
    public View getWarnTipStubView() {
        int resId = HybridEnv.getResource("component_tip_warn", "layout");
        if(resId > 0) {
            warnTipStubView.setLayoutResource(resId);
        }
        return warnTipStubView;
    }

    private View getWarnTipView() {
        if(warnTipView == null) {
            if(warnTipStubView != null) {
                // Inflating replaces the stub in its parent, so the stub must already be added to
                // a view tree; the tagged view is cached so later calls reuse it.
                warnTipView = warnTipStubView.inflate().findViewWithTag("component_tip_warn");
            }
        }
        return warnTipView;
    }

    private void setWarnTipViewVisible(int visible) {
        View warnTipView = getWarnTipView();
        if(warnTipView != null) {
            warnTipView.setVisibility(visible);
        }
    }

    public void needShowWarnLine() {
        showWarnLine = true;
    }

    /**
     * Each call inflates a new view with no parent, so the caller must add it; a null context
     * returns null.
     */
    public View getErrorView(final Context context, final String url) {
        View view = null;
        int layoutId = R.layout.component_tip_error;
        if (layoutId > 0 && context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutId, null);
            if (null != view) {
                TextView tv = (TextView) view.findViewWithTag("component_tip_error_url");
                if (tv != null) {
                    tv.setText(TextUtils.isEmpty(url) ? "" : url);
                    // A null or empty URL is shown and copied as an empty string.
                    final String finalUrl = TextUtils.isEmpty(url) ? "" : url;
                    tv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Older platforms only have the text clipboard service; newer ones set
                            // a plain-text ClipData with no label.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                android.text.ClipboardManager clip = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                clip.setText(finalUrl);
                            } else {
                                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData data = ClipData.newPlainText(null, finalUrl);
                                clip.setPrimaryClip(data);
                            }
                            Toast.makeText(context,"复制成功",Toast.LENGTH_SHORT).show();
                            // Returning false leaves the long click unconsumed.
                            return false;
                        }
                    });
                }
            }
        }
        return view;
    }

    /**
     * Acts once per needShowWarnLine call, because the flag is cleared before the tip is shown.
     */
    public void showWarnTipViewIfNecessary() {
        if(showWarnLine) {
            showWarnLine = false;
            setWarnTipViewVisible(View.VISIBLE);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(CLOSE_TIP_VIEW, TIP_SHOW_TIME);
            }
        }
    }
}
