/*
 * Builds the groupNames parameter from a list: each name is trimmed, null and blank entries are
 * dropped, and the rest are joined with commas in list order. A null or empty list gives "".
 */
package com.ximalaya.ting.android.configurecenter;

import java.util.List;

/**
 * The groupNames request parameter.
 */
class GroupNames {

    /**
     * Comma-separated names, empty for none.
     */
    static String join(List<String> groups) {
        StringBuilder sb = new StringBuilder();
        if (groups != null) {
            for (String group : groups) {
                if (group == null || group.trim().isEmpty()) {
                    continue;
                }
                // A comma goes in only after something was written, so skipped entries leave no
                // leading or doubled commas: [null, " a ", "", "b"] gives "a,b".
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(group.trim());
            }
        }
        return sb.toString();
    }
}
