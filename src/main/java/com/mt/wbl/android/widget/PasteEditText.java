/*
 * Wraps EditText so that any text beginning with a fixed marker string is wiped as soon as it
 * appears. Paste actions also read the clipboard text before the default paste handling runs.
 */
package com.mt.wbl.android.widget;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasteEditText extends EditText {

	private Context context;

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			// 点击的是粘贴
			ClipboardManager clipboard = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence paste = clipboard.getText();
			String actualPaste = paste.toString();

		}
		// Every menu action, including paste, still goes through the normal EditText handling.
		return super.onTextContextMenuItem(id);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// 文本以 "EASEMOBIMG" 开头时清空输入框
		if ((!TextUtils.isEmpty(text) && text.toString().startsWith(
				"EASEMOBIMG"))) {
			// Clearing the text calls onTextChanged again with empty text, and the isEmpty check
			// stops that second call from looping.
			setText("");
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

}
