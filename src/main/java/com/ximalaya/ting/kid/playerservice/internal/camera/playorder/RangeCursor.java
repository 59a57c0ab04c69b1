/*
 * Base cursor that validates min, max and the start position once. It then guards every move with
 * the matching can-check and stores whatever the subclass step returns as the new current value.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera.playorder;

public abstract class RangeCursor implements Cursor2 {

    protected final long min, max;

    protected long current;

    /**
     * Requires 0 <= min <= max and min <= current <= max; for example, (2, 5, 6) fails on the
     * third check.
     */
    public RangeCursor(long min, long max, long current) {
        if (min < 0) {
            throw new IllegalArgumentException(String.format("argument min can not less than 0 (%d, %d, %d)!", min, max, current));
        }
        if (max < min) {
            throw new IllegalArgumentException(String.format("argument max can not less than min (%d, %d, %d)!", min, max, current));
        }
        if (current < min || current > max) {
            throw new IllegalArgumentException(String.format("argument cur can not less than min or great than max (%d, %d, %d)!", min, max, current));
        }

        this.min = min;
        this.max = max;
        this.current = current;
    }

    @Override
    public long getCurrent() {
        return current;
    }

    @Override
    public final long moveBackward() throws IndexOutOfBoundsException {
        if (!canMoveBackward()) {
            throw new IndexOutOfBoundsException("can not move backward!");
        }
        // The step methods read current before this assignment, so they compute the new position
        // from the old one.
        current = stepBackward();
        return current;
    }

    @Override
    public final long moveForward() throws IndexOutOfBoundsException {
        if (!canMoveForward()) {
            throw new IndexOutOfBoundsException("can not move forward!");
        }
        current = stepForward();
        return current;
    }

    @Override
    public final long moveNext() throws IndexOutOfBoundsException {
        if (!canMoveNext()) {
            throw new IndexOutOfBoundsException("can not move next!");
        }
        current = stepNext();
        return current;
    }

    protected abstract long stepBackward();

    protected abstract long stepForward();

    protected abstract long stepNext();
}
