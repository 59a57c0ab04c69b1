/*
 * Response wrapper that leaves its payload untyped, as a plain Object.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

public class RankAlbumWrapper extends BaseWrapper<Object> {
}
