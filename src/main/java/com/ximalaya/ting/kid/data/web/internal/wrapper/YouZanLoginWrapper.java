/*
 * Response wrapper for a login whose payload converts into the account's user-info object, copying
 * an open id and a cookie key and value.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.account.Account;

public class YouZanLoginWrapper extends BaseWrapper<YouZanLoginWrapper.Data> {

    public static class Data implements Convertible<Account.YouZanUserInfo>{
        /**
         * These fields are private with no setters, so only deserialization fills them and only
         * convert reads them.
         */
        private String thirdPartyOpenId;
        private String cookieKey;
        private String cookieValue;

        @Override
        public Account.YouZanUserInfo convert() {
            // A new object is built on each call; the three values are copied as they are, nulls
            // included.
            Account.YouZanUserInfo youZanUserInfo = new Account.YouZanUserInfo();
            youZanUserInfo.cookieKey = cookieKey;
            youZanUserInfo.cookieValue = cookieValue;
            youZanUserInfo.thirdPartyOpenId = thirdPartyOpenId;
            return youZanUserInfo;
        }
    }
}
