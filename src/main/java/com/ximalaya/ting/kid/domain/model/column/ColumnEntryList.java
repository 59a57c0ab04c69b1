/*
 * Wraps a list of column entries; entries stays null until assigned.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class ColumnEntryList {

	public List<ColumnEntry> entries;
}
