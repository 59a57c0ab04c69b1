/*
 * Holds four integer scores for a practice clip: fluency, accuracy, integrity and overall.
 * toString prints each one by name, and every score is 0 unless filled in.
 */
package com.ximalaya.ting.kid.domain.model.upload;

public class ScoreInfo {
    // 流畅度
    private int fluencyScore;
    // 准确度
    private int accuracyScore;
    // 完整度
    private int integrityScore;
    // 总分
    private int overall;

    @Override
    public String toString() {
        return "ScoreInfo{" +
                "fluencyScore=" + fluencyScore +
                ", accuracyScore=" + accuracyScore +
                ", integrityScore=" + integrityScore +
                ", overall=" + overall +
                '}';
    }
}
