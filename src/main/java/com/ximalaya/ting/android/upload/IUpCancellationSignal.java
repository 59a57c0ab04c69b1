/*
 * Lets upload code ask whether a running upload should stop.
 */
package com.ximalaya.ting.android.upload;

import java.io.IOException;

public interface IUpCancellationSignal {

    /**
     * Subclass of IOException, so it can be thrown through code that only declares IOException.
     */
    class CancellationException extends IOException {
    }

    boolean isCancelled();
}
