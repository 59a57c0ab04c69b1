/*
 * Empty type with no methods; PlayerComponents.getFeatures returns it.
 */
package com.ximalaya.ting.kid.playerservice.component;

public interface Marker {

}
