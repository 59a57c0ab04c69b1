/*
 * Measures the time from a start timestamp to end() for a hybrid page load and uploads it with the
 * page and component identity. The start is taken at construction or reset(), or set through
 * setCompE2EStartTS. startLoadUrl records which component and URL are loading. end() stamps the
 * finish, uploads outside debug mode, and then clears both timestamps. Because of that clearing, a
 * second end() without a reset sends nothing.
 */
package com.ximalaya.ting.android.hybridview.monitor;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridAPI;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.log.HybridViewLogger;
import com.ximalaya.ting.android.hybridview.log.LogUploader;

import java.util.HashMap;

public class PageSpeedMonitor {

	private static final String TAG = "comp_monitor";

    private String compPage;
	private Component component;

	private long currentEndTS;
	private long compE2EStartTS;
    private boolean directLoad;

	public PageSpeedMonitor() {
		this.compE2EStartTS = System.currentTimeMillis();
        this.directLoad = true;
	}

	/**
	 * Needs both timestamps positive; runloop is the difference in milliseconds, so a start of
	 * 1000 and an end of 1350 report 350. pageid is null when only a component was recorded.
	 */
	private void statistics() {
		// 统计页面加载耗时
		if (this.component == null && TextUtils.isEmpty(compPage)) return;
		if (compE2EStartTS > 0 && currentEndTS > 0) {

			HashMap<String, Object> data = new HashMap<>();
			if (component != null) {
				data.put("compid", component.getID());
				data.put("compv", component.getVersion());
			}
			data.put("pageid", compPage);
            data.put("directload", directLoad);
		    data.put("jsv", HybridAPI.jsVersion());
			data.put("runloop", currentEndTS - compE2EStartTS);
			LogUploader.getInstance()
					.sendOpenPage(compPage, data);
		}
	}

    public void setCompE2EStartTS(long complE2ETimeStart) {
        this.compE2EStartTS = complE2ETimeStart;
    }

    public void setDirectLoad(boolean directLoad) {
        this.directLoad = directLoad;
    }

    /**
     * The call is ignored only when both inputs are missing; a null component with a URL still
     * replaces the previously recorded component with null.
     */
    public void startLoadUrl(Component currentComponent, String url) {
        if(currentComponent == null && TextUtils.isEmpty(url)) {
            return;
        }
        this.component = currentComponent;
        this.compPage = url;
    }

	public void end() {
		currentEndTS = System.currentTimeMillis();
		HybridViewLogger.d(TAG, "page load success");
		if(!HybridEnv.isDebug()) {
            statistics();
        }
		// -1 marks the timestamps as used, so statistics() refuses to upload until a new start is
		// set.
		compE2EStartTS = -1;
		currentEndTS = -1;
        directLoad = true;
	}

    public void reset() {
        compE2EStartTS = System.currentTimeMillis();
        currentEndTS = -1;
        directLoad = true;
    }
}
