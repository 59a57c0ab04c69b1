/*
 * Keeps a list of share destinations and runs a share through one of them, chosen either directly
 * or by its name string. init fills the list with five built-in destinations, addShareType appends
 * more, and queryShareType finds the first whose enName equals the given name. Each share first
 * releases the data of the destination used by the previous share, then records the new one as
 * current before running its share action.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.content.Context;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.IShareService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareServiceImpl implements IShareService {

    /**
     * Returned as is by getShareDstTypes, so callers that change that list change this one.
     */
    private List<AbstractShareType> shareDstTypes = new ArrayList<AbstractShareType>();
    private Context context;
    /**
     * Destination of the latest share call, kept so the next share can release it; null before the
     * first share or after a share with null.
     */
    private IShareDstType currentShareDstType;

    @Override
    public void share(IShareDstType sharedDstType, Activity from, ShareModel shareModel, IShareResultCallBack callBack) {
        // Runs even when sharedDstType is null, so passing null only releases the previous
        // destination and clears the current one.
        releaseShareTypeCallback(currentShareDstType);
        currentShareDstType = sharedDstType;
        if (sharedDstType != null) {
            sharedDstType.doShareAction(from, shareModel, callBack);
        }
    }

    @Override
    public void releaseShareTypeCallback(IShareDstType shareType) {
        if (shareType != null) {
            shareType.releaseData();
        }
    }

    @Override
    public void share(String type, Activity from, ShareModel shareModel, IShareResultCallBack callBack) {
        if (type != null) {
            // A name with no match gives null from queryShareType, which the typed share handles
            // as described there.
            share(queryShareType(type), from, shareModel, callBack);
        }
    }

    @Override
    public List<AbstractShareType> getShareDstTypes() {
        return shareDstTypes;
    }

    @Override
    public void addShareType(AbstractShareType shareType) {
        // Duplicates are judged by contains, that is by the equals of AbstractShareType.
        if (shareDstTypes.contains(shareType)) {
            return;
        }
        shareDstTypes.add(shareType);
    }

    @Override
    public AbstractShareType queryShareType(String type) {
        for (int i = 0; i < shareDstTypes.size(); i++) {
            // Returns the first match in list order; a null entry in the list would fail here.
            if (shareDstTypes.get(i).enName.equals(type)) {
                return shareDstTypes.get(i);
            }
        }
        return null;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        shareDstTypes.add(new ShareToWXCircle(IShareDstType.CommonShareType.TYPE_WX_CIRCLE));
        shareDstTypes.add(new ShareToWX(IShareDstType.CommonShareType.TYPE_WX));
        shareDstTypes.add(new ShareToSinaWB(IShareDstType.CommonShareType.TYPE_SINA_WB));
        shareDstTypes.add(new ShareToQQ(IShareDstType.CommonShareType.TYPE_QQ));
        shareDstTypes.add(new ShareToQZone(IShareDstType.CommonShareType.TYPE_QZONE));
    }

    /**
     * 对列表进行排序
     */
    @Override
    public void sortShareDstType(List<AbstractShareType> list) {
        if (list == null) return;
        Collections.sort(list, new Comparator<AbstractShareType>() {

            @Override
            public int compare(AbstractShareType o1, AbstractShareType o2) {
                return compareByIndex(o1, o2);
            }

            public int compareByIndex(AbstractShareType o1, AbstractShareType o2) {
                // Orders by ascending index; for example, indexes 3, 1, 2 sort to 1, 2, 3.
                return o1.index < o2.index ? -1 : 1;
            }
        });
    }


}
