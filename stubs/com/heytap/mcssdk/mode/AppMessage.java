// Stand-in for the HeyTap (OPPO) push SDK (not served): an app message.
package com.heytap.mcssdk.mode;

public class AppMessage {
}
