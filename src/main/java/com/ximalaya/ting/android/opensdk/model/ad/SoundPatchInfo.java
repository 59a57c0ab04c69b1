/*
 * Carries one sound patch's state as plain fields with no checks. Callers set the url and position
 * first, then filePath, downloaded and timeout as the fetch goes. Patches form a chain through
 * appendSoundPatch. The two append members are independent: setting a follower does not mark it as
 * appended, so callers must keep both in step.
 */
package com.ximalaya.ting.android.opensdk.model.ad;

/**
 * A short sound played around a track: the track it belongs to, where it plays (a second of the
 * track, or -1 before and -2 after it), its url and downloaded file, and the patch appended after
 * it.
 */
public class SoundPatchInfo {
    private long trackId;
    /**
     * The setter takes any int; the negative markers are not checked here.
     */
    private int playIndex;
    private String url;
    private String filePath;
    /**
     * downloaded and filePath are separate fields, and nothing here ties one to the other.
     */
    private boolean downloaded;
    private boolean timeout;
    private boolean isAppendSoundPatch;
    /**
     * Null means no patch follows; a chain is walked by following this field until it is null.
     */
    private SoundPatchInfo appendSoundPatch;

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    /** Whether this patch is one appended after another. */
    public boolean isAppendSoundPatch() {
        return isAppendSoundPatch;
    }

    public void setAppendSoundPatch(boolean appendSoundPatch) {
        isAppendSoundPatch = appendSoundPatch;
    }

    /** The patch that plays after this one. */
    public SoundPatchInfo getAppendSoundPatch() {
        return appendSoundPatch;
    }

    /**
     * Shares the given object rather than copying it, so later changes to that patch show through
     * this chain.
     */
    public void setAppendSoundPatch(SoundPatchInfo appendSoundPatch) {
        this.appendSoundPatch = appendSoundPatch;
    }
}
