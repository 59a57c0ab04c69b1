/*
 * A type code and an image list for one home block.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class YouZanBlock {

	public int type;
	/**
	 * Starts as the shared immutable empty list, so it is not null until reassigned, and adding to
	 * it throws UnsupportedOperationException.
	 */
	public List<HomeYouZanImage> images = Collections.emptyList();

}
