// Stand-in for the Xiaomi MiPush SDK (not served): the vendor push manager contract.
package com.xiaomi.mipush.sdk;

public interface AbstractPushManager {
    void register();

    void unregister();
}
