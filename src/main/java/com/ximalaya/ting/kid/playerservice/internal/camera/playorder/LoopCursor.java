/*
 * Sequential cursor over min..max that can wrap around, can swap its directions when reversed, and
 * holds its place on next when stopAtEnd is set.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera.playorder;

public class LoopCursor extends RangeCursor {

    private boolean loop, reverse, stopAtEnd;

    LoopCursor(long min, long max, long current, boolean loop, boolean reverse, boolean stopAtEnd) {
        super(min, max, current);

        this.loop = loop;
        this.reverse = reverse;
        this.stopAtEnd = stopAtEnd;
    }

    @Override
    protected long stepBackward() {
        return stepBy(!reverse);
    }

    @Override
    protected long stepForward() {
        return stepBy(reverse);
    }

    @Override
    protected long stepNext() {
        return stopAtEnd ? current : stepForward();
    }

    /**
     * With loop, forward from max wraps to min and backward from min wraps to max; for min 0, max
     * 4 and current 4, a forward step gives 0. Without loop, canStep is what keeps the result in
     * range.
     */
    private long stepBy(boolean back) {
        if (loop) {
            return back ? current == min ? max : current - 1 : current == max ? min : current + 1;
        } else {
            return back ? current - 1 : current + 1;
        }
    }

    @Override
    public boolean canMoveForward() {
        return canStep(reverse);
    }

    @Override
    public boolean canMoveBackward() {
        return canStep(!reverse);
    }

    @Override
    public boolean canMoveNext() {
        // With stopAtEnd, next is always allowed because stepNext returns current unchanged.
        return stopAtEnd ? true : canMoveForward();
    }

    private boolean canStep(boolean backward) {
        if (loop) {
            return true;
        } else {
            return backward ? current > min : current < max;
        }
    }

    @Override
    public Cursor2 copy() {
        return new LoopCursor(min, max, current, loop, reverse, stopAtEnd);
    }

}
