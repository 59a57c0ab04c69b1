/*
 * Order data for the H5 order interface, kept in plain mutable public fields. vipPrice and
 * finished start at -1, so a field that was never assigned differs from a real 0. toString renders
 * every field into one string.
 */
package com.ximalaya.ting.kid.domain.model.payment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 前端H5下单接口
 */
public class H5OrderInfo implements Serializable {
    // 购买内容ID
    public long contentId;

    // 购买内容类型
    public int businessTypeId;

    // 商品标题
    public String title;

    // 商品名称
    public String contentTitle;

    // 原价（单位：分）
    public long originPrice;

    // 价格（单位：分）
    public long vipPrice = -1;

    // 是否完结
    public int finished = -1;

    // 商品的其它信息项
    public List<OrderExtraItem> extraItemlist = new ArrayList<>();

    /**
     * Defaults to empty rather than null, so toString prints it as ''.
     */
    public String noticeText = "";

    @Override
    public String toString() {
        // extraItemlist prints through the list's toString, which calls OrderExtraItem's toString;
        // that class doesn't override it, so each item shows as class name and hash.
        return "H5OrderInfo{" +
                "contentId=" + contentId +
                ", businessTypeId=" + businessTypeId +
                ", title='" + title + '\'' +
                ", contentTitle='" + contentTitle + '\'' +
                ", originPrice=" + originPrice +
                ", vipPrice=" + vipPrice +
                ", finished=" + finished +
                ", extraItemlist=" + extraItemlist +
                ", noticeText='" + noticeText + '\'' +
                '}';
    }
}
