/*
 * A column identified only by the id and name it passes to Name.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;

public class Column extends Name implements Serializable {

    public Column(long id, String name) {
        super(id, name);
    }
}
