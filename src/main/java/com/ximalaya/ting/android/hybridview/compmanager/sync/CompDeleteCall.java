/*
 * Removes an installed component: first unregisters it through CompManager, then deletes its
 * install directory and reports completion.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

import com.ximalaya.ting.android.hybridview.compmanager.CompManager;
import com.ximalaya.ting.android.hybridview.compmanager.CompSynchronizer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.utils.FileUtils;

import java.io.File;

/**
 * 删除组件调用
 */
public class CompDeleteCall extends CompBaseCall<Component> {

	public CompDeleteCall(Component comp, CompSynchronizer.SyncListener listener, int flag) {
		super(comp, listener, flag);
	}

	@Override
	public Boolean call() throws Exception {
		boolean rst = false;
		String compId = component.getID();
		// Files are deleted and the listener notified only when the component is registered and
		// removeComp succeeds. Otherwise the call returns false and sends no callback.
		if (CompManager.getInstance().queryComp(compId) != null && CompManager.getInstance().removeComp(compId)) {
			File file = new File(component.getInstallDir());
			if (file.exists()) {
				FileUtils.deleteFile(file);
			}
			rst = true;
			if (syncListener != null) {
				// SyncResult(1) is the same code the download call reports for a successful
				// install.
				syncListener.onSyncComplete(compId, rst, new SyncResult(1));
			}
		}
		return rst;
	}

}
