/*
 * Bottom-anchored input dialog whose settings are stored by setters and only applied in onCreate,
 * so they must be set before it is first shown. onCreate inflates the layout and configures the
 * window, looks up the edit field and OK button, then applies hint, button text, input type,
 * length limit and default text. Tapping OK or pressing send, done or Enter passes the current
 * text to the OnPromptClick listener and then dismisses the dialog.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ximalaya.huibenguan.android.R;

public class InputDialog extends XmBaseDialog {
	private EditText mEditText;
	private String mBtnOkText;
	private OnPromptClick mBtnOkClickListener;
	private String mPlaceHolderText;
	private String mInputType;
	private TextView mTvOK;
	private int mMaxLength;
	private String mDefaultText;

	public InputDialog(Context context) {
		super(context, R.style.host_share_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the content view must be set before findViewById, and the views must
		// exist before apply() touches them.
		initUI();
		initView();
		apply();
	}

	private void apply() {
		if(!TextUtils.isEmpty(mPlaceHolderText)) {
			mEditText.setHint(mPlaceHolderText);
		}

		if(!TextUtils.isEmpty(mBtnOkText)) {
			mTvOK.setText(mBtnOkText);
		}

		// Only "number" and "password" change the input type; any other value keeps the layout's
		// default.
		if(!TextUtils.isEmpty(mInputType)) {
			if("number".equals(mInputType)){
				mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if("password".equals(mInputType)) {
				mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
		}
		// 0 means no limit, which also covers the default when setMaxLength is never called.
		if(mMaxLength != 0) {
			mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
		}

		if(!TextUtils.isEmpty(mDefaultText)) {
			int defaultTextLen = mDefaultText.length();
			// Example: default text "hello" with max length 3 becomes "hel", while with max length
			// 0 it is kept whole; the cursor is then placed at the end.
			if(defaultTextLen > mMaxLength && mMaxLength > 0) {
				mDefaultText = mDefaultText.substring(0, mMaxLength);
			}
			mEditText.setText(mDefaultText);
			mEditText.setSelection(mDefaultText.length());
		}

		mTvOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(mBtnOkClickListener != null) {
					mBtnOkClickListener.onClick(mEditText.getText().toString());
				}

				if(isShowing()) {
					dismiss();
				}
			}
		});

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				// Enter counts only on its key-down event, so one hardware key press does not
				// confirm twice.
				boolean isEnterKey = (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()
						&& keyEvent.getAction() == KeyEvent.ACTION_DOWN);
				// Returning false for other actions lets the editor handle them normally.
				if (actionId != EditorInfo.IME_ACTION_SEND && actionId != EditorInfo.IME_ACTION_DONE && !isEnterKey) {
					return false;
				}

				if (mBtnOkClickListener != null) {
					mBtnOkClickListener.onClick(mEditText.getText().toString());
				}
				if (isShowing()) {
					dismiss();
				}
				return true;
			}
		});

		mEditText.requestFocus();
	}

	public void setPlaceHolderText(String text) {
		mPlaceHolderText = text;
	}

	public void setInputType(String inputType) {
		this.mInputType = inputType;
	}

	public void setMaxLength(int maxLength) {
		mMaxLength = maxLength;
	}

	public void setDefaultText(String text) {
		this.mDefaultText = text;
	}

	public void setBtnOkListener(String btnText, OnPromptClick clickListener) {
		this.mBtnOkText = btnText;
		mBtnOkClickListener = clickListener;
	}

	private void initView() {
		mEditText = (EditText) findViewById(R.id.edit_input);
		mTvOK = (TextView) findViewById(R.id.ok_btn);
	}

	private void initUI() {
		setContentView(R.layout.hybrid_dialog_input);

		Window window = getWindow();
		// No dimming behind, full width at the bottom, and the keyboard shown as soon as the
		// dialog appears.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.host_popup_window_from_bottom_animation);

		setCanceledOnTouchOutside(true);
	}

	public interface OnPromptClick { void onClick(String result); }

}
