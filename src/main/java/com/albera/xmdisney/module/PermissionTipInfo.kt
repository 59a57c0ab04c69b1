/*
 * Holds the title, subtitle and drawable resource shown in a permission tip dialog.
 */
package com.albera.xmdisney.module

data class PermissionTipInfo(val title: String, val subTitle: String, val icon: Int)
