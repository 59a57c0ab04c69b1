/*
 * Response wrapper with an untyped Object payload and no added members.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

public class RecordUgcInfoWrapper extends BaseWrapper<Object> {

}
