/*
 * Response wrapper for a list of subscription records with a last-page flag.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.web.internal.wrapper.account.SubscriptionWrapper;

import java.util.List;

public class SubscriptionsWrapper extends BaseWrapper<SubscriptionsWrapper.Data> {
    public static class Data {
        /**
         * Defaults to true, so an unset flag means no further page.
         */
        public boolean last = true;
        public List<SubscriptionWrapper> content;
    }
}
