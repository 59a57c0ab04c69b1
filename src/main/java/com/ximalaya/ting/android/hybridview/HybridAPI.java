/*
 * Sets up the hybrid layer once per process and then acts as a static entry point to it. The
 * private constructor, reached only through init, stores the Application in HybridEnv, installs a
 * provider proxy policy and presets components through CompManager. Later init calls reuse that
 * instance and only replace the provider container class, which initProviderOrActions later builds
 * reflectively. The host plugs in login, permission, refresh and stat callbacks through the static
 * setters. The instance-based queries return false or do nothing while the instance or callback is
 * unset, but setToRefreshCompListener throws instead.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.compmanager.CompManager;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.ActionProvider;
import com.ximalaya.ting.android.hybridview.provider.ActionProviderProxy;
import com.ximalaya.ting.android.hybridview.provider.ProviderManager;
import com.ximalaya.ting.android.hybridview.provider.ProviderProxyPolicy;
import com.ximalaya.ting.android.hybridview.service.StatService;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Objects;

public class HybridAPI {
    private static HybridAPI instance;
    /**
     * The class must have a public constructor taking Application, because initProviderOrActions
     * looks up exactly that constructor.
     */
    private Class<? extends InitProviderOrActionsHelper> mProviderOrActionsContainer; //提供的获取provider以及action的容器
    /**
     * The field is volatile, so a true written on one thread is seen by others. It is set only
     * after the container is built without exception, so a failed attempt is retried on the next
     * call.
     */
    private volatile boolean hasInitProviderOrActions = false;
    private ToRefreshCompListener mToRefreshCompListener;
    private ICheckPermissionListener checkPermissionListener;
    private IGetLoginStateListener mGetLoginStateListener;



    private HybridAPI(Application context){
        HybridEnv.init(context);
        // The policy hands back null for every provider name, so it builds no proxy objects
        // itself.
        ProviderManager.init(new ProviderProxyPolicy(){
            @Override
            public ActionProviderProxy proxy(String providerName, ActionProvider innerProvider) {
                return null;
            }
        });
        CompManager.getInstance().presetComp();

    }

    public static void init(Application context, Class<? extends InitProviderOrActionsHelper> providerContainer){
        // Only the first call creates the instance and stores its Application. Every call replaces
        // the container class, so the last class passed before initProviderOrActions succeeds is
        // the one that gets built.
        if(instance == null){
            instance = new HybridAPI(context);
        }
        instance.mProviderOrActionsContainer = providerContainer;
    }
    public static HybridAPI getInstance(){
        return instance;
    }

    public void initProviderOrActions(){
        if(!hasInitProviderOrActions) {
            if (mProviderOrActionsContainer != null) {
                try {
                    // The new object is not kept, because its constructor does the registering.
                    // The Application passed in is the one from the first init.
                    mProviderOrActionsContainer.getConstructor(Application.class).newInstance(HybridEnv.getAppContext());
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

    /**
     * 更新本地组件包
     * @param currentComp 该参数用于命中更新，当前组件属于哪个组件包，则更新哪个。
     */
    public static void updateComp(List<Component> currentComp) {
        CompManager.getInstance().refreshComp(currentComp);
    }

    /**
     * 注册组件包更新监听器
     */
    public static void setToRefreshCompListener(ToRefreshCompListener listener) {
        // Unlike the other setters, this one throws a NullPointerException with this message when
        // init has not run.
        Objects.requireNonNull(instance,"HybridAPI must be inited first!");
        instance.mToRefreshCompListener = listener;
    }

    /**
     * 通知刷新组件包
     */
    public static void refresh(RefreshResultListener listener) {
        // Without an instance or a registered listener, the request is dropped and the given
        // listener is never called.
        if (instance != null && instance.mToRefreshCompListener != null) {
            instance.mToRefreshCompListener.refresh(listener);
        }
    }

    public static void setIGetLoginStateListener(IGetLoginStateListener l) {
        if (instance != null) {
            instance.mGetLoginStateListener = l;
        }
    }

    public static boolean isLogin() {
        // This reports false, meaning logged out, until the host registers a login-state listener.
        if (instance != null && instance.mGetLoginStateListener != null) {
            return instance.mGetLoginStateListener.isLogin();
        }
        return false;
    }

    public static void setCheckPermissionListener(ICheckPermissionListener l) {
        if (instance != null) {
            instance.checkPermissionListener = l;
        }
    }

    public static boolean hasPermission(String permission) {
        // This reports no permission until a permission listener is registered.
        if (instance != null && instance.checkPermissionListener != null) {
            return instance.checkPermissionListener.hasPermission(permission);
        }
        return false;
    }

    public static void getSDPermission(ICheckPermissionCallback callback) {
        // With no permission listener, the callback is never invoked.
        if (instance != null && instance.checkPermissionListener != null) {
            instance.checkPermissionListener.applySdPermission(callback);
        }
    }

    public static String jsVersion() {
        return HybridEnv.jsVersion();
    }

    public static void resetHybrid() {
        CompManager.getInstance().reset();
    }

    public static void debugComponent(String compCid, String useToken) {
        CompManager.getInstance().downloadDebugComponent(compCid, useToken);
    }

    public static void setStatListener(StatService.StatListener listener) {
        StatService.getInstance().setStatListener(listener);
    }
}
