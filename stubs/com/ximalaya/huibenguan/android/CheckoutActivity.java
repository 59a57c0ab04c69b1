// Stand-in for the billing service's payment screen (not rebuilt): says payment is unavailable and ends unpaid.
package com.ximalaya.huibenguan.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText(R.string.checkout_unpaid_cocos);
        Button close = new Button(this);
        close.setText(R.string.checkout_close_cocos);
        close.setOnClickListener(v -> finish());
        root.addView(message);
        root.addView(close);
        setContentView(root);
    }
}
