/*
 * One lookup per log, keyed by its type and subtype, returning name-value pairs.
 */
package com.ximalaya.ting.android.xmlog.manager;

import java.util.Map;

/**
 * Extra head fields the host adds to each log of the given type and subtype.
 */
public interface IExpendInquiry {
    Map<String, Object> logHeadExpend(String type, String subType);
}
