/*
 * Declared by CompRepo.saveComp; the no-argument constructor covers failures that have no
 * underlying exception.
 */
package com.ximalaya.ting.android.hybridview.compmanager.repository;

/**
 * A component could not be saved.
 */
public class CompPersistenceException extends Exception {
    public CompPersistenceException() {
    }

    public CompPersistenceException(Throwable cause) {
        super(cause);
    }
}
