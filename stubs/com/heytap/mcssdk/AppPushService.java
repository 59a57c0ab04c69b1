// Stand-in for the HeyTap (OPPO) push SDK (not served): the app-level push service.
package com.heytap.mcssdk;

public class AppPushService extends PushService {
}
