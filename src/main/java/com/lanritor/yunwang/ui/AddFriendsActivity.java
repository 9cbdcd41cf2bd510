/*
 * Shows the screen for adding friends: a back control and four tappable rows, each of which opens
 * another screen. The activity is its own click listener, so initView points every row at this,
 * and onClick picks the action from the clicked view's id.
 */
package com.lanritor.yunwang.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.mine.MyQrCodeNewActivity;
import com.zxingtest.zxing.CaptureActivity;

public class AddFriendsActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout rlBack;
    private LinearLayout llMyQrcode;
    private RelativeLayout rlScanAddFriend;
    private RelativeLayout rlPhoneContact;
    private TextView tvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_freinds_activity);
        initView();
    }

    /**
     * Each lookup casts to the view type used in add_freinds_activity, and the listener is set
     * right away, so every id listed here must exist in that layout.
     */
    private void initView() {
         rlBack = (RelativeLayout) findViewById(R.id.back_layout);
         rlBack.setOnClickListener(this);
         llMyQrcode = (LinearLayout) findViewById(R.id.ll_myqrcode);
         llMyQrcode.setOnClickListener(this);
        rlScanAddFriend = (RelativeLayout) findViewById(R.id.rl_scan_addfriend);
        rlScanAddFriend.setOnClickListener(this);
        rlPhoneContact = (RelativeLayout) findViewById(R.id.rl_phone_contact);
        rlPhoneContact.setOnClickListener(this);
        tvSearch = (TextView) findViewById(R.id.tv_to_search);
        tvSearch.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Back closes this screen. The other four ids each start an activity with no extras:
        // search, own QR code, the QR scanner and phone contacts. Any other id does nothing.
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
            case R.id.tv_to_search:
                Intent intent = new Intent(this,SearchToAddFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_myqrcode:
                Intent mIntent = new Intent(this, MyQrCodeNewActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_scan_addfriend:
                Intent iIntent = new Intent(this, CaptureActivity.class);
                startActivity(iIntent);
                break;
            case R.id.rl_phone_contact:
                Intent eIntent = new Intent(this, AddPhoneContactsActivity.class);
                startActivity(eIntent);
                break;
        }
    }
}
