package com.albera.xmdisney.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.xmccmanager.XMCCManager;
import com.ximalaya.ting.kid.cocos.CocosBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.vallefen.javascript.XMCCConstant;

import java.util.List;

/** The engine's record-permission and exit calls, answered as a script would read them (no engine activity: broadcast). */
@RunWith(RobolectricTestRunner.class)
public class XMCocosBridgeActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        XMCCManager.getInstance().init(app, 1);
        CocosBridge.context = app;
    }

    private String lastScript() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (XMCCConstant.ACTION_EVAL_JS.equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra(XMCCConstant.KEY_JS_STRING);
            }
        }
        return null;
    }

    private String answerTo(String action) {
        XMCocosBridgeActivity.requestAuthorizedForRecord("onRecord");
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return lastScript();
    }

    @Test
    public void recordPermissionGrantedAndDeniedReachTheScriptCallback() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(1, XMCocosBridgeActivity.isAuthorizedForRecord());

        assertEquals("js_native_cb('onRecord', '{\"ret\":0,\"msg\":\"\"}', undefined)",
                answerTo(CocosBridge.getRecordGrantedAction()));
        // the receiver unregistered itself: a second request registers it again
        assertEquals("js_native_cb('onRecord', '{\"ret\":1,\"msg\":\"\"}', undefined)",
                answerTo(CocosBridge.getRecordDeniedAction()));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, XMCocosBridgeActivity.isAuthorizedForRecord());
    }

    @Test
    public void exitIsBroadcastToTheEngine() {
        XMCocosBridgeActivity.exit();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(XMCCConstant.ACTION_EXIT, sent.get(sent.size() - 1).getAction());
    }
}
