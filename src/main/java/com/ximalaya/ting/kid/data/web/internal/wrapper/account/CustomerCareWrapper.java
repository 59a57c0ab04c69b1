/*
 * Response wrapper whose payload carries a single customer service group id string.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;

public class CustomerCareWrapper extends BaseWrapper<CustomerCareWrapper.Data>{

    public class Data {
        public String customServiceGroupId;
    }
}
