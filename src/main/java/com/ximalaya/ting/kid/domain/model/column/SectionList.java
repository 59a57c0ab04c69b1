/*
 * A list of section infos and a total, set separately; total is not derived from the list size.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.util.List;

public class SectionList {

    private List<SectionInfo> sections;
    private int total;

    public void setSections(List<SectionInfo> sections) {
        this.sections = sections;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
