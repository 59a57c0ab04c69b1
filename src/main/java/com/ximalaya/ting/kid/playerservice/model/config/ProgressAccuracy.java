/*
 * Two progress granularities with int codes 1 and 2, and of() maps 2 to MILLISECOND and every
 * other code, such as 0, to SECOND.
 */
package com.ximalaya.ting.kid.playerservice.model.config;

public enum ProgressAccuracy {

    SECOND(1),
    MILLISECOND(2);

    private int value;

    ProgressAccuracy(int value) {
        this.value = value;
    }

    public static ProgressAccuracy of(int value) {
        switch (value) {
            case 2:
                return MILLISECOND;
            case 1:
            default:
                return SECOND;
        }
    }

    public int value() {
        return value;
    }
}
