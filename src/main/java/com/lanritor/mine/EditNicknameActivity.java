/*
 * Edits the nickname, prefilled from the "nickname" extra. Input is rejected if it is empty or
 * longer than 20 characters; otherwise nickName is posted with the stored userID through
 * MineHelper.updatePersonalInfo. On the reply "1" the screen calls MineHelper.editIMUser and
 * ignores its result, shows a success message, saves the nickname under "user"/"username" in
 * preferences, and finishes.
 */
package com.lanritor.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

/** 
 * EditNicknameActivity<br>
 * 个人中心--修改资料--修改昵称
 */
public class EditNicknameActivity extends BaseActivity implements OnClickListener{
	
	private EditText etNickname; //昵称编辑框
	private TextView tvOk; //确定
	private RelativeLayout rlBack; //返回
	private String nicknameStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_nickname);
		
		nicknameStr = getIntent().getStringExtra("nickname");
		initView();
	}
	//初始化
	private void initView(){
		rlBack = (RelativeLayout)findViewById(R.id.back_layout);
		tvOk = (TextView)findViewById(R.id.tv_ok);
		rlBack.setOnClickListener(this);
		tvOk.setOnClickListener(this);
		
		etNickname = (EditText)findViewById(R.id.et_nickname);
		etNickname.setText(nicknameStr);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.tv_ok:
			// Final because the success callback stores it in preferences.
			final String nickname = etNickname.getEditableText().toString();
			if (TextUtils.isEmpty(nickname)) {
				ToastUtil.show(EditNicknameActivity.this, R.string.input_username_hint);
				return;
			}
			// length counts UTF-16 units: a 20-character name passes, and a 21-character one shows
			// the error and sends nothing.
			if (nickname.length()>20) { //最大长度20
				ToastUtil.show(EditNicknameActivity.this, getString(R.string.username_error));
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put("userID", PreferenceUtil.getUserStr(this, "user", "userID"));
			params.put("nickName", nickname);
			
			MineHelper.updatePersonalInfo(EditNicknameActivity.this, params, new UiContentListener() {
				
				@Override
				public void getUiContent(Object uiContent) {
					// The local copy and the IM call happen only after the server returns "1".
					if (uiContent!=null&&((String)uiContent).equals("1")) {
						RequestParams params = new RequestParams();
						params.put("userID", PreferenceUtil.getUserStr(EditNicknameActivity.this, "user", "userID"));
						// Fired without waiting. The screen finishes right away, and the empty
						// callback discards the reply.
						MineHelper.editIMUser(EditNicknameActivity.this, params, new UiContentListener() {
							
							@Override
							public void getUiContent(Object uiContent) {
								
							}
						});
						ToastUtil.show(EditNicknameActivity.this, R.string.update_success);
						// Saving under "user"/"username" lets other screens that read this key see
						// the new name.
						PreferenceUtil.putUserStr(EditNicknameActivity.this, "user", "username", nickname);
						finish();
					}
				}
			});
			
			
		
			break;
		}
		
	}
}
