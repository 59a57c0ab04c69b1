/*
 * Holds the play information for one track. This covers storage location parts, play path,
 * duration, authorization and trial fields, paster paths, and language options.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

@SuppressWarnings("unused")
public class PlayInfoWrapper {

    public static final int NO_AUTH_VIP = 1;
    public static final int NO_AUTH_ALBUM = 2;

    public String domain;

    public String ep;

    public String fileId;

    public long seed;

    public long trackId;

    public long trackUid;

    public String apiVersion;

    public String playPath;

    public long downloadSize;

    public long duration;

    public String title;

    public boolean isFree;

    public boolean isPaid;

    public boolean isAuthorized;

    public int noAuthorizedReason;

    public boolean isTryOut;

    public long sampleDuration;

    public int freePages;

    public int status;

    public int recordType;

    public String prePasterPlayPath;

    public String suffPasterPlayPath;

    public String buyKey;

    public int hasRichIntro;

    public String richIntroUrl;

    public boolean isSubscribe;

    public int audioTranscodeStatus;

    /**
     * This field and the three after it start with values: an empty string, an empty array,
     * language 0 and an empty string. They keep these values unless something is assigned.
     */
    public String pictureBookContent = "";

    public int[] languageSupport = new int[0];

    public int currentLanguage = 0;

    public String coverPath = "";

    @Override
    public String toString() {
        // Prints only the ids, the title and the authorization fields, leaving out paths,
        // durations and the other values.
        return "PlayInfoWrapper{" +
                "trackUid=" + trackUid +
                ", trackId=" + trackId +
                ", title='" + title + '\'' +
                ", isFree=" + isFree +
                ", isPaid=" + isPaid +
                ", isAuthorized=" + isAuthorized +
                ", noAuthorizedReason=" + noAuthorizedReason +
                '}';
    }
}
