/*
 * Response envelope with Boolean data plus an extra integer step.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

@SuppressWarnings("unused")
public class BooleanWrapper extends BaseWrapper<Boolean> {

    public int step;
}
