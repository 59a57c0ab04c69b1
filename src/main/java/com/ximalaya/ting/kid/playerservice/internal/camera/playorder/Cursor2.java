/*
 * Cursor over long positions that can step forward, backward or to the next item, and can copy
 * itself with its state.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera.playorder;

public interface Cursor2 {

    boolean canMoveForward();

    boolean canMoveBackward();

    boolean canMoveNext();

    long getCurrent();

    long moveBackward() throws IndexOutOfBoundsException;

    long moveForward() throws IndexOutOfBoundsException;

    long moveNext() throws IndexOutOfBoundsException;

    Cursor2 copy();
}
