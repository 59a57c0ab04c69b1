/*
 * Adds an immutable display name to the numeric id inherited from Id.
 */
package com.ximalaya.ting.kid.domain.model.common;

import java.io.Serializable;

public abstract class Name extends Id implements Serializable {
    public final String name;

    public Name(long id, String name) {
        super(id);
        this.name = name;
    }
}
