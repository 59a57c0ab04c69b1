/*
 * An interface with no members, so implementing it adds only the type.
 */
package com.ximalaya.marker;

public interface Marker {
}
