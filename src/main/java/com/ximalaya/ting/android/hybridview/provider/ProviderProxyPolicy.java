/*
 * Receives the provider's name along with the provider, so one policy can wrap providers
 * selectively by name.
 */
package com.ximalaya.ting.android.hybridview.provider;

/**
 * Decides whether a provider is wrapped when it is registered; null leaves it as it is.
 */
public interface ProviderProxyPolicy {
    ActionProviderProxy proxy(String providerName, ActionProvider innerProvider);
}
