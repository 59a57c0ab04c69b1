/*
 * Response envelope whose data converts into a DetailHolder holding an album detail, a course
 * detail, both or neither.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.album.DetailHolder;
import com.ximalaya.ting.kid.domain.model.course.CourseDetail;

public class ProductWrapper extends BaseWrapper<ProductWrapper.Data> {

    public static class Data implements Convertible<DetailHolder> {

        public AlbumDetailWrapper albumDetail;
        public CourseDetail courseDetail;
        public int type;

        @Override
        public DetailHolder convert() {
            DetailHolder holder = new DetailHolder();
            // The album detail is converted only when present, so a missing one leaves the
            // holder's album detail unset.
            if (albumDetail != null) {
                holder.setAlbumDetail(albumDetail.convert());
            }

            // courseDetail is already a domain object, so it is stored without conversion.
            if(courseDetail != null){
                holder.setCourseDetail(courseDetail);
            }

            // The view type is set even when both details are absent.
            holder.setViewType(type);

            return holder;
        }
    }

}
