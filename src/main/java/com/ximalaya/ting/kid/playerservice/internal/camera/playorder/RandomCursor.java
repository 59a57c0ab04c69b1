/*
 * Random cursor that keeps up to 25 visited positions, so backward and forward steps replay them
 * before drawing a new random position. When the range has more than one value, the new position
 * is never equal to the current one.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera.playorder;

import java.util.Random;

public class RandomCursor extends RangeCursor {

    private long seed = System.currentTimeMillis();

    private FixedLengthQueue<Long> history;

    private int index;

    RandomCursor(long min, long max, long current) {
        super(min, max, current);
        history = new FixedLengthQueue<>(25);
        index = 0;
        history.pushFront(current);
    }

    @Override
    protected long stepBackward() {
        // if there is history record, roll back to previous location
        if (index > 0) {
            Long value = history.get(--index);
            return value;
        }

        // else, rand a value but current and push to be first element
        long n = pickRandom();
        history.pushFront(n); // no need to check whether be-evicted
        return n;
    }

    @Override
    protected long stepForward() {
        // When index already points at the last entry and the queue is full, pushBack evicts the
        // oldest entry and shifts the rest down. The index therefore stays put and still points at
        // the new last entry.
        if (index < history.size() - 1) {
            return history.get(++index);
        }

        long n = pickRandom();
        if (history.pushBack(n) == null) {
            index++;
        }

        return n;
    }

    @Override
    protected long stepNext() {
        return stepForward();
    }

    @Override
    public boolean canMoveForward() {
        return true;
    }

    @Override
    public boolean canMoveBackward() {
        return true;
    }

    @Override
    public boolean canMoveNext() {
        return canMoveForward();
    }

    @Override
    public Cursor2 copy() {
        RandomCursor cursor = new RandomCursor(min, max, current);

        cursor.seed = seed;

        cursor.index = index;
        cursor.history = new FixedLengthQueue<>(history);

        return cursor;
    }

    private long pickRandom() {
        if (max == min) {
            return min;
        }

        long n;

        do {
            n = min + Math.abs(seededRandom().nextLong()) % (max - min + 1);
        } while (n == current);

        return n;
    }

    /**
     * Each call rebuilds Random from seed and replaces seed with that generator's first value. A
     * copy that takes the same seed therefore draws the same positions.
     */
    private Random seededRandom() {
        Random random = new Random(seed);
        seed = random.nextLong();

        return random;
    }

}
