/*
 * Carries a first-run setup response. It holds two flags for whether the VIP and interest steps
 * were already shown, plus an optional nested block of VIP account details. It is a plain bean:
 * its getters and setters only copy values, and the fields keep snake_case names so a mapper that
 * works on fields, such as Gson's default, uses keys in that form.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.oauth;

public class BeginnerInitBean {

    /**
     * Both flags default to false when the key is absent.
     */
    private boolean vip_showed;
    private boolean interest_showed;
    /**
     * Stays null when the response has no such block, so callers must check it before reading it.
     */
    private VipInfoBean vip_info;

    public boolean isVip_showed() {
        return vip_showed;
    }

    public void setVip_showed(boolean vip_showed) {
        this.vip_showed = vip_showed;
    }

    public boolean isInterest_showed() {
        return interest_showed;
    }

    public void setInterest_showed(boolean interest_showed) {
        this.interest_showed = interest_showed;
    }

    public VipInfoBean getVip_info() {
        return vip_info;
    }

    public void setVip_info(VipInfoBean vip_info) {
        this.vip_info = vip_info;
    }

    /**
     * Nested holder for the account's avatar, name, message text, two integer status codes and an
     * expiry value. Its ints and long default to 0 when absent.
     */
    public static class VipInfoBean {

        private String avatar_url;
        private String name;
        private String vip_msg;
        private int user_vip_status;
        private int speaker_vip_status;
        /**
         * Held as a long, so values beyond the int range are kept without overflow.
         */
        private long vip_expire_time;

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVip_msg() {
            return vip_msg;
        }

        public void setVip_msg(String vip_msg) {
            this.vip_msg = vip_msg;
        }

        public int getUser_vip_status() {
            return user_vip_status;
        }

        public void setUser_vip_status(int user_vip_status) {
            this.user_vip_status = user_vip_status;
        }

        public int getSpeaker_vip_status() {
            return speaker_vip_status;
        }

        public void setSpeaker_vip_status(int speaker_vip_status) {
            this.speaker_vip_status = speaker_vip_status;
        }

        public long getVip_expire_time() {
            return vip_expire_time;
        }

        public void setVip_expire_time(long vip_expire_time) {
            this.vip_expire_time = vip_expire_time;
        }
    }
}
