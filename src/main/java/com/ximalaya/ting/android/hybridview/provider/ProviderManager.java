/*
 * Registry from service name to ActionProvider, shared through a lazily created singleton.
 * Providers registered by class are created with the no-argument constructor on first lookup and
 * given their key as name. They are then stored back through setProvider, so the proxy policy
 * installed by init() can wrap them. Instances registered directly are wrapped at registration
 * time.
 */
package com.ximalaya.ting.android.hybridview.provider;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.NoProguard;
import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;

import java.util.HashMap;
import java.util.Map;

public class ProviderManager implements NoProguard {
    private Map<String, Ability<ActionProvider>> providerAbilityMap;

    private ProviderProxyPolicy proxyPolicy;

    private ProviderManager() {
        providerAbilityMap = new HashMap<>();
    }

    /**
     * Holder class: the JVM initialises it on first instance() call, creating the singleton once.
     */
    private static class Instance {
        static ProviderManager instance = new ProviderManager();
    }

    public static ProviderManager instance() {
        return Instance.instance;
    }

    public ActionProvider getProvider(String name) {
        ActionProvider provider = null;
        try {
            Ability<ActionProvider> ability = providerAbilityMap.get(name);
            if (ability != null && ability.abilityCls != null) {
                if(ability.abilityImpl != null) {
                    provider = ability.abilityImpl;
                } else {
                    // Instantiation or access failures are caught below, printed, and turn into a
                    // null result.
                    provider = ability.abilityCls.newInstance();
                    provider.setProviderName(name);
                    setProvider(name, provider);
                    // Reread because setProvider may have stored a proxy instead; the entry
                    // already exists, so setProvider updated this same Ability.
                    provider = ability.abilityImpl;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provider;
    }

    public ActionProvider getProvider(JsCmdArgs jsCmdArgs) {
        ActionProvider provider = null;
        if (jsCmdArgs != null && !TextUtils.isEmpty(jsCmdArgs.service)) {
            provider = getProvider(jsCmdArgs.service);
        }
        return provider;
    }

    /**
     * Null arguments are silently ignored, and the service name is used as given, with no prefix
     * added.
     */
    public void setAction(String service, String action, BaseJsSdkAction ability) {
        if (service != null && action != null && ability != null) {
            ActionProvider provider = getProvider(service);
            if (provider == null) {
                provider = new ActionProvider();
                setProvider(service, provider);
            }
            provider.setAction(action, ability);
        }
    }

    public void setProvider(String name, Class<? extends ActionProvider> provider) {
        // Replaces any existing entry, dropping an instance already created for that name.
        providerAbilityMap.put(name, new Ability<>(provider, null));
    }

    public void setProvider(String name, ActionProvider provider) {
        if(provider != null) {
            if (proxyPolicy != null) {
                ActionProviderProxy proxy = proxyPolicy.proxy(name, provider);
                if(proxy != null) {
                    provider = proxy;
                }
            }
            // An existing entry keeps its registered class and only gets the new instance; a new
            // entry records the runtime class, which is the proxy's when one was returned.
            if(providerAbilityMap.get(name) != null) {
                providerAbilityMap.get(name).abilityImpl = provider;
            } else {
                providerAbilityMap.put(name, new Ability<>(provider.getClass(), provider));
            }
        }
    }

    public void setProvider(Map<String, ActionProvider> providerMap) {
        if (providerMap != null) {
            for (String key : providerMap.keySet()) {
                if (key != null && providerMap.get(key) != null) {
                    setProvider(key, providerMap.get(key));
                }
            }
        }
    }

    /**
     * The policy affects only later setProvider calls, including lazy creation; providers stored
     * before this call stay unwrapped.
     */
    public static void init(ProviderProxyPolicy providerProxyPolicy) {
        instance().proxyPolicy = providerProxyPolicy;
    }
}
