// Stand-in for the HeyTap (OPPO) push SDK (not served): a command result message.
package com.heytap.mcssdk.mode;

public class CommandMessage {
}
