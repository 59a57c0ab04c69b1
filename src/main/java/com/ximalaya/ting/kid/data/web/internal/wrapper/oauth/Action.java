/*
 * Holds a domain, a code and a source number in final public fields that are set once in the
 * constructor.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.oauth;

import java.io.Serializable;

public class Action implements Serializable {

    /**
     * This is a reassignable class-wide value; the constructor never reads it, so each instance
     * gets its source only from its argument.
     */
    public static int SOURCE = 2;
    public final String domain;
    public final String code;
    public final int source;

    public Action(String domain, String code, int source) {
        this.domain = domain;
        this.code = code;
        this.source = source;
    }
}
