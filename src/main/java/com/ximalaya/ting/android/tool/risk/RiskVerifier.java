/*
 * verify first checks that init ran and that a live FragmentActivity can host the dialog. It then
 * builds the captcha URL from the stored config with the platform id and, when an info provider is
 * set, the device id and a timestamp. It shows a RiskVerifyDialogFragment for that URL and relays
 * the fragment's success or failure to the caller through the dispatcher. Early failures use code
 * 1 and show no dialog.
 */
package com.ximalaya.ting.android.tool.risk;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

/**
 * Runs a verification: shows the captcha page of the configured endpoint for the business
 * (platform) id in a RiskVerifyDialogFragment and hands its result to the callback on the main thread.
 */
public class RiskVerifier {
    private static final RiskVerifier INSTANCE = new RiskVerifier();
    private final CallbackDispatcher dispatcher = new CallbackDispatcher(new Handler(Looper.getMainLooper()));

    public static RiskVerifier getInstance() {
        return INSTANCE;
    }

    public void verify(Activity activity, long platformId, final RiskVerifyCallback callback) {
        CaptchaConfig config = RiskConfigHolder.get().getConfig();
        if (config == null) {
            dispatcher.postError(1, "risk control not initialized", callback);
            return;
        }
        // A plain Activity has no support fragment manager, and a finishing one cannot host the
        // dialog, so both end with code 1.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            dispatcher.postError(1, "no activity to show verification", callback);
            return;
        }
        // For example, platform id 7 appends bpId=7 and keeps any query already in the configured
        // URL.
        Uri.Builder url = Uri.parse(config.url).buildUpon().appendQueryParameter("bpId", String.valueOf(platformId));
        if (config.infoProvider != null) {
            // String.valueOf turns a null device id into the text "null", so the parameter is
            // always present when a provider exists.
            url.appendQueryParameter("deviceId", String.valueOf(config.infoProvider.getDeviceId()))
                    .appendQueryParameter("ts", String.valueOf(config.infoProvider.getTimestamp()));
        }
        RiskVerifyDialogFragment fragment = RiskVerifyDialogFragment.newInstance(url.build().toString());
        fragment.setCallback(new RiskVerifyDialogFragment.VerifyCallback() {
            @Override
            public void onSuccess(String result) {
                dispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFailure(int code, String message) {
                dispatcher.postError(code, message, callback);
            }
        });
        fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "risk_verify");
    }
}
