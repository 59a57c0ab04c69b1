/*
 * Marker subtype of Preparable that adds no members of its own.
 */
package com.ximalaya.ting.kid.playerservice.source;

public interface PreparableSource extends Preparable {
}
