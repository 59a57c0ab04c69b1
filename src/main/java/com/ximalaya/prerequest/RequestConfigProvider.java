/*
 * Supplies the request item configs to run for a pre-request id.
 */
package com.ximalaya.prerequest;

import java.util.List;

public interface RequestConfigProvider {
    List<RequestItemConfig> getConfigs(String preRequestId);
}
