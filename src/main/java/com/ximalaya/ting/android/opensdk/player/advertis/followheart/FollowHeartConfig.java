/*
 * Holds the follow-prompt ad settings that FollowHeartManager fills from a JSON string: whether
 * the prompt is on, the URL of its audio, a skip time, and a strategy object that limits how often
 * the prompt may play.
 */
package com.ximalaya.ting.android.opensdk.player.advertis.followheart;

/**
 * 关注提示用户 广告配置类
 */
public class FollowHeartConfig {

    /** 是否启动*/
    private boolean enable;

    /** 提示语音URL*/
    private String promptUrl;

    /** 跳过时间*/
    private int skipTime;

    /** 提示策略*/
    private PromptStrategy promptStrategy;

    /**
     * FollowHeartManager refuses playback when strategy is 0, and applies the promptSize cap only
     * when strategy is 2. Any other non-zero strategy passes without a cap.
     */
    public static class PromptStrategy {

        /** 策略类型 0:不启用 2:超过提示次数后每日只提示一次*/
        private int strategy;

        /** 提示次数*/
        private int promptSize;

        public int getStrategy() {
            return strategy;
        }

        public void setStrategy(int strategy) {
            this.strategy = strategy;
        }

        public int getPromptSize() {
            return promptSize;
        }

        public void setPromptSize(int promptSize) {
            this.promptSize = promptSize;
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getPromptUrl() {
        return promptUrl;
    }

    public void setPromptUrl(String promptUrl) {
        this.promptUrl = promptUrl;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public PromptStrategy getPromptStrategy() {
        return promptStrategy;
    }

    public void setPromptStrategy(PromptStrategy promptStrategy) {
        this.promptStrategy = promptStrategy;
    }
}
