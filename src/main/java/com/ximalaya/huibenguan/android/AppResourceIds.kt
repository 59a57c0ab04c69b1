package com.ximalaya.huibenguan.android

/**
 * View ids of the setup and accompany screens; each is the R id of the same name.
 */
object AppResourceIds {

    object id {
        val dashboardTopView = R.id.dashboardTopView
        val getBtn = R.id.getBtn
        val packetView = R.id.packetView
        val personView = R.id.personView
        val skipButton = R.id.skipButton
    }

    object Id {
        val recyclerView = R.id.recyclerView
    }

    object IdResources {
        val topRecyclerView = R.id.topRecyclerView
    }
}
