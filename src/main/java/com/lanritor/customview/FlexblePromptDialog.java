/*
 * A dialog with one text line and a confirm button, using the prompt_dialog_flexble layout. The
 * text is stored by setContent and only applied when onCreate builds the view. The optional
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

public class FlexblePromptDialog extends Dialog {

	/**
	 * Stored by every constructor; it is not read anywhere in this class.
	 */
	private Context context;
	
	private TextView prompt_dialog_content;
	private Button prompt_dialog_confirm;
	private String content;
	private OnClickConfirmListener cListener;

	public FlexblePromptDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public FlexblePromptDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public FlexblePromptDialog(Context context, int theme, OnClickConfirmListener cListener) {
		super(context, theme);
		this.context = context;
		this.cListener = cListener;
	}
	
	/**
	 * Call this before the first show(). onCreate copies the text into the view only once, so
	 * later calls change the field but not what is displayed.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.prompt_dialog_flexble);
		prompt_dialog_content = (TextView) findViewById(R.id.prompt_dialog_content);
		prompt_dialog_content.setText(content);
		prompt_dialog_confirm = (Button) findViewById(R.id.prompt_dialog_confirm);
		prompt_dialog_confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The one- and two-argument constructors leave cListener null; with those, the
				// button only dismisses the dialog.
				if (cListener != null) {
					// Runs before dismiss(), so the dialog is still showing while the callback
					// executes.
					cListener.onConfirm();
				}
				dismiss();
			}
		});
	}
	
	public interface OnClickConfirmListener {
		public void onConfirm();
	}
	
}
