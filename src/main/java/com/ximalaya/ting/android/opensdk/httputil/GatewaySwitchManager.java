/*
 * Reads server-controlled switches from response headers and applies them to static state that
 * other networking code consults. parseProtocolSwitch can turn off the app-wide protocol switch
 * and the ticket feature, each only once. It also records a per-host protocol mode of 0, 1 or 2.
 * parseIDCSwitch forwards an IDC gateway header to IdcManager and records whether that header was
 * seen. getIfProtocolSwitchForHost reports true only for hosts whose last recorded mode is 1.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.xmutil.Logger2;
import com.ximalaya.ting.android.xmutil.ProcessUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;

class GatewaySwitchManager {
    private static final String X_IDC_GW = "x-idc-gw";
    private static final String PROTOCOL_SWITCH_FOR_HOST = "x-a1-protocol-switch";
    private static final String PROTOCOL_SWITCH_FOR_CONN_RETRY = "x-a1-conn-retry-switch";
    private static final String PROTOCOL_SWITCH_FOR_USE_TICKET = "x-a1-use-ticket-switch";

    private static final String PROTOCOL_SWITCH_FOR_ALL_HOST = "x-a1-protocol-switch-all";
    private static final String ON = "on";
    private static final String OFF = "off";
    private final static String TAG = "GatewaySwitchManager";

    /**
     * Maps each host to the last mode received for it, 0, 1 or 2. A host with no entry counts as
     * off.
     */
    static private Map<String, Integer> sIfProtocolSwitchForHost = new ConcurrentHashMap<>();

  static void parseProtocolSwitch(String host, Headers headers) {
        if (TextUtils.isEmpty(host) || headers == null || headers.size() == 0) {
            return;
        }
        //全应用关闭协议开关
        String protocolForAll = headers.get(PROTOCOL_SWITCH_FOR_ALL_HOST);
        // Only the exact value "off" acts. The flag only goes from true to false here, so later
        // headers cannot turn it back on.
        if (sIfProtocolSwitchForAll && !TextUtils.isEmpty(protocolForAll) && protocolForAll.equals(OFF)) {
            sIfProtocolSwitchForAll = false;
            ProtocolManager.getInstanse().setProtocolSwitch(sIfProtocolSwitchForAll);
        }

      //useticket
      String useticket = headers.get(PROTOCOL_SWITCH_FOR_USE_TICKET);
      // This fires at most once per process, because USE_TICKET is cleared. It also stops
      // DnsAspect from pinning IPs.
      if (!TextUtils.isEmpty(useticket) && GatewaySwitchManager.USE_TICKET && useticket.equals("0")) {
          sIfProtocolSwitchForHost.put(host, 0);
          SSLExtensionSocketFactory.closePersistentCache();
        GatewaySwitchManager.USE_TICKET = false;
        Logger2.info(TAG, "close x-a1-use-ticket-switch ");

      }


        // Parsed after the ticket switch, so a protocol header in the same response overwrites the
        // 0 just stored for this host.
        String protocolstr = headers.get(PROTOCOL_SWITCH_FOR_HOST);
        if (!TextUtils.isEmpty(protocolstr)) {
            // Values other than "0", "1" and "2" are ignored and leave the host's previous mode in
            // place.
            if (protocolstr.equals("0")) {
                sIfProtocolSwitchForHost.put(host, 0);
            } else if (protocolstr.equals("1")) {
                sIfProtocolSwitchForHost.put(host, 1);
            }else if (protocolstr.equals("2")) {
                sIfProtocolSwitchForHost.put(host, 2);
            }
        }


    }

    static boolean USE_TICKET =true;
    private static boolean sIfProtocolSwitchForAll = true;


    static void parseIDCSwitch(String host, Headers headers) {
      if (TextUtils.isEmpty(host) || headers == null || headers.size() == 0) {
        return;
      }
      String idcStr = headers.get(X_IDC_GW);
      if (!TextUtils.isEmpty(idcStr)) {
        // A value of "0" skips the switch, but the header still counts as received for the
        // timestamp below.
        if (!idcStr.equals("0")) {
          Log.i(TAG, "host = "+host+" idcStr = "+ idcStr);
          IdcManager.idcSwitch(idcStr);
        }
        IdcManager.getIdcStringTime();
      } else {
        // When the header is missing, the absence is recorded only from the main process.
        if (BaseCall.mContext != null && ProcessUtils.isMainProcess(BaseCall.mContext)) {
          IdcManager.noIdcStringTime();
        }
      }
    }

    static boolean getIfProtocolSwitchForHost(String host) {
      if (TextUtils.isEmpty(host)) {
        return false;
      }
        Integer ifProtocolSwitchForH  = sIfProtocolSwitchForHost.get(host);
        // Modes 0 and 2, and unknown hosts, all return false.
        return ifProtocolSwitchForH != null && ifProtocolSwitchForH == 1;
    }
}
