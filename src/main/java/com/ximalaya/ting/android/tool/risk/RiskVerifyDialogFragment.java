/*
 * Shows a full-screen, non-cancelable dialog that loads a verification page in a WebView and
 * reports the outcome through VerifyCallback. The URL given to newInstance travels in the fragment
 * arguments and is read back in onCreate. It is loaded in onActivityCreated, once onCreateView has
 * built the RiskWebHelper around the WebView. A web success calls onSuccess, a web failure calls
 * onFailure with code 1, and the close button calls onFailure with code 2; each then dismisses the
 * dialog. Layout inflation and clicks go through AspectJ join points set up in the static block.
 */
package com.ximalaya.ting.android.tool.risk;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.huibenguan.android.R;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class RiskVerifyDialogFragment extends RickVerifyBaseDialogFragment implements View.OnClickListener {
    private String loadUrl;
    private VerifyCallback callback;
    private ImageView closeButton;
    private RiskWebHelper webPresenter;

    public static RiskVerifyDialogFragment newInstance(String url) {
        RiskVerifyDialogFragment fragment = new RiskVerifyDialogFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read in onCreate.
        bundle.putString("ricky_verify_load_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface VerifyCallback {
        void onSuccess(String result);

        void onFailure(int code, String message);
    }

    public void setCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            loadUrl = arguments.getString("ricky_verify_load_url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Packs the fragment, inflater, layout id, container, false for attachToRoot and the
            // join point in the order RiskInflateInvoker unpacks them, and hands them to
            // LayoutInflaterAgent; running that closure inflates the layout through
            // inflateRiskView.
            View view = (View) LayoutInflaterAgent.getInstance().aroundInflate(new RiskInflateInvoker(new Object[]{this, inflater, Conversions.intObject(R.layout.risk_verify_fragment_dialog), container, Conversions.booleanObject(false), Factory.makeJP(inflatePointcut, this, inflater, new Object[]{Conversions.intObject(R.layout.risk_verify_fragment_dialog), container, Conversions.booleanObject(false)})}).linkClosureAndJoinPoint(4112));
            WebView webView = view.findViewById(R.id.risk_verify_webview);
            webPresenter = new RiskWebHelper();
            webPresenter.init(webView);
            // The bridge is installed only when a callback is already set, so setCallback must be
            // called before the view is created for web results to be reported.
            if (callback != null) {
                webPresenter.setCallback(new RiskWebHelper.RiskWebCallback() {
                    @Override
                    public void onVerifySuccess(String params) {
                        if (callback != null) {
                            callback.onSuccess(params);
                        }
                        dismiss();
                    }

                    @Override
                    public void onVerifyFailure(String params) {
                        if (callback != null) {
                            // Code 1 marks a failure reported by the page, as opposed to code 2
                            // for the close button.
                            callback.onFailure(1, params);
                        }
                        dismiss();
                    }
                });
            }
            return view;
        } catch (Throwable throwable) {
            // Any failure, including one from the inflate agent, leaves onCreateView unchanged
            // rather than wrapped.
            throw rethrow(throwable);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.risk_verify_iv_close);
        closeButton.setOnClickListener(this);
        // The cast requires the close button's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // 计算关闭按钮的上边距
        int topMargin = (DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.getScreenWidth(getContext())) / 2
                - DisplayUtils.dipToPx(getActivity(), 68.0f);
        // In landscape the portrait formula goes negative, so the margin becomes diff/2 - diff/4
        // with integer division; for example, width 1920 and height 1080 give diff 840 and 420 -
        // 210 = 210.
        if (DisplayUtils.getScreenWidth(getContext()) > DisplayUtils.getScreenHeight(getContext())) {
            int diff = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.getScreenHeight(getContext());
            topMargin = diff / 2 - diff / 4;
        }
        // In portrait, height 1920 and width 1080 give 840 / 2 = 420 minus 68dp in pixels, so 420
        // - 204 = 216 where 68dp is 204 px.
        params.topMargin = topMargin;

        closeButton.setLayoutParams(params);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until here, after onCreate has read loadUrl and onCreateView has built
        // webPresenter.
        loadUrlIntoWebView();

    }

    private void loadUrlIntoWebView() {
        // With no helper or an empty URL, nothing is loaded.
        if (webPresenter != null && !TextUtils.isEmpty(loadUrl)) {
            CaptchaConfig config = RiskConfigHolder.get().getConfig();
            if (config != null && config.infoProvider != null) {
                // The cookie domain is the provider's rewritten URL with a fixed domain suffix
                // removed; with no config or provider, the page loads without setting one.
                String cookieDomain = config.infoProvider.rewriteUrl(loadUrl);
                String replace = cookieDomain.replace(".media-app.example", "");
                webPresenter.setCookieDomain(replace);

            }
            webPresenter.load(loadUrl);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog == null){
            return null;
        }
        // Together with setCancelable(false) below, neither a touch outside nor the back key
        // closes the dialog; only the close button or a web result does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(STYLE_NO_TITLE);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = DisplayUtils.getScreenWidth(getContext());
            layoutParams.height = DisplayUtils.getScreenHeight(getContext());
            // This replaces the TOP gravity set above in the same attributes, so the full-screen
            // window ends up centered.
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawableResource(R.drawable.risk_verify_transparent);
            window.setWindowAnimations(R.style.risk_verify_dialog_push_in_out);
        }
        setCancelable(false);
        return dialog;
    }

    /**
     * Called by RiskInflateInvoker.run to do the actual inflate with the unpacked arguments.
     */
    static final View inflateRiskView(RiskVerifyDialogFragment this_, LayoutInflater inflater, int resId, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resId, root, attachToRoot);
    }

    static {
        // Builds the static join point parts used for the inflate call in onCreateView and for
        // onClick; this runs when the class loads, before any instance method can use them.
        Factory factory = new Factory("RiskVerifyDialogFragment.java", RiskVerifyDialogFragment.class);
        inflatePointcut = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 65);
        onClickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.tool.risk.RiskVerifyDialogFragment", "android.view.View", "v", "", "void"), 153);
    }

    @Override
    public void onClick(View v) {
        JoinPoint makeJP = Factory.makeJP(onClickPointcut, this, this, v);
        // The click is reported to PluginAgent before this method handles it, for every view that
        // uses this listener.
        PluginAgent.aspectOf().onClick(makeJP);
        if (v.getId() == R.id.risk_verify_iv_close) {
            if (callback != null) {
                // Code 2 marks a cancel by the user.
                callback.onFailure(2, "用户取消");
            }
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if (webPresenter != null) {
            // The WebView helper is released before the parent onDestroy, which clears the
            // show-pending flag.
            webPresenter.release();
        }
        super.onDestroy();
    }

    // 将任意异常原样抛出，无需声明受检异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static JoinPoint.StaticPart inflatePointcut;
    private static JoinPoint.StaticPart onClickPointcut;

}
