/*
 * Builds the ItemData for each row of the parent center settings list. Most builders just pair an
 * icon with a localized title. userIdItem and accountInfoItem also read the current account.
 * accountInfoItem looks up the account's third-party binding of type 4 and stores it in
 * wechatUserInfo. ParentCenterTextHolder reads that value when it binds, so accountInfoItem must
 * run before that holder binds for its subtitle styling to take effect.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.items

import android.content.Context
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.container.usercenter.login.DefaultAccountIdProvider
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginManager
import com.ximalaya.ting.kid.domain.service.ServiceManager
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.SettingItem.ItemData

object ParentCenterItemFactory {

/*
 * 个人中心设置页面-项目工厂
 */


var wechatUserInfo: Account.ThirdPartyUserInfo? = null
    /**
     * Written only by accountInfoItem. It holds the result of the latest call, including null when
     * nothing matched.
     */
    private set

/**
 * 用户ID
 */
fun userIdItem(context: Context): ItemData {
    // subTitle is null when no account is signed in.
    val account = MainApplication.instance.getDomainManager().getAccountService().getCurrentAccount()
    return ItemData(
        imageId = R.drawable.svg_ic_mine_number,
        title = context.getString(R.string.mine_userid),
        subTitle = account?.id?.toString(),
        rightImageVisibleType = 1
    )
}

/**
 * 帐号信息
 */
fun accountInfoItem(context: Context): ItemData {
    val account = MainApplication.instance.getDomainManager().getAccountService().getCurrentAccount()
    // With a matching binding the row shows the binding's nickname under the nickname title, and
    // otherwise the account's phone number. Both variants use rightImageVisibleType 2, while
    // userIdItem uses 1.
    wechatUserInfo = findThirdPartyInfo(4, context)
    return if (wechatUserInfo == null) {
        ItemData(
            imageId = R.drawable.svg_ic_mine_telephone,
            title = context.getString(R.string.mine_phone_number),
            subTitle = account?.phone,
            rightImageVisibleType = 2
        )
    } else {
        ItemData(
            imageId = R.drawable.svg_ic_mine_telephone,
            title = context.getString(R.string.mine_wechat_nickname),
            subTitle = wechatUserInfo?.thirdpartyNickname,
            rightImageVisibleType = 2
        )
    }
}

private fun findThirdPartyInfo(
    type: Int,
    context: Context
): Account.ThirdPartyUserInfo? {
    // A new LoginManager is built on each call, only to convert type into a third-party id.
    val thirdPartyId =
        LoginManager(
            ServiceManager.getInstance().getAccountService(),
            DefaultAccountIdProvider(ServiceManager.getInstance().getAccountService(), context)
        )
            .toThirdPartyCode(type)
    val account = MainApplication.instance.getDomainManager().getAccountService().getCurrentAccount()
    // Returns the first bindStatus entry whose thirdpartyId equals the converted id. The result is
    // null when there is no account, no basic info, no bind list, or no match.
    val bindStatus = account?.basicInfo?.bindStatus ?: return null
    for (info in bindStatus) {
        if (thirdPartyId == info.thirdpartyId) {
            return info
        }
    }
    return null
}


/**
 * 兑换码
 */
fun exchangeItem(context: Context): ItemData {
    return ItemData(
        imageId = R.drawable.ic_home_icon_gift,
        title = context.getString(R.string.mine_exchange)
    )

}

/**
 * 意见反馈
 */
fun feedbackItem(context: Context): ItemData {
    return ItemData(
        imageId = R.drawable.svg_ic_feedback,
        title = context.getString(R.string.mine_feedback)
    )
}

/**
 * 设置
 */
fun settingItem(context: Context): ItemData {
    return ItemData(
        imageId = R.drawable.svg_ic_setting,
        title = context.getString(R.string.mine_setting)
    )
}

/**
 * 标题
 */
fun titleItem(title: String): ItemData {
    return ItemData(
        title = title
    )
}

/**
 * 标题和副标题
 */
fun titleSubtitleItem(title: String, subTitle: String): ItemData {
    return ItemData(
        title = title,
        subTitle = subTitle
    )
}
}
