/*
 * Keeps process-wide login settings in mutable static fields: an environment selector, scope
 * strings, grant type, the current app id, a token endpoint and a table that translates
 * third-party platform ids.
 */
package com.ximalaya.ting.android.loginservice;

import java.util.HashMap;
import java.util.Map;

public class LoginConfig {

    /**
     * LoginIdProvider treats 1 as one environment and any other value as the other.
     */
    public static int environment = 1;

    public static final Map<Integer, Integer> thirdPartyIdMap = new HashMap<>();

    public static String weixinScope = "snsapi_userinfo";

    public static String weiboScope = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write";

    public static String qqScope = "get_simple_userinfo,get_user_info,add_share,get_fanslist,check_page_fans,add_t,add_pic_t";

    public static String extraParams = "";

    public static String authorizationGrantType = "authorization_code";

    public static String currentAppId;

    public static String userInfoScope = "uc_basic_info";

    public static String flymeTokenUrl = "https://open-api.flyme.cn/oauth/token?";

    public static void setCurrentAppId(String currentAppId) {
        LoginConfig.currentAppId = currentAppId;
    }

    /**
     * Merges into the table, so a key already present takes the new value; a null map is ignored.
     */
    public static void putThirdPartyIds(Map<Integer, Integer> serverIdMap) {
        if (serverIdMap != null) {
            thirdPartyIdMap.putAll(serverIdMap);
        }
    }

    /**
     * Falls back to the id itself: with 4 mapped to 9, 4 returns 9 and an unmapped 5 returns 5.
     */
    public static int mapThirdPartyId(int id) {
        return thirdPartyIdMap.containsKey(id) ? thirdPartyIdMap.get(id) : id;
    }
}
