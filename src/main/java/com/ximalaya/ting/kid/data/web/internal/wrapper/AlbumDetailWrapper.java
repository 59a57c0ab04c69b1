/*
 * Converts an album detail payload into an AlbumDetail domain object. The nested wrappers handle
 * the sub-objects. ReadRankWrapper entries are combined with a read count and action link into an
 * AlbumGroup by AlbumReadRankInfoWrapper. PaymentWrapper supplies the two prices for an
 * AlbumPaymentInfo. convert() first builds the payment info and the rank group, then passes them
 * with the scalar fields into the AlbumDetail builder, deriving boolean flags from integer codes
 * along the way.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.album.AlbumGroup;
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo;

import java.util.List;

@SuppressWarnings("unused")
public class AlbumDetailWrapper implements Convertible<AlbumDetail> {

    public boolean isClass;

    public String activityAction;

    public String activityUrl;

    /**
     * Any non-zero value marks signing as supported; an attached activity also needs a non-zero
     * signAlbumActivityId.
     */
    public int signType;

    public long signAlbumActivityId;

    public AlbumReadRankInfoWrapper rankShow;

    public int status;

    public boolean hasFreeTrack;

    public long subscriptionCount;

    public String richIntroUrl;

    public boolean isAuthorized;

    public String richIntro;

    public boolean isSubscibe;

    public long albumId;

    public String coverPath;

    public String createAt;

    public int vipType;

    public String shortIntro;

    public int trackCount;

    public long playCount;

    /**
     * Only the value 2 counts as finished, in both the payment info and the detail; 0, 1 or any
     * other value gives false.
     */
    public int isFinished;

    public boolean isFree;

    public boolean isPaid;

    public String title;

    public int albumType;

    public List<TagWrapper> tagList;

    public PaymentWrapper price;

    public boolean isRead;

    public boolean isDeleted;

    public long albumUid;

    public long sourceId;

    public int sourceType;

    public int labelType;

    public static class ReadRankWrapper implements Convertible<AlbumGroup.Entry> {

        public String logoPic;

        public String nickName;

        public int rank;

        @Override
        public AlbumGroup.Entry convert() {
            // The constructor takes the nickname first, then the logo picture, then the rank.
            return new AlbumGroup.Entry(nickName, logoPic, rank);
        }
    }

    public static class AlbumReadRankInfoWrapper implements Convertible<AlbumGroup> {

        private String actionUrl;

        private Long readCount;

        private List<ReadRankWrapper> ranks;

        @Override
        public AlbumGroup convert() {
            // A null ranks list gives a null entry list, because bulkConvert returns null for null
            // input.
            return new AlbumGroup(BaseWrapper.bulkConvert(ranks), readCount, actionUrl);
        }
    }

    public static class PaymentWrapper {
        public long rmbPrice;

        public long vipRmbPrice;
    }

    @Override
    public AlbumDetail convert() {
        // Stays null when the response has no price object, so the detail then carries no payment
        // info.
        AlbumPaymentInfo albumPaymentInfo = null;
        if (price != null) {
            // Prices are copied as the raw long values with no unit conversion, and hasDiscount is
            // set true whatever the two prices are.
            albumPaymentInfo = new AlbumPaymentInfo.Builder()
                    .setAlbumId(albumId)
                    .setAlbumName(title)
                    .setFinished(isFinished == 2)
                    .setPrice(price.rmbPrice)
                    .setHasDiscount(true)
                    .setVipPrice(price.vipRmbPrice)
                    .build();
        }
        // The rank group is converted only when present; otherwise the detail gets a null rank
        // show.
        AlbumGroup rankShow = (this.rankShow != null) ? this.rankShow.convert() : null;
        // Example: signType 1 with signAlbumActivityId 0 gives sign supported true but activity
        // attached false, and signType 0 gives false for both whatever the id is. A null tagList
        // gives null tags.
        return (AlbumDetail) AlbumDetail.createBuilder()
                .setAlbumClass(isClass)
                .setAlbumPaymentInfo(albumPaymentInfo)
                .setSignSupported(signType != 0)
                .setSignActivityAttached(signType != 0 && signAlbumActivityId != 0)
                .setRankShow(rankShow)
                .setActivityAction(activityAction)
                .setActivityUrl(activityUrl)
                .setStatus(status)
                .setHasFreeTrack(hasFreeTrack)
                .setSubscription(subscriptionCount)
                .setRichIntroUrl(richIntroUrl)
                .setAuthorized(isAuthorized)
                .setRichIntro(richIntro)
                .setSubscribed(isSubscibe)
                .setAlbumId(albumId)
                .setCoverImageUrl(coverPath)
                .setCreateTime(createAt)
                .setType(vipType)
                .setBriefIntro(shortIntro)
                .setTrackCount(trackCount)
                .setPlayTimes(playCount)
                .setFinished(isFinished == 2)
                .setAlbumType(albumType)
                .setTags(BaseWrapper.bulkConvert(tagList))
                .setUid(albumUid)
                .setAlbumName(title)
                .setReadSupported(isRead)
                .setLabelType(labelType)
                .build();
    }

}
