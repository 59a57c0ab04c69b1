package com.ximalaya.ting.kid.domain.model.album

import com.ximalaya.ting.kid.domain.model.track.Track

/**
 * 专辑详情、音频及提示
 */
class AlbumBundle(
    private val hint: String,
    private val albumDetail: AlbumDetail,
    private val track: Track
) {
}
