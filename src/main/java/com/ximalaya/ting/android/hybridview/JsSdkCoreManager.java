/*
 * Process-wide singleton holding the SDK setup: context, network adapter, verify config and debug
 * flag, plus the class whose constructor registers providers or actions. init stores these values.
 * initProviderOrActions, which JsSdkBridge calls before each provider lookup, then builds that
 * class once.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Application;
import android.content.Context;

import com.ximalaya.ting.android.hybridview.provider.JsSdkInitProviderOrActions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class JsSdkCoreManager {
    private JsSdkCoreManager() {
    }

    private static class Holder {
        private static JsSdkCoreManager instance = new JsSdkCoreManager();
    }

    private Context mContext;
    private Class<? extends JsSdkInitProviderOrActions> mProviderOrActionsContainerClass;
    private IJsSdkNetworkAdapter mIJsSdkNetworkAdapter;
    private boolean isDebug = false;
    /**
     * Starts as DefaultVerifyConfig; setIJsVerifyConfig replaces it for every later
     * getIJsVerifyConfig caller.
     */
    private IJsVerifyConfig mIJsVerifyConfig = new DefaultVerifyConfig();

    /**
     * Also switches JsSdkLogger and JsSdkEnv, so one call turns debug output on or off across the
     * SDK.
     */
    public void setDebug(boolean debug) {
        isDebug = debug;
        JsSdkLogger.isDebug = isDebug;
        JsSdkEnv.setDebug(debug);
    }

    public boolean isDebug() {
        return isDebug;
    }

    public static JsSdkCoreManager getInstance() {
        return Holder.instance;
    }

    /**
     * Must run before the first bridge call for provider setup to happen; with no class stored,
     * initProviderOrActions does nothing.
     */
    public void init(Context mContext, Class<? extends JsSdkInitProviderOrActions> mProviderOrActionsContainerClass, IJsSdkNetworkAdapter mIJsSdkNetworkAdapter) {
        this.mContext = mContext;
        this.mProviderOrActionsContainerClass = mProviderOrActionsContainerClass;
        this.mIJsSdkNetworkAdapter = mIJsSdkNetworkAdapter;
    }

    private volatile boolean hasInitProviderOrActions = false;

    public void initProviderOrActions() {
        if (!hasInitProviderOrActions) {
            if (mProviderOrActionsContainerClass != null) {
                try {
                    // The class needs a public constructor taking an Application, called with the
                    // stored context. The new object is discarded, so its constructor does the
                    // registering.
                    Constructor<? extends JsSdkInitProviderOrActions> constructor = mProviderOrActionsContainerClass.getConstructor(Application.class);
                    constructor.newInstance(mContext);
                    // Set only after a successful construction; a failure is printed and the next
                    // call tries again.
                    hasInitProviderOrActions = true;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public IJsSdkNetworkAdapter getIJsSdkNetworkAdapter() {
        return mIJsSdkNetworkAdapter;
    }

    public Context getContext() {
        return mContext;
    }

    public IJsVerifyConfig getIJsVerifyConfig() {
        return mIJsVerifyConfig;
    }

    public void setIJsVerifyConfig(IJsVerifyConfig mIJsVerifyConfig) {
        this.mIJsVerifyConfig = mIJsVerifyConfig;
    }
}
