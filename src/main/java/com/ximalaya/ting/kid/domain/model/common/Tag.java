/*
 * Concrete id-and-name pair with nothing beyond Name's fields.
 */
package com.ximalaya.ting.kid.domain.model.common;

import java.io.Serializable;

public class Tag extends Name implements Serializable {

    public Tag(long id, String name) {
        super(id, name);
    }

}
