/*
 * Response envelope whose data holds a list of BgmWrapper entries.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.List;

@SuppressWarnings("unused")
public class BgmListWrapper extends BaseWrapper<BgmListWrapper.Data> {

    public static class Data {

        public List<BgmWrapper> bgmList;

    }
}
