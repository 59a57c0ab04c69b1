/*
 * Maps action names to BaseJsSdkAction handlers for one provider and runs them. Each entry is an
 * Ability holding a class and possibly an instance. Entries registered by class are created on the
 * first getAction through the no-argument constructor, and that instance is cached so later
 * lookups share it. exec dispatches by name, and execAsync and execSync take the name and
 * arguments from a JsCmdArgs.
 */
package com.ximalaya.ting.android.hybridview.provider;

import com.ximalaya.ting.android.hybridview.IJsSdkContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.NoProguard;
import com.ximalaya.ting.android.hybridview.exceptions.ActionNotExistException;
import com.ximalaya.ting.android.hybridview.exceptions.JsCallArgsException;
import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 普通的provider，可使用内置BaseJsSdkProvider
 **/
public class ActionProvider implements NoProguard {
    private static final String TAG = "ActionProvider";

    public static final String CMD = "cmd";
    public static final String SERVICE = "service";
    public static final String ACTION = "action";
    public static final String JSSDK_VERSION = "version";
    public static final String VERSION = "apiVersion";
    public static final String KEY = "key";
    public static final String ARGS = "args";

    protected String providerName;

    /**
     * Keyed by action name; registering a name again replaces the earlier entry, including any
     * cached instance.
     */
    private HashMap<String, Ability<BaseJsSdkAction>> abilityHashMap = new HashMap<>();

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    /**
     * @param action the action name of {@link BaseJsSdkAction}
     */
    public void setAction(String action, BaseJsSdkAction ability) {
        // ability must be non-null, since its runtime class is read to build the entry.
        Ability<BaseJsSdkAction> ab = new Ability<>(ability.getClass(), ability);
        abilityHashMap.put(action, ab);
    }


    /**
     * @param action the action name of {@link BaseJsSdkAction}
     */
    public void addAction(String action, Class<? extends BaseJsSdkAction> ability) {
        // Stores only the class; getAction creates and caches the instance on first use.
        Ability<BaseJsSdkAction> ab = new Ability<>(ability, null);
        abilityHashMap.put(action, ab);
    }

    public void addAction(String name, BaseJsSdkAction action) {
        setAction(name, action);
    }

    public void addAction(String name, BaseJsSdkAction action, String clssName) {
        addAction(name, action);
    }

    /**
     * Returns null for an unregistered name. It also returns null when instantiation fails, after
     * printing the stack trace, and exec then reports that case as a missing action.
     */
    public BaseJsSdkAction getAction(String action) {
        BaseJsSdkAction baseJsSdkAction = null;
        try {
            Ability<BaseJsSdkAction> ability = abilityHashMap.get(action);
            if (ability != null && ability.abilityCls != null) {
                if (ability.abilityImpl != null) {
                    baseJsSdkAction = ability.abilityImpl;
                } else {
                    baseJsSdkAction = ability.abilityCls.newInstance();
                    ability.abilityImpl = baseJsSdkAction;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseJsSdkAction;
    }



    public void exec(IJsSdkContainer container, String action, JSONObject data, String url,
                     BaseJsSdkAction.AsyncCallback callback) throws Throwable {

        // Unknown names throw ActionNotExistException with this provider's name rather than
        // returning a failure response.
        BaseJsSdkAction ability = getAction(action);
        if (ability != null) {
            ability.doAction(container, data, callback, url);
        } else {

            throw new ActionNotExistException(providerName, action);
        }

    }

    public void execAsync(IJsSdkContainer iJsSdkContainer, JsCmdArgs jsCmdArgs, String url, BaseJsSdkAction.AsyncCallback callback) throws Throwable {

        // Commands from the synchronous parse path reach exec with null actionArgs, which doAction
        // receives as is.
        if (jsCmdArgs == null) {
            throw new JsCallArgsException(new NullPointerException("jsCmdArgs is null"));
        }

        exec(iJsSdkContainer, jsCmdArgs.action, jsCmdArgs.actionArgs, url, callback);
    }

    /**
     * 执行同步api
     */
    @Deprecated
    public NativeResponse execSync(IJsSdkContainer iJsSdkContainer, JsCmdArgs jsCmdArgs, String url) {
        // Returns NativeResponse.fail() both when the command is null and when its action is not
        // registered.
        if (jsCmdArgs != null) {
            BaseJsSdkAction action = getAction(jsCmdArgs.action);
            if (action != null) {
                return action.doActionSync(iJsSdkContainer, jsCmdArgs, url);
            }
        }
        return NativeResponse.fail();
    }

}
