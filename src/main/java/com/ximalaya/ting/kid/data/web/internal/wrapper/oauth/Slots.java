/*
 * Groups request-parameter objects for the oauth calls, one nested class per function. Each class
 * is set up through its constructors and, for some, setters. None has getters, so outside code can
 * read the private fields only by reflection, for example when a JSON serializer turns them into a
 * request body. Fields left unset keep Java defaults: null for strings and 0 for numbers.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.oauth;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>按功能划分各个oauth接口各模块的params
 */
public class Slots {

    /**
     * An empty base class; only MobileDeviceId extends it.
     */
    public static class SlotsCommonParams {
    }

    /**
     * Its four constructors fill more fields in turn; any field not passed stays null, or 0 for
     * authorized.
     */
    public static class LoginAuthorization {
        private String k;
        private int authorized;//授权状态
        private String nickname;
        private String auth_code;
        private String appIp;

        public LoginAuthorization(String k) {
            this.k = k;
        }

        public LoginAuthorization(String k, int authorized) {
            this.k = k;
            this.authorized = authorized;
        }

        public LoginAuthorization(String k, int authorized, String nickname, String auth_code) {
            this.k = k;
            this.authorized = authorized;
            this.nickname = nickname;
            this.auth_code = auth_code;
        }

        public LoginAuthorization(String k, int authorized, String nickname, String auth_code, String appIp) {
            this.k = k;
            this.authorized = authorized;
            this.nickname = nickname;
            this.auth_code = auth_code;
            this.appIp = appIp;
        }
    }

    public static class ConnectedStatus {
        private String wifi_key;

        public ConnectedStatus(String wifi_key) {
            this.wifi_key = wifi_key;
        }
    }

    /**
     * The two-argument constructor leaves both serial numbers null. Gson leaves null fields out by
     * default, so those keys would then be omitted.
     */
    public static class BeginnerInit {
        private float lat;
        private float lng;
        private String snLeft;
        private String snRight;


        public BeginnerInit(float lat, float lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public BeginnerInit(float lat, float lng, String snLeft, String snRight) {
            this.lat = lat;
            this.lng = lng;
            this.snLeft = snLeft;
            this.snRight = snRight;
        }
    }

    public static class BeginnerClickFeedback {
        private int click_btn;
        //左耳sn
        private String snLeft = "";

        public BeginnerClickFeedback(int click_btn) {
            this.click_btn = click_btn;
        }

        public BeginnerClickFeedback(int click_btn, String snLeft) {
            this.click_btn = click_btn;
            this.snLeft = snLeft;
        }
    }

    /**
     * The no-argument constructor leaves both ids null.
     */
    public static class MobileDeviceId extends SlotsCommonParams {
        private String mobile_device_id;
        private String mobile_id;

        public MobileDeviceId() {
        }

        /**
         * Parameter order is mobile_id then mobile_device_id, which is the reverse of the field
         * order.
         */
        public MobileDeviceId(String mobile_id, String mobile_device_id) {
            this.mobile_id = mobile_id;
            this.mobile_device_id = mobile_device_id;
        }

        /**
         * Sets only the device id; mobile_id stays null.
         */
        public MobileDeviceId(String mobile_device_id) {
            this.mobile_device_id = mobile_device_id;
        }
    }

    public static class TWSGetKey {
        //产品ID
        private String productId;

        public TWSGetKey(String productId) {
            this.productId = productId;
        }
    }

    public static class TWSRegisteredState {
        //左耳SN
        private String snLeft;
        //右耳SN
        private String snRight;

        public TWSRegisteredState(String snLeft, String snRight) {
            this.snLeft = snLeft;
            this.snRight = snRight;
        }
    }

    /**
     * The constructor takes only the two serial numbers; the name, network, address and firmware
     * fields are optional and stay null unless their setters are called.
     */
    public static class TWSRegister {
        //左耳SN
        private String snLeft;
        //右耳SN
        private String snRight;
        //tws名称
        private String name;
        //tws所连接wifi的ssid
        private String ssid;
        //tws左耳的mac地址
        private String mac;
        //tws左耳固件版本
        private String leftVersion;
        //tws右耳固件版本
        private String rightVersion;

        public TWSRegister(String snLeft, String snRight) {
            this.snLeft = snLeft;
            this.snRight = snRight;
        }

        public void setSnLeft(String snLeft) {
            this.snLeft = snLeft;
        }

        public void setSnRight(String snRight) {
            this.snRight = snRight;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setLeftVersion(String leftVersion) {
            this.leftVersion = leftVersion;
        }

        public void setRightVersion(String rightVersion) {
            this.rightVersion = rightVersion;
        }
    }

    public static class TwsId {
        private String id;

        public TwsId(String id) {
            this.id = id;
        }
    }

    /**
     * Only the id is required. Each setter fills one optional field, and fields never set stay
     * null.
     */
    public static class TWSUpdateInfo {
        //tws对应的tws_id
        private String id;
        //场景模式
        private String sceneMode;
        //听音模式
        private String listenMode;
        //tws左耳固件版本
        private String leftVersion;
        //tws右耳固件版本
        private String rightVersion;
        //场景连接状态
        private String sceneStatus;

        public TWSUpdateInfo(String id) {
            this.id = id;
        }

        public void setSceneMode(String sceneMode) {
            this.sceneMode = sceneMode;
        }

        public void setListenMode(String listenMode) {
            this.listenMode = listenMode;
        }

        public void setLeftVersion(String leftVersion) {
            this.leftVersion = leftVersion;
        }

        public void setRightVersion(String rightVersion) {
            this.rightVersion = rightVersion;
        }

        public void setSceneStatus(String sceneStatus) {
            this.sceneStatus = sceneStatus;
        }
    }

    /**
     * Keeps a private copy of the list's elements in their given order. Later changes to the
     * caller's list do not affect it, and a null argument makes addAll throw a
     * NullPointerException.
     */
    public static class TWSBatteryBatch {
        private List<SnCapacity> list = new ArrayList<>();

        public TWSBatteryBatch(List<SnCapacity> list) {
            this.list.addAll(list);
        }

        /**
         * The capacity is sent as text, while the status is a number.
         */
        public static class SnCapacity {
            private String sn;
            private String capacity;
            private int status;

            public SnCapacity(String sn, String capacity, int status) {
                this.sn = sn;
                this.capacity = capacity;
                this.status = status;
            }
        }
    }

    public static class TWSListenMode {
        private String mode;

        public TWSListenMode(String mode) {
            this.mode = mode;
        }
    }

    /**
     * Unlike TWSListenMode, which carries only a mode, this also carries the target id.
     */
    public static class TwsSceneMode {
        private String id;
        private String mode;

        public TwsSceneMode(String id, String mode) {
            this.id = id;
            this.mode = mode;
        }
    }

}
