/*
 * Catalog of upload categories, each carrying an integer code, a wire name and a Chinese display
 * label. Lookups map a code or a wire name back to a constant by scanning values() in declaration
 * order. Codes are not unique: richAudio and richAudioInset share 37, and tingVideo,
 * ecoAnchorMutiAudio and ecoAnchorMutiVideo share 104, so code-based lookup and equals treat those
 * as the same type. The fields can be changed through setters, and because enum constants are
 * process-wide singletons, any change is seen by every caller and by both lookups.
 */
package com.ximalaya.ting.android.upload.common;

public enum UploadType {
    audio(1, "audio", "音频"),
    /**
     * getName() returns the wire name "face", while the enum's built-in name() still returns
     * "header"; getSourceByName matches the wire name.
     */
    header(2, "face", "头像"),
    cover(3, "cover", "封面"),
    attachment(4, "attachment", "附件图片"),
    subtitle(5, "subtitle", "字幕"),
    tag(6, "tag", "标签图片"),
    album(7, "album", "专辑封面"),
    headerThumb(8, "headerThumb", "头像缩略图"),
    category(9, "category", "分类图片"),
    /**
     * The constant is spelled pictrue but its wire name is "picture", so
     * getSourceByName("picture") finds it and getSourceByName("pictrue") throws.
     */
    pictrue(10, "picture", "任意不裁剪的图片"),
    appLoading(11, "appLoading", "子 app loading 图"),
    appBackground(12, "appBackground", "app用到的背景图"),
    discoverThumb(13, "discoverThumb", "发现也首页图片"),
    discoverRecommend(14, "discoverRecommend", "发现页小编推荐"),
    subappBackground(15, "subappBackground", "子APP背景图"),
    appFocus(16, "appFocus", "app发现页焦点图"),
    audioPc(17, "audioPc", "pc端上传的音频"),
    selectedAlbum(18, "selectedAlbum", "精选集封面"),
    appLoadingIpad(19, "appLoadingIpad", "子apploading图for ipad"),
    specialAlbum(20, "specialAlbum", "专题图片"),
    subappIcon(21, "subappIcon", "子app icon"),
    activity(22, "activity", "活动封面"),
    appLoadingIphone6(23, "appLoadingIphone6", "子apploading图for iphone6"),
    androidSubappIcon(24, "androidSubappIcon", "android子app Icon"),
    zoneLogo(25, "zoneLogo", "圈子LOGO图"),
    postPicture(26, "postPicture", "帖子图片"),
    liveRadio(27, "liveRadio", "直播电台"),
    liveRadioProgram(28, "liveRadioProgram", "直播节目"),
    adBanner(29, "adBanner", "banner广告"),
    adComment(30, "adComment", "评论顶部广告"),
    specialAlbumCut(31, "specialAlbumCut", "专题图片手工裁剪的"),
    adLoading(32, "adLoading", "开屏广告"),
    adFeed(33, "adFeed", "feed广告图"),
    postReply(34, "postReply", "帖子回复图片"),
    bussinessAlbum(35, "bussinessAlbum", "版权系统试音封面"),
    liveActivity(36, "liveActivity", "直播活动的图片"),
    richAudio(37, "richAudio", "富音频"),
    /**
     * Shares code 37 with richAudio; getSource(37) returns richAudio because richAudio is declared
     * first.
     */
    richAudioInset(37, "richAudioInset", "富音频插图"),
    liveChat(38, "liveChat", "直播聊天"),
    liveSlide(39, "liveSlide", "主播直播幻灯片"),
    liveCover(40, "liveCover", "主播直播封面图"),
    chaos(41, "chaos", "听友圈"),
    video(42, "video", "视频"),
    photoAlbum(43, "photoAlbum", "相册图片"),
    weikecover(44, "weikecover", "直播微课封面"),
    weikebackground(45, "weikebackground", "直播微课背景"),
    documentation(46, "documentation", "企业版文档"),
    dubshowImage(47, "dubshowImage", "配音秀图片"),
    dubshowCover(48, "dubshowCover", "配音秀封面"),
    communityLogo(49, "communityLogo", "新版圈子logo"),
    communityArticle(50, "communityArticle", "圈子内帖子图片"),
    dubshowVideo(51, "dubshowVideo", "视频配音秀"),
    chaosVideo(52, "chaosVideo", "听友圈短视频"),
    songSheetCover(53, "songSheetCover", "音乐库歌单封面"),
    dubshowVideoTemplate(54, "dubshowVideoTemplate", "配音秀模板视频"),
    classSeatOccupy(55, "classSeatOccupy", "全民朗读班级占座活动"),
    discoverPageTopic(56, "discoverPageTopic", "听友圈(以后移至发现页)话题封面"),
    ktvAudio(57, "ktvAudio", "爬虫音频上传"),
    ktvCover(58, "ktvCover", "爬虫封面上传"),
    ktvXrc(59, "ktvXrc", "爬虫文件上传"),
    recomApp(60, "recomApp", "推荐app给好友图片"),
    defaultPicture(61, "defaultPicture", "普通图片上传，不做裁剪"),
    weikeAudio(62, "weikeAudio", "微课音频"),
    newDubShowVideo(63, "newDubShowVideo", "新配音秀视频"),
    newPicDubShowVideo(64, "newPicDubShowVideo", "新图片合成视频的配音秀视频"),
    wechatEcoAudio(65, "wechatEcoAudio", "微信生态音频"),
    audioDefault(66, "audioDefault", "音视频默认处理类，不发转码消息"),
    noLogoVideo(67, "noLogoVideo", "无需水印的视频"),
    conchAvatar(68, "conchAvatar", "妙呜头像"),
    conchBackground(69, "conchBackground", "妙呜个人页背景图"),
    conchFeed(70, "conchFeed", "妙呜feed流图片"),
    accountComplaintOrderScreenshots(71, "accountComplaintOrderScreenshots", "账号申诉订单截图"),
    trackSignature(72, "trackSignature", "声音打标"),
    audioCommentsDoc(73, "audioCommentsDoc", "声音评论文档"),
    checkImage(74, "checkImage", "机审图片上传"),
    animeVideo(75, "animeVideo", "动漫视频"),
    chaosCrawlerVideo(76, "chaosCrawlerVideo", "chaos爬虫视频"),
    campVideo(77, "campVideo", "训练营视频"),
    conchCheckVideo(78, "conchCheckVideo", "海螺视频"),
    audioAccessible(79, "audioAccessible", "转码但可以直接访问音频"),
    grassVideo(80, "grassVideo", "短内容种草转码不加水印视频(D45)机器审核"),
    qfAudio(81, "qfAudio", "主播app上传音频"),
    campCheckVideo(82, "campCheckVideo", "训练营审核视频"),
    chaosAudio(84, "chaosAudio", "听有圈音频"),
    communitycircleDocs(100, "communitycircleDocs", "社区文档"),
    bckWxAudio(101, "bckWxAudio", "奇妙英语微信小程序"),
    anchorcontestAudio(102, "anchorcontestAudio", "主播创意大赛"),
    tingAudio(103, "tingAudio", "声音音频"),
    tingVideo(104, "tingVideo", "声音视频"),

    /**
     * Code 104 is also used by tingVideo and the next constant, and getSource(104) returns
     * tingVideo as the first declared. These two constants can only be reached by name or
     * directly.
     */
    ecoAnchorMutiAudio(104, "ecoAnchorMutiAudio", "主播多音轨音频"),
    ecoAnchorMutiVideo(104, "ecoAnchorMutiVideo", "主播多音轨音频视频"),
    ;

    private int value;
    private String name;
    private String disName;

    private UploadType(int value, String name, String disName) {
        this.value = value;
        this.name = name;
        this.disName = disName;
    }

    /**
     * Linear scan over all constants comparing codes; it returns the first match, so duplicated
     * codes resolve to the earliest declaration. An unknown code throws IllegalArgumentException
     * instead of returning null.
     */
    public static UploadType getSource(int v) {
        for (UploadType c : UploadType.values()) {
            if (c.getValue() == v) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknow upload type [value=" + v + "]");
    }

    /**
     * Comparison is exact and case-sensitive on the wire name from getName(). With the declared
     * names, a null argument matches nothing and ends in IllegalArgumentException.
     */
    public static UploadType getSourceByName(String name) {
        for (UploadType c : UploadType.values()) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknow upload type [name=" + name + "]");
    }

    public int getValue() {
        return value;
    }

    /**
     * The new code is stored on the shared enum instance, so it changes getSource and equals
     * results for every user of this constant.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisName() {
        return disName;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }

    /**
     * Overloads rather than overrides Object.equals, so it runs only when the argument's static
     * type is UploadType. It compares codes, so richAudio.equals(richAudioInset) is true even
     * though they are different constants.
     */
    public boolean equals(UploadType type) {
        if (type == null) {
            return false;
        }
        return type.getValue() == this.getValue();
    }
}
