/*
 * Response wrapper whose payload stays an untyped Object and has no conversion.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.pep;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;

public class PepOrderBooksWrapper extends BaseWrapper<Object> {
}
