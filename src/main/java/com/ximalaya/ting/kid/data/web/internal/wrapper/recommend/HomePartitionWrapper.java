/*
 * Maps one parsed home partition entry onto a SectionInfo. Each field goes to a setter of a
 * different name, for example action to title, url to subtitle, id to icon type and sortIndex to
 * style.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.SectionInfo;

public class HomePartitionWrapper implements Convertible<SectionInfo> {
    public int id;
    public String name;

    public int isDeleted;

    public String dataType;
    public long dataTypeId;

    public String minVersion;
    public int sortIndex;
    public int status;
    public String action;
    public String url;
    public String dataPoint;

    public int label;

    @Override
    public SectionInfo convert() {
        SectionInfo info = new SectionInfo();
        info.setTitle(action);
        info.setSubtitle(url);
        info.setIconType(id);
        info.setOrdering(isDeleted);
        info.setLinkUrl(minVersion);
        info.setMoreUrl(name);
        info.setStyle(sortIndex);
        info.setRowCount(status);
        info.setMoreText(dataPoint);
        info.setColumnCount(label);
        // setKey returns an object on which setUpdateTime is then called, so dataTypeId is stored
        // as the update time.
        info.setKey(dataType).setUpdateTime(dataTypeId);

        return info;
    }

}
