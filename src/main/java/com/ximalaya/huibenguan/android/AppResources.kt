package com.ximalaya.huibenguan.android

/**
 * View ids of the screens that look their views up through this holder; each is the R id of the same name.
 */
object AppResources {

    object ViewIds {
        val contentFrame = R.id.contentFrame
        val dashboardCashbackIV = R.id.dashboardCashbackIV
        val dashboardCashbackTv = R.id.dashboardCashbackTv
        val dashboardEnglishTv = R.id.dashboardEnglishTv
        val dashboardGetCourseNow = R.id.dashboardGetCourseNow
        val dashboardMoerduoShadowCardView = R.id.dashboardMoerduoShadowCardView
        val dashboardStartStudy = R.id.dashboardStartStudy
        val dashboardSwipeRefresh = R.id.dashboardSwipeRefresh
        val dashboardTv = R.id.dashboardTv
        val dashboard_network_error = R.id.dashboard_network_error
        val englishBanner = R.id.englishBanner
        val has_course_layout = R.id.has_course_layout
        val hbBack = R.id.hbBack
        val moerduoIv = R.id.moerduoIv
        val moerduoTitle = R.id.moerduoTitle
        val moerduoTv = R.id.moerduoTv
        val moerduoWrap = R.id.moerduoWrap
        val multi_avatar_view = R.id.multi_avatar_view
        val newUserCourseBanner = R.id.newUserCourseBanner
        val newUserCourseOriginPriceTv = R.id.newUserCourseOriginPriceTv
        val newUserCoursePriceTv = R.id.newUserCoursePriceTv
        val newUserCourseSubTitleTv = R.id.newUserCourseSubTitleTv
        val newUserCourseTitleTv = R.id.newUserCourseTitleTv
        val no_course_layout = R.id.no_course_layout
        val recycleBanner = R.id.recycleBanner
        val recycleOutreachProgrammes = R.id.recycleOutreachProgrammes
        val retryBtn = R.id.retryBtn
        val rlCircle = R.id.rlCircle
        val splash_view = R.id.splash_view
        val user_account_tv = R.id.user_account_tv
    }
}
