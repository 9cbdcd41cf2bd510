/*
 * The same one-button prompt dialog as the flexible variant, but built from the prompt_dialog
 * layout. The text passed to setContent is applied once, in onCreate, and an optional confirm
 * listener runs before the dialog closes.
 */
package com.lanritor.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanritor.R;

/**
 * 提示dialog
 */
public class PromptDialog extends Dialog {

	/**
	 * Stored by every constructor but not read within this class.
	 */
	private Context context;
	
	private TextView prompt_dialog_content;
	private Button prompt_dialog_confirm;
	private String content;
	private OnClickConfirmListener cListener;

	public PromptDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public PromptDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public PromptDialog(Context context, int theme, OnClickConfirmListener cListener) {
		super(context, theme);
		this.context = context;
		this.cListener = cListener;
	}
	
	/**
	 * Only takes effect if called before the dialog is first shown; onCreate reads the field once
	 * and never refreshes the view.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.prompt_dialog);
		prompt_dialog_content = (TextView) findViewById(R.id.prompt_dialog_content);
		prompt_dialog_content.setText(content);
		prompt_dialog_confirm = (Button) findViewById(R.id.prompt_dialog_confirm);
		prompt_dialog_confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the three-argument constructor there is no listener, and the button only
				// dismisses.
				if (cListener != null) {
					cListener.onConfirm();
				}
				// Dismissal happens after the callback returns, even if the callback itself showed
				// something new.
				dismiss();
			}
		});
	}
	
	public interface OnClickConfirmListener {
		public void onConfirm();
	}

}
