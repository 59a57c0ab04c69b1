/*
 * Response envelope with untyped Object data and no conversion of its own.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

@SuppressWarnings("unused")
public class CourseUnitDetailWrapper extends BaseWrapper<Object> {
}
