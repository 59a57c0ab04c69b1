/*
 * Lets records of different kinds be keyed by their resource id.
 */
package com.ximalaya.ting.kid.domain.model.record;

import com.ximalaya.ting.kid.domain.model.ResId;

/**
 * A record kept per resource.
 */
public interface RecordWithResId {
    ResId getResId();
}
