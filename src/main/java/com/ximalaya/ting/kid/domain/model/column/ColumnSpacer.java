/*
 * An empty marker type that ColumnEntry holds in its spacer field.
 */
package com.ximalaya.ting.kid.domain.model.column;

public class ColumnSpacer {
}
