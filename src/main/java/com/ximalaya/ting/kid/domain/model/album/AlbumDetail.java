/*
 * Extends Album with the values of an album detail screen: rich intro, payment info, a grouped
 * ranking, punch and sign flags, and its own subscribed flag. AlbumDetailBuilder extends
 * AlbumBuilder, so Album's values pass through super(builder) first, and the detail values are
 * copied afterwards. isSubscribed and isClass stay writable, and the rest are final. isSoldOut
 * reads the status code against SOLD_OUT.
 */
package com.ximalaya.ting.kid.domain.model.album;

import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo;

import java.io.Serializable;

public class AlbumDetail extends Album implements Serializable {

    /**
     * 判断课程已经售罄
     */
    private static final int SOLD_OUT = 0;

    public final boolean isPunchEnabled;
    public final boolean shouldShowPunchEntrance;

    public final String richIntro;
    /**
     * A long value, separate from both boolean subscription flags.
     */
    public final long subscription;
    public final boolean isAuthorized;
    public final String richIntroUrl;
    public final int status;
    public final boolean hasFreeTrack;
    public final String activityAction;
    public final String activityUrl;
    public final AlbumPaymentInfo albumPaymentInfo;
    public final AlbumGroup rankShow;

    /**
     * Set from AlbumDetailBuilder.setSubscribed, not from AlbumBuilder.setSubscribe, which fills
     * the inherited subscribe field. The two flags are independent of each other.
     */
    public boolean isSubscribed;
    public boolean isClass;
    public final boolean isSignSupported;
    public final boolean isSignActivityAttached;

    /**
     * Album's constructor runs first through super(builder), then the detail values are copied. It
     * is private, so only AlbumDetailBuilder reaches it.
     */
    private AlbumDetail(AlbumDetailBuilder builder) {
        super(builder);
        isSubscribed = builder.subscribed;
        richIntro = builder.richIntro;
        subscription = builder.subscription;
        isAuthorized = builder.authorized;
        richIntroUrl = builder.richIntroUrl;
        status = builder.status;
        hasFreeTrack = builder.hasFreeTrack;
        activityAction = builder.activityAction;
        activityUrl = builder.activityUrl;
        albumPaymentInfo = builder.albumPaymentInfo;
        isClass = builder.albumClass;
        rankShow = builder.rankShow;
        isPunchEnabled = builder.punchEnabled;
        shouldShowPunchEntrance = builder.shouldShowPunchEntrance;
        isSignSupported = builder.signSupported;
        isSignActivityAttached = builder.signActivityAttached;
    }

    /**
     * status defaults to 0 in the builder, so a detail built without setStatus reports sold out.
     * For example, status 0 gives true and status 1 gives false.
     */
    public boolean isSoldOut() {
        return status == SOLD_OUT;
    }

    /**
     * Hides Album.createBuilder: called through AlbumDetail, it yields the detail builder.
     */
    public static AlbumDetailBuilder createBuilder() {
        return new AlbumDetailBuilder();
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    /**
     * Changes only isSubscribed; the inherited subscribe field keeps its built value.
     */
    public void setSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public long getId() {
        return id;
    }

    /**
     * Inherited setters return AlbumBuilder, so chains must call detail setters first. For
     * example, createBuilder().setStatus(1).setAlbumId(7).build() compiles, but swapping the two
     * setters does not compile without a cast.
     */
    @SuppressWarnings("unused")
    public static class AlbumDetailBuilder extends AlbumBuilder {

        private String richIntro;
        private long subscription;
        private boolean subscribed;
        private boolean authorized;
        private String richIntroUrl;
        private int status;
        private boolean hasFreeTrack;
        private String activityAction;
        private String activityUrl;
        private AlbumPaymentInfo albumPaymentInfo;
        private boolean albumClass;
        private AlbumGroup rankShow;
        private boolean punchEnabled;
        private boolean shouldShowPunchEntrance;
        private boolean signSupported;
        private boolean signActivityAttached;

        /**
         * Overrides build so that code holding this as an AlbumBuilder still gets an AlbumDetail.
         * The static type is Album, so use buildDetail where the detail type is needed.
         */
        @Override
        public Album build() {
            return buildDetail();
        }

        /**
         * Private, so AlbumDetail.createBuilder is the way to obtain one.
         */
        private AlbumDetailBuilder() {
        }

        public AlbumDetailBuilder setSignSupported(boolean signSupported) {
            this.signSupported = signSupported;
            return this;
        }

        public AlbumDetailBuilder setSignActivityAttached(boolean signActivityAttached) {
            this.signActivityAttached = signActivityAttached;
            return this;
        }

        public AlbumDetailBuilder setAlbumPaymentInfo(AlbumPaymentInfo albumPaymentInfo) {
            this.albumPaymentInfo = albumPaymentInfo;
            return this;
        }

        public AlbumDetailBuilder setActivityUrl(String activityUrl) {
            this.activityUrl = activityUrl;
            return this;
        }

        public AlbumDetailBuilder setActivityAction(String activityAction) {
            this.activityAction = activityAction;
            return this;
        }

        public AlbumDetailBuilder setStatus(int status) {
            this.status = status;
            return this;
        }

        public AlbumDetailBuilder setSubscribed(boolean subscribed) {
            this.subscribed = subscribed;
            return this;
        }

        public AlbumDetailBuilder setHasFreeTrack(boolean hasFreeTrack) {
            this.hasFreeTrack = hasFreeTrack;
            return this;
        }

        public AlbumDetailBuilder setAuthorized(boolean authorized) {
            this.authorized = authorized;
            return this;
        }

        public AlbumDetailBuilder setSubscription(long subscription) {
            this.subscription = subscription;
            return this;
        }

        public AlbumDetailBuilder setRichIntro(String richIntro) {
            this.richIntro = richIntro;
            return this;
        }

        public AlbumDetailBuilder setRichIntroUrl(String richIntroUrl) {
            this.richIntroUrl = richIntroUrl;
            return this;
        }

        public AlbumDetailBuilder setAlbumClass(boolean albumClass) {
            this.albumClass = albumClass;
            return this;
        }

        public AlbumDetailBuilder setRankShow(AlbumGroup rankShow) {
            this.rankShow = rankShow;
            return this;
        }

        public AlbumDetailBuilder setPunchEnabled(boolean punchEnabled) {
            this.punchEnabled = punchEnabled;
            return this;
        }

        public AlbumDetailBuilder setShouldShowPunchEntrance(boolean shouldShowPunchEntrance) {
            this.shouldShowPunchEntrance = shouldShowPunchEntrance;
            return this;
        }

        /**
         * Each call creates a new AlbumDetail from the builder's current values.
         */
        public AlbumDetail buildDetail() {
            return new AlbumDetail(this);
        }
    }
}
