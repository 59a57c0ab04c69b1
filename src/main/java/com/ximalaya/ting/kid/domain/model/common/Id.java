/*
 * Immutable base class holding a numeric id that subclasses inherit.
 */
package com.ximalaya.ting.kid.domain.model.common;

import java.io.Serializable;

public abstract class Id implements Serializable {
    public final long id;

    public Id(long id) {
        this.id = id;
    }
}
