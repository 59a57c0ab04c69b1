/*
 * Fluent builders collect a range, a start position and playback flags, then create a LoopCursor
 * or a RandomCursor through their package-private constructors.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera.playorder;

public class CursorFactory {

    public static LoopCursorBuilder loopBuilder() {
        return new LoopCursorBuilder();
    }

    public static RandomCursorBuilder randomBuilder() {
        return new RandomCursorBuilder();
    }

    /**
     * Every setting defaults to zero or false, so an untouched builder yields a one-item range
     * 0..0 at position 0. At build time, RangeCursor's constructor rejects a negative min, a max
     * below min, or a current outside the range.
     */
    public static class LoopCursorBuilder {
        private long min, max, current;
        private boolean loop, reverse, stopAtEnd;

        public LoopCursorBuilder setMin(long min) {
            this.min = min;
            return this;
        }

        public LoopCursorBuilder setMax(long max) {
            this.max = max;
            return this;
        }

        public LoopCursorBuilder setCurrent(long current) {
            this.current = current;
            return this;
        }

        public LoopCursorBuilder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public LoopCursorBuilder setReverse(boolean reverse) {
            this.reverse = reverse;
            return this;
        }

        public LoopCursorBuilder setStopAtEnd(boolean stopAtEnd) {
            this.stopAtEnd = stopAtEnd;
            return this;
        }

        public LoopCursor build() {
            return new LoopCursor(min, max, current, loop, reverse, stopAtEnd);
        }
    }

    /**
     * Holds only the range and the start position, because the random cursor takes no flags. The
     * same RangeCursor checks apply at build time.
     */
    public static class RandomCursorBuilder {
        private long min, max, current;

        public RandomCursorBuilder setMin(long min) {
            this.min = min;
            return this;
        }

        public RandomCursorBuilder setMax(long max) {
            this.max = max;
            return this;
        }

        public RandomCursorBuilder setCurrent(long current) {
            this.current = current;
            return this;
        }

        public RandomCursor build() {
            return new RandomCursor(min, max, current);
        }
    }

}
