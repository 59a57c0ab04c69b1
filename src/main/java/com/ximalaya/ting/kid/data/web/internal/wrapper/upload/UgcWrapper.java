/*
 * Envelope for a content upload result; the inherited data holds an upload id and a record id.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;

public class UgcWrapper extends BaseWrapper<UgcWrapper.Data> {
    public class Data {
        public long uploadId;
        public long recordId;
    }
}
