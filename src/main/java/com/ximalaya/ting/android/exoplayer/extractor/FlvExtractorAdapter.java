/*
 * Wraps one existing FlvStreamExtractor as a factory. Every createExtractors call returns a new
 * array holding that same instance, so all users share its parsing state.
 */
package com.ximalaya.ting.android.exoplayer.extractor;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

/**
 * Hands a progressive source the one FLV stream extractor it was made with.
 */
public class FlvExtractorAdapter implements ExtractorsFactory {
    private final FlvStreamExtractor extractor;

    public FlvExtractorAdapter(FlvStreamExtractor extractor) {
        this.extractor = extractor;
    }

    @Override
    public Extractor[] createExtractors() {
        return new Extractor[]{extractor};
    }
}
