/*
 * Holds an album detail, a course detail and a view type code, filled only through setters.
 * Nothing here requires either detail to be set, so either may be null.
 */
package com.ximalaya.ting.kid.domain.model.album;

import com.ximalaya.ting.kid.domain.model.course.CourseDetail;

public class DetailHolder {

    private AlbumDetail albumDetail;
    private CourseDetail courseDetail;
    private int viewType;

    public void setAlbumDetail(AlbumDetail albumDetail) {
        this.albumDetail = albumDetail;
    }

    public void setCourseDetail(CourseDetail courseDetail) {
        this.courseDetail = courseDetail;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
