/*
 * Downloads and installs a component like CompDownloadCall. For a DebugComponent it first wipes
 * the install directory and skips the MD5 check. It then shows a short toast on the main thread
 * telling whether the test package installed. Other components take the parent's path unchanged.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.compmanager.CompSynchronizer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;
import com.ximalaya.ting.android.hybridview.utils.FileUtils;

import java.io.File;

/**
 * 更新/调试模式组件
 */

public class DebugCompDownloadCall extends CompDownloadCall {

    /**
     * %1$s is the component ID; %2$s is the success or failure word chosen in call().
     */
    private static final String FORMAT_RESULT = "测试包%1$s下载安装%2$s";

    public DebugCompDownloadCall(Component component,
                                 CompSynchronizer.SyncListener listener,
                                 int priority) {
        super(component, listener, priority);
    }

    @Override
    public Boolean call() throws Exception {

        if (component instanceof DebugComponent) {
            // Clearing the old install root means every debug install starts from an empty
            // directory.
            FileUtils.deleteFile(new File(component.getInstallRootDir()));
            final boolean result = super.call();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String tip = String.format(FORMAT_RESULT,
                            component.getID(),
                            result ? "成功" : "失败");
                    Toast.makeText(HybridEnv.getAppContext(), tip, Toast.LENGTH_SHORT).show();
                }
            });
            return result;
        }

        return super.call();
    }

    @Override
    protected boolean checkMD5(Component comp, File zip) throws Exception {
        if (component instanceof DebugComponent) {
            return true;
        }
        return super.checkMD5(comp, zip);
    }
}
