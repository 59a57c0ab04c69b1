/*
 * Passes every Extractor call unchanged to one wrapped FlvExtractor, so sniffing, reading and
 * seeking follow ExoPlayer's own FLV parsing. The constructor takes its arguments but keeps
 * neither.
 */
package com.ximalaya.ting.android.exoplayer.extractor;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.flv.FlvExtractor;
import com.ximalaya.ting.android.exoplayer.SpeedUpConsumer;
import com.ximalaya.ting.android.exoplayer.datasource.DataSourceConfig;

import java.io.IOException;

/**
 * Reads a live FLV stream with ExoPlayer's FLV extractor. The config's FLV data hand-off and the
 * speed-up ask are not used: no client here takes a live stream's FLV data.
 */
public class FlvStreamExtractor implements Extractor {
    /**
     * One FlvExtractor per instance, created with the object; its parser state carries across read
     * calls until seek or release.
     */
    private final FlvExtractor extractor = new FlvExtractor();

    public FlvStreamExtractor(DataSourceConfig config, SpeedUpConsumer speedUpConsumer) {
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        return extractor.sniff(input);
    }

    @Override
    public void init(ExtractorOutput output) {
        extractor.init(output);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        // Returns the wrapped extractor's result code unchanged: continue, end of input, or seek,
        // in which case the target offset is written into seekPosition.
        return extractor.read(input, seekPosition);
    }

    @Override
    public void seek(long position, long timeUs) {
        extractor.seek(position, timeUs);
    }

    @Override
    public void release() {
        extractor.release();
    }
}
