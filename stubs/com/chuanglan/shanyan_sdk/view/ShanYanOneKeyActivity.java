// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, names as the code calls them): the SDK's sign-in page: the masked number, the one-key button and the app's own views.
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.a_2;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The token the one-key button hands back is the carrier's: URL-safe Base64 of "number:random",
 * which the passport stand-in reads the number from.
 */
public class ShanYanOneKeyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String number = a_2.a().number();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView mask = new TextView(this);
        mask.setId(android.R.id.text1);
        mask.setText(number.substring(0, 3) + "****" + number.substring(number.length() - 4));
        layout.addView(mask);
        Button login = new Button(this);
        login.setId(android.R.id.button1);
        login.setText("本机号码一键登录");
        login.setOnClickListener(v -> {
            String token = Base64.encodeToString((number + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            a_2.a().result(a_2.DONE, "{\"token\":\"" + token + "\"}");
        });
        layout.addView(login);
        if (a_2.a().config() != null) {
            for (View view : a_2.a().config().customViews) {
                layout.addView(view);
            }
        }
        setContentView(layout);
        a_2.a().page(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        a_2.a().result(a_2.CLOSED, "closed by the user");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        a_2.a().page(null);
    }
}
