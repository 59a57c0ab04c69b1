/*
 * One mutable column entry with id, type, title, sort and enabled flag, plus optional content and
 * spacer references.
 */
package com.ximalaya.ting.kid.domain.model.column;

public class ColumnEntry {
	public long id;

	public int type;
	public String title;
	public int sort;
	public boolean enabled;

	public HomeSection content;
	public ColumnSpacer spacer;
}
