/*
 * Value type for an age group: an id, a name and a display name. Equality and hashing use all
 * three fields together, so equal groups also hash alike.
 */
package com.ximalaya.ting.kid.domain.model.account;

import java.io.Serializable;
import java.util.Objects;

/**
 * An age group a child belongs to.
 */
public class AgeGroup implements Serializable {

    private final long id;
    private final String name;
    private final String displayName;

    /**
     * Uses the name as the display name as well, so new AgeGroup(3, n) equals new AgeGroup(3, n,
     * n).
     */
    public AgeGroup(long id, String name) {
        this(id, name, name);
    }

    public AgeGroup(long id, String name, String displayName) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AgeGroup)) return false;
        AgeGroup that = (AgeGroup) o;
        return id == that.id && Objects.equals(name, that.name)
                && Objects.equals(displayName, that.displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, displayName);
    }
}
