/*
 * Response envelope whose data holds the content list of frequently played entries.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.List;

@SuppressWarnings("unused")
public class FrequentlyPlayingsWrapper extends BaseWrapper <FrequentlyPlayingsWrapper.Data>{

    public class Data{
        public List<FrequentlyPlayingWrapper> content;
    }
}
