package com.lanbetor.music;

import java.util.Random;

final class RandomPicker
{
    private Random random;
    private int lastIndex;

    private RandomPicker() {
        this.random = new Random();
    }

    RandomPicker(byte marker) {
        this();
    }

    // Never returns the same index twice in a row unless the range has a single value
    public final int nextDifferentIndex(int range) {
        // range must be positive, or nextInt throws. lastIndex starts at 0, so the first pick
        // avoids 0 when range > 1.
        int nextIndex;
        do {
            nextIndex = this.random.nextInt(range);
        } while (nextIndex == this.lastIndex && range > 1);
        this.lastIndex = nextIndex;
        return nextIndex;
    }
}
