package com.ximalaya.ting.android.tool.risk;

import com.ximalaya.huibenguan.android.R;

/**
 * Resource ids of the verification dialog, held under the names the dialog uses.
 */
public final class RiskResourceIds {

    public static final class RiskLayoutIds {
        public static final int risk_verify_fragment_dialog = R.layout.risk_verify_fragment_dialog;
    }

    public static final class RiskViewIds {
        public static final int risk_verify_webview = R.id.risk_verify_webview;
        public static final int risk_verify_iv_close = R.id.risk_verify_iv_close;
    }

    public static final class RiskDrawableIds {
        public static final int risk_verify_transparent = R.drawable.risk_verify_transparent;
    }

    public static final class RiskAnimIds {
        public static final int risk_verify_dialog_push_in_out = R.style.risk_verify_dialog_push_in_out;
    }
}
