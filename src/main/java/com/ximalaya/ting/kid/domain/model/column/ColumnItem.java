package com.ximalaya.ting.kid.domain.model.column;

import java.io.Serializable;

/**
 * 栏目内容项。比如专辑
 */
public interface ColumnItem extends Serializable {
}
