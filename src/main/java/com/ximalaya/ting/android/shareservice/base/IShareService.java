/*
 * Declares the share service contract that ShareServiceImpl fulfils: running a share by
 * destination object or by name, releasing a destination's data, and keeping, looking up and
 * sorting the list of destinations.
 */
package com.ximalaya.ting.android.shareservice.base;

import android.app.Activity;

import com.ximalaya.ting.android.routeservice.base.IService;
import com.ximalaya.ting.android.shareservice.AbstractShareType;
import com.ximalaya.ting.android.shareservice.ShareModel;

import java.util.List;

public interface IShareService extends IService{

    void share(IShareDstType sharedDstType, Activity from, ShareModel shareModel, IShareResultCallBack callBack);

    void releaseShareTypeCallback(IShareDstType sharedDstType);

    void share(String type, Activity from, ShareModel shareModel, IShareResultCallBack callBack);

    List<AbstractShareType> getShareDstTypes();

    void addShareType(AbstractShareType shareType);

    AbstractShareType queryShareType(String type);

    void sortShareDstType(List<AbstractShareType> list);

}
