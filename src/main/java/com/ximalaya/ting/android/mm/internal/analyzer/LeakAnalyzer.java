/*
 * Implementations take the dump file, the keys and the reference class name together, and may
 * throw any exception, which callers must handle.
 */
package com.ximalaya.ting.android.mm.internal.analyzer;

import com.ximalaya.ting.android.mm.leak.LeakPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds, in a heap dump, the reference paths that keep the watched objects (those whose
 * reference keys are given, held by references of the given class) from being collected.
 */
public interface LeakAnalyzer {

    ArrayList<LeakPath> findLeaks(File hprof, List<String> referenceKeys, String referenceClassName) throws Exception;
}
