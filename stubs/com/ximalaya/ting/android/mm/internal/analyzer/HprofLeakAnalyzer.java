// Stand-in for the hprof heap-analysis engine (not rebuilt): it parses no dump and so finds no leak path.
package com.ximalaya.ting.android.mm.internal.analyzer;

import com.ximalaya.ting.android.mm.leak.LeakPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HprofLeakAnalyzer implements LeakAnalyzer {

    @Override
    public ArrayList<LeakPath> findLeaks(File hprof, List<String> referenceKeys, String referenceClassName) {
        return new ArrayList<>();
    }
}
