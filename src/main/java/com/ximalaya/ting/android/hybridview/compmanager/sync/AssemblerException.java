/*
 * Checked exception for assembly failures that carries a numeric error code. getErrorMsg maps that
 * code to text through AssembleError.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

/**
 * 组装错误
 */
public class AssemblerException extends Exception {

	private int assembleError;

	public AssemblerException(int errorCode) {
		super();
		this.assembleError = errorCode;
	}

	public AssemblerException(int errorCode, String msg) {
		super(msg);
		assembleError = errorCode;
	}

	public int getErrorCode() {
		return assembleError;
	}

	public String getErrorMsg() {
		return AssembleError.getErrorMsg(assembleError);
	}
}
