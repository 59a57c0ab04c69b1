/*
 * Component whose install directory is the manager's debug directory in debug mode and null
 * otherwise; it compares unequal to every object, itself included.
 */
package com.ximalaya.ting.android.hybridview.component;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.compmanager.CompManager;

public class DebugComponent extends Component {
    public DebugComponent(String compId, String compName) {
        super(compId, compName, null, "debug", 0);
    }

    @Override
    protected String getInternalInstallDir() {
        if(HybridEnv.isDebug()) {
            return CompManager.getInstance().getDebugInstallDir();
        } else {
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }
}
