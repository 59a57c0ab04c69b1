/*
 * Turns a read-along recording record into a FollowTrack. Scalar fields are copied straight
 * across. scoreInfo and wrongWord arrive as JSON text and are parsed with Gson into ScoreInfo and
 * WrongWordList. Malformed JSON is printed as a stack trace and parsing stops, but the track is
 * still returned with every field already set.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo;
import com.ximalaya.ting.kid.domain.model.upload.WrongWordList;

public class FollowTrackWrapper extends BaseWrapper<FollowTrack> implements Convertible<FollowTrack> {

    private long readSetId;
    private int readSetType;
    private int readType;
    private long readRecordId;
    public String readText;
    private String title;
    private long recordId;
    private int gradeType;

    private long duration;
    public String readTitle;
    public long setId;
    public int playCount;
    public int audioTransCodeStatus;
    public String playPath;
    public String coverPath;
    /**
     * Held as a raw JSON string rather than a nested object, and parsed only inside convert.
     */
    private String scoreInfo;
    private String wrongWord;
    private long createAt;
    public String author;

    @Override
    public FollowTrack convert() {
        FollowTrack followTrack = new FollowTrack();
        followTrack.setDuration(duration);
        followTrack.setSetRecordId(readRecordId);
        followTrack.setReadSetId(readSetId);
        followTrack.setReadRecordId(readRecordId);
        followTrack.setSetType(readSetType);
        followTrack.setReadType(readType);
        followTrack.setRecordId(recordId);
        followTrack.setTitle(title);
        followTrack.setCreateTime(createAt);
        followTrack.setCoverPath(coverPath);
        followTrack.setAuthor(author);
        followTrack.setReadText(readText);
        followTrack.setReadTitle(readTitle);
        followTrack.setSetId(setId);
        followTrack.setPlayCount(playCount);
        followTrack.setAudioTransCodeStatus(audioTransCodeStatus);
        followTrack.setPlayPath(playPath);
        followTrack.setGradeType(gradeType);
        // A new Gson instance is made on each call and is used only for the two string fields
        // below.
        Gson gson = new Gson();

        // Both parses share one try block. If scoreInfo is malformed, the wrongWord parse is
        // skipped too; if only wrongWord is malformed, the score already set stays in place.
        try {
            // The null checks skip parsing when a field was absent, which leaves that value at
            // whatever FollowTrack starts with.
            if (scoreInfo != null) {
                followTrack.setScoreInfo(gson.fromJson(scoreInfo, ScoreInfo.class));
            }

            if (wrongWord != null) {
                followTrack.setWrongWord(gson.fromJson(wrongWord, WrongWordList.class));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return followTrack;
    }
}
