/*
 * Gathers the values read from a view and its page for an event. copyNotEmptyValue makes a new
 * instance holding only the values that are set.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Values read from a view and its page when an event is built; trace configs name them as
 * "special.&lt;field&gt;", which Event reads by reflection.
 */
public class SpecialProperty {
    public String text;
    public Map<String, String> subText;
    public String contentDescription;
    public String switchButton;
    public String position;
    public String index;
    public String heatMapIndex;
    public String vpIndex;
    public String currPage;
    public String prePage;
    public String lastPage;
    public String srcModule;
    public String pageShowNum;
    public String pageStayTime;
    public String exploreType;
    public String topLeftPosition;
    public String lowerRightPosition;
    public String dimension;
    public String direction;
    public String dragStartValue;
    public String dragStopValue;

    /**
     * A new instance holding the values of this one that are set (empty strings and maps left out).
     */
    public SpecialProperty copyNotEmptyValue() {
        SpecialProperty copy = new SpecialProperty();
        // Walks the declared fields by reflection, so a field added to this class is copied
        // without changing this method.
        for (Field field : SpecialProperty.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(this);
                // Strings are copied by reference, which is enough as they are immutable. An empty
                // string is not copied, so it becomes null in the copy.
                if (value instanceof String && !((String) value).isEmpty()) {
                    field.set(copy, value);
                } else if (value instanceof Map && !((Map<?, ?>) value).isEmpty()) {
                    // Maps get a new HashMap, so later changes to this instance's map do not reach
                    // the copy; the entries themselves are shared.
                    field.set(copy, new HashMap<>((Map<?, ?>) value));
                }
            } catch (IllegalAccessException e) {
                // public fields only
            }
        }
        return copy;
    }
}
