/*
 * Groups the advertising constants into nested interfaces, so each set of related codes has its
 * own namespace. Every field is implicitly public static final, and these compile-time constants
 * are inlined into the classes that read them. Position ids and a few other codes are strings,
 * while source, click, animation and view codes are ints. Nothing here holds state or logic; each
 * value means something only to the code that compares against it.
 */
package com.ximalaya.ting.android.opensdk.model.advertis.constants;

public interface IAdConstants {
    /**
     * Four distinct int codes, 1 to 4, one for each ad source; the short names are kept as
     * written.
     */
    interface SDKType{
        int GDT=1;
        int CSJ=2;
        int XM=3;
        int TY=4;
    }

    /**
     * Versions are strings, so callers must compare them with equals rather than ==.
     */
    interface IAdPlayVersion{
        String PLAY_VERSION_OLD="1";
        String PLAY_VERSION_NEW_NEW_LAY="2";
    }
    /**
     * This constant sits on the outer interface rather than in a group. It shares the number 50
     * with PAYABLE_RECOMMEND, but that one is the string "50", so the two never match without a
     * conversion.
     */
    int LIVE_ADID = 50;

    /**
     * Ids are strings, some of them negative, such as "-2", "-3" and "-5", and they are not
     * declared in numeric order. Before adding a slot, check that its value is not already used
     * here.
     */
    interface IAdPositionId{
        //自己自定义的广告
        String RECOMMEND_AD = "-2";//推荐位置id
        String RADIO_SOUND_PATCH="-3";//广播电台前贴片广告
        String TRACK_SOUND_PATCH = "0";//声音前贴片广告
        String LOADING = "1";//启动屏
        String CATE_LIST = "6";//发现详情
        String NATIVE_PLAY = "21";//播放页原生广告
        String ALBUM_NOTICE = "32";//声音详情页面头条(专辑公告)
        String FIND_NATIVE = "28";//发现原生广告
        String LOCAL_LIST_NATIVE = "30";//本地音乐列表页原生广告
        String LOCAL_BANNER = "31";//本地音乐页面banner
        String BROADCASTER_BANNER = "71";//主播中心顶部广告
        String CATA_BANNER = "17";//分类页面
        String CATA_INDEX_BANNER = "18";//发现分类下方推荐Banner位
        String FIND_FLOAT = "78";//发现页面金刚位广告
        String XIAOYA_FLOAT = "77";//导航条广告
        String SHARE_FLOAT = "73";//分享页浮层
        String OPERATE_FLOAT = "74";//通用浮层
        String PURCHASE_MIDDLE_BOTTOM  = "-5";//支付结果页面-操作栏下广告
        String PURCHASE_MIDDLE = "75";//支付结果页面-操作栏上广告
        String PURCHASE_BOTTOM = "76";//支付结果页面-其他与你搜索相似的广告
        String WALLET_BANNER = "79";//我的钱包页面广告
        String PLAY_YELLOW_BAR = "80";//后台播放页面黄条广告
        String BRAND_FEATURE = "81";//品牌特征值
        String WAISTBAND = "82";//腰封广告
        String HOME_DROP_DOWN = "83";//首页下拉刷新广告位
        String LIVE_BANNER = "84";//直播页面广告位
        String UNLOCK_VIDEO = "85";//声音详情页进入广告位
        String SEARCH_MAIN_BANNER = "86";//搜索页大Banner
        String COLUMN_SPONSORSHIP = "667";//整整专辑广告--航道广告
        String FORWARD_VIDEO = "138";//发现视频流
        String PLAY_SKIN = "40";//播放页皮肤
        String PLAY_READ = "41";//播放页段子
        String PLAY_LARGE = "70";//播放页banner
        String PAOPAO_ACTIVITY_ENTRY = "214";//泡泡品牌广告事件区分
        String COMMENT = "123";//听友评论广告入口
        String POPUP_NEW = "106";//首页弹窗广告
        String SEARCH_EGGS = "121";//搜索彩蛋
        String GIANT_SCREEN = "104";//大屏开机
        String ICON = "109";//首页角标广告
        //---------------------------推荐---------------------
        String HOME_CATEGORY_CARD = "45";//首页分类卡片
        String HOME_RECOMMEND_FOR_YOU = "46";//首页推荐（为你推荐）
        String HOME_GUESS_YOU_LIKE = "44";//首页推荐（可能喜欢）
        String GUESS_YOU_LIKE = "47";//播放页 可能喜欢
        String CATEGORY_RECOMMEND = "48";//分类页推荐
        String CATEGORY_KEYWORD = "49";//分类页热词
        String PAYABLE_RECOMMEND = "50";//付费精品推荐
        String PAYABLE_KEYWORD = "51";//精品页热词
        String ALBUM_DETAIL_RELATIVE_RECOMMEND = "52";//详情页相关推荐
        String TRACK_DETAIL_RELATIVE_RECOMMEND = "53";//声音详情页相关推荐
        String SEARCH_RESULT_RELATIVE_RECOMMEND = "54";//搜索页相关推荐
        //---------------------------推荐---------------------
        String HOME_MIDDLE = "38";//首页中部
        String HOME_BOTTOM = "39";//首页底部
        String LIVE = "42";//直播
        String WELFARE_LAYER = "201";//福利弹层
        String WELFARE_DIALOG = "202";//福利弹窗
        String WELFARE_INCENTIVE_VIDEO = "203";//福利激励视频


    }
    /**
     * These eleven names match the eleven constants in the recommend block of IAdPositionId, each
     * written in lower snake case. For example, HOME_GUESS_YOU_LIKE is "44" there and
     * "home_guess_you_like" here.
     */
    interface IAlbumAdInfoPoisitionName{
        String ALBUM_DETAIL_RELATIVE_RECOMMEND = "album_detail_relative_recommend";
        String TRACK_DETAIL_RELATIVE_RECOMMEND = "track_detail_relative_recommend";
        String HOME_GUESS_YOU_LIKE = "home_guess_you_like";
        String HOME_RECOMMEND_FOR_YOU = "home_recommend_for_you";
        String HOME_CATEGORY_CARD = "home_category_card";
        String GUESS_YOU_LIKE = "guess_you_like";
        String CATEGORY_RECOMMEND = "category_recommend";
        String PAYABLE_RECOMMEND = "payable_recommend";
        String CATEGORY_KEYWORD = "category_keyword";
        String PAYABLE_KEYWORD = "payable_keyword";
        String SEARCH_RESULT_RELATIVE_RECOMMEND = "search_result_relative_recommend";


    }

    /**
     * The codes are not contiguous (1, 2, 17, 18), so no range check can stand in for comparing
     * against each value.
     */
    interface IAdClickType {
        int CLICK_TYPE_CAN_CLICK=1;
        int CLICK_TYPE_CANNOT_CLICK=2;
        int CLICK_TYPE_OPEN_WX_APPLETS=17;
        int CLICK_TYPE_DOWNLOAD=18;
    }
    /**
     * Each value is the upper-case string of its own constant name.
     */
    interface IJumpType{
        String DIRECT ="DIRECT";//直接跳转
        String WELFARE ="WELFARE";//关闭广告
        String TIPS ="TIPS";//小黄条
    }

    interface IAdActionAnimationStyle{
        int UP_AND_DOWN=1;
        int LEFT_AND_RIGHT=2;
        int ROTATION=3;
    }
    /**
     * Ids mix positive and negative ints. RECOMMEND_CATEGORY_ID is -2 as an int, while
     * RECOMMEND_AD is "-2" as a string.
     */
    interface ICategoryId{
        int LOCAL_CATEGORY_ID=37;//本地
        int PAY_CATEGORY_ID=33;//付费
        int RECOMMEND_CATEGORY_ID=-2;//推荐
        int RADIO_CONTENT_CATEGORY_ID=-4;//广播电台
        int LIVE_AUDIO_CATEGORY_ID=-3;//电台和直播
        int VIP_CATEGORY_ID=-8;//VIP
    }
    /**
     * The values jump from 2 to 100, so a new style cannot be assumed to follow on from FLIP.
     */
    interface IAdAnimationType{
        int DEFUALT=1;
        int FLIP=2;
        int HIGHT_LIGHT=100;
    }
    /**
     * The keys use 1 to 11, each value once, but they are declared out of order. A new key needs a
     * value outside that set.
     */
    interface IPlayViewKey{
        int LARGE_COVER=1;
        int FLY_FLOWER =5;
        int POSTER_OVER =6;
        int ANSWER=7;
        int FORWARD_VIDEO=8;
        int INTERACTIVE_DIALOG=9;
        int ANCHOR_CENTER_DIALOG=10;
        int LIVE_DANMU=11;
        int DANMU=2;
        int HORIZONTAL_COVER=3;
        int VIDEO_COVER=4;
    }
    /**
     * The three keys differ only in their trailing index, 1 to 3.
     */
    interface OtherInfoKey{
        String GROUP_IMAGE_LIST_1="groupImageList_1";
        String GROUP_IMAGE_LIST_2="groupImageList_2";
        String GROUP_IMAGE_LIST_3="groupImageList_3";
    }
    /**
     * -1 marks the default, and the explicit options run from 0 to 4.
     */
    interface IAdCarouselStyle{
        int AD_CAROUSE_DEFAULT =-1;
        int AD_CAROUSE_NO_SKIP =0;
        int AD_CAROUSE_OPEN_DIALOG =1;
        int AD_CAROUSE_OPEN_REWARD =2;
        int AD_CAROUSE_OPEN_MEMBER =3;
        int AD_CAROUSE_OPEN_OTHER =4;
    }
    /**
     * The bounds satisfy MIN_VIDEO_DURATION (5) < MAX_VIDEO_DURATION (60). The unit is set by
     * whatever code reads them.
     */
    interface IVideoAdConfig{
        int MAX_VIDEO_DURATION=60;
        int MIN_VIDEO_DURATION=5;
    }

    /**
     * The two style ids are consecutive ints, one for dynamic images and one for static images.
     */
    interface IHomeTouchAdStyleId{
        int DYNAMIC_IMG_STYLE=3950;
        int STATIC_IMG_STYLE=3951;
    }
    /**
     * The benefit codes are the strings "1" through "5"; the last two carry no note on their
     * meaning.
     */
    interface IRemoveAdHintBenefit{
        String REMOVE_AD_HINT_BENEFIT_NORMAL="1";//普通
        String REMOVE_AD_HINT_BENEFIT_PAOPAO="2";//泡泡
        String REMOVE_AD_HINT_BENEFIT_COMING="3";//即将到期
        String REMOVE_AD_HINT_BENEFIT_MOREPAGE="4";
        String REMOVE_AD_HINT_BENEFIT_STRONG="5";
    }
}
