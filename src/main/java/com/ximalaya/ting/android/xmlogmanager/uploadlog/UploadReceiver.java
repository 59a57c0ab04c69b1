/*
 * Listens for the XMLog broadcast action and starts an upload through
 * LogUploadHandler.triggerUpload. It skips intents with no "prc" extra and intents whose "prc"
 * names the receiving process.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.manager.Util;

public class UploadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.ximalaya.ting.android.XMLog".equals(intent.getAction())) {
			String prc = intent.getStringExtra("prc");
			// A broadcast that does not name its sender process is ignored, because it cannot be
			// compared with this process.
			if (TextUtils.isEmpty(prc)) {
				return;
			}
			// 忽略本进程自己发出的广播
			String prcName = Util.getProcessName(context);
			if (prc.equals(prcName)) {
				return;
			}

			LogUploadHandler.triggerUpload();
		}
	}


}
