/*
 * Sends analytics events for the parent, settings, about-us, cancel-account and agreement pages
 * through XMTraceApi. Each function builds a new EventBuilder and picks the event kind with click,
 * pageView, pageExit, or setMetaId plus setServiceId. Where the page is known it adds a currPage
 * parameter, then sends at once. No state is kept between calls, so they can be made in any order.
 * trackAgreementStep only routes to one of the five step functions.
 */
package com.ximalaya.huibenguan.android.trace

import com.ximalaya.ting.android.xmtrace.XMTraceApi

fun trackParentPageEntry() {
    XMTraceApi.EventBuilder()
        .click(33836)
        .addParam("currPage", "parentPage")
        .send()
}

fun trackParentPageExit() {
    XMTraceApi.EventBuilder()
        .click(33837)
        .addParam("currPage", "parentPage")
        .send()
}

fun trackParentPageBack() {
    XMTraceApi.EventBuilder()
        .click(33838)
        .addParam("currPage", "parentPage")
        .send()
}

/**
 * pageView takes both the event id and the page name, and the currPage parameter repeats that
 * name.
 */
fun trackSetPageView() {
    XMTraceApi.EventBuilder()
        .pageView(33839, "set")
        .addParam("currPage", "set")
        .send()
}

/**
 * Builds a page-exit event, not a view or click, and adds no currPage parameter.
 */
fun trackSetPageImpression() {
    XMTraceApi.EventBuilder()
        .pageExit(33840)
        .send()
}

fun trackSetPageTap() {
    XMTraceApi.EventBuilder()
        .click(33843)
        .addParam("currPage", "set")
        .send()
}

/**
 * Dialog events are built with setMetaId and the dialogView service id instead of a click or page
 * builder, and this one carries no page parameter.
 */
fun trackDialogView() {
    XMTraceApi.EventBuilder()
        .setMetaId(33852)
        .setServiceId("dialogView")
        .send()
}

fun trackSetPageSwitch() {
    XMTraceApi.EventBuilder()
        .click(33844)
        .addParam("currPage", "set")
        .send()
}

fun trackSetPageToggle() {
    XMTraceApi.EventBuilder()
        .click(33845)
        .addParam("currPage", "set")
        .send()
}

fun trackAboutUsPageView() {
    XMTraceApi.EventBuilder()
        .pageView(33846, "aboutUs")
        .addParam("currPage", "aboutUs")
        .send()
}

fun trackAboutUsImpression() {
    XMTraceApi.EventBuilder()
        .pageExit(33847).send()
}

/**
 * Uses the same dialogView service as trackDialogView with a different id, and also adds the
 * aboutUs page and the cancelAccount_YN key.
 */
fun trackCancelAccountDialogConfirm() {
    XMTraceApi.EventBuilder()
        .setMetaId(33853)
        .setServiceId("dialogView")
        .addParam("cancelAccount_YN", "")
        .addParam("currPage", "aboutUs")
        .send()
}

fun trackCancelAccountPageView() {
    XMTraceApi.EventBuilder()
        .pageView(33854, "cancelAccount")
        .addParam("currPage", "cancelAccount")
        .send()
}

fun trackCancelAccountImpression() {
    XMTraceApi.EventBuilder()
        .pageExit(33855)
        .send()
}

fun trackAboutUsClickOne() {
    XMTraceApi.EventBuilder()
        .click(33849)
        .addParam("currPage", "aboutUs")
        .send()
}

fun trackAboutUsClickTwo() {
    XMTraceApi.EventBuilder()
        .click(33850)
        .addParam("currPage", "aboutUs")
        .send()
}

fun trackAboutUsClickThree() {
    XMTraceApi.EventBuilder()
        .click(33851)
        .addParam("currPage", "aboutUs")
        .send()
}

fun trackAgreementPageView() {
    XMTraceApi.EventBuilder()
        .pageView(33857, "agreement")
        .addParam("currPage", "agreement")
        .send()

}

fun trackAgreementImpression() {
    XMTraceApi.EventBuilder()
        .pageExit(33858)
        .send()
}

/**
 * Maps a step number to its click function. trackAgreementStep(3) calls trackAgreementStepThree,
 * while 0, 6 or any other value outside 1 to 5 matches no branch and sends nothing.
 */
fun trackAgreementStep(step: Int) {
    when (step) {
        1 -> trackAgreementStepOne()
        2 -> trackAgreementStepTwo()
        3 -> trackAgreementStepThree()
        4 -> trackAgreementStepFour()
        5 -> trackAgreementStepFive()
    }
}

fun trackAgreementStepOne() {
    XMTraceApi.EventBuilder()
        .click(33859)
        .addParam("currPage", "agreement")
        .send()
}

fun trackAgreementStepTwo() {
    XMTraceApi.EventBuilder()
        .click(33860)
        .addParam("currPage", "agreement")
        .send()
}

fun trackAgreementStepThree() {
    XMTraceApi.EventBuilder()
        .click(33861)
        .addParam("currPage", "agreement")
        .send()
}

fun trackAgreementStepFour() {
    XMTraceApi.EventBuilder()
        .click(33862)
        .addParam("currPage", "agreement")
        .send()
}

fun trackAgreementStepFive() {
    XMTraceApi.EventBuilder()
        .click(33863)
        .addParam("currPage", "agreement")
        .send()
}
