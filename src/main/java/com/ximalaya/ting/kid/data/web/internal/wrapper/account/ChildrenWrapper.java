/*
 * Response wrapper whose payload pairs a parent record with the list of child records;
 * ParentWrapper and Privileges are plain holders nested in it.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;

import java.util.List;

public class ChildrenWrapper extends BaseWrapper<ChildrenWrapper.Data>{
    public static class Data {
        public ParentWrapper parent;
        public List<ChildWrapper> children;

    }

    /**
     * Parent account data; several yes/no values such as isOldUser are carried as ints rather than
     * booleans.
     */
    public static class ParentWrapper {
        public long uid;
        public int vipRank;
        public int vipType;
        public long profile;
        public String expiryTime;
        public int hasFirstMonthDiscount;
        public int isOldUser;
        public int isSignCashBackUser;
        public int isAlbumSignCashBackUser;
        public int isUniComVip;
        public Privileges privileges;
    }

    public static class Privileges {
        public int hasScan;
        public boolean openAccount;
    }
}
