/*
 * Shows the settings screen and handles logout. onCreate takes the IM kit from the
 * LoginSampleHelper singleton, reads the stored userID and builds the avatar-URL preference key
 * from it; rows get click listeners only when the kit is present. Back finishes the screen;
 * account management, feedback and about each start their own activity; the praise row opens this
 * app's store listing; the exit button shows a confirmation dialog. Confirming starts an
 * asynchronous IM logout, and only its success callback clears the stored account, signs off
 * analytics, starts LoginActivity and finishes with RESULT_OK.
 */
package com.lanritor.mine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.customview.MyConfirmDialogUnique;
import com.lanritor.login.LoginActivity;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * quitDialog calls getLoginService on this without a null check; it is only reachable through
     * the exit button, and that button's listener is attached only when this is non-null.
     */
    private YWIMKit mIMKit;
    private RelativeLayout rlBack, rlAccountManage, rlFeedback, rlPraiseUs, rlAboutUs;
    private Button btnExit;
    private String userID;
    /**
     * Per-user preference key for the avatar URL, fixed when the screen is created; for example,
     * userID "42" gives "head_icon_url42", and logout writes "" under it.
     */
    private String urlKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new);
        mIMKit = LoginSampleHelper.getInstance().getIMKit();
        userID = PreferenceUtil.getUserStr(SettingActivity.this, "user", "userID");
        urlKey = "head_icon_url" + userID;
        // With no IM kit, initView is skipped, so no row or button gets a listener and the screen
        // only responds to the system back action.
        if (mIMKit != null) {
            initView();
        }
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.back_layout);
        rlBack.setOnClickListener(this);
        rlAccountManage = (RelativeLayout) findViewById(R.id.rl_account_manage);
        rlAccountManage.setOnClickListener(this);
        rlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rlFeedback.setOnClickListener(this);
        rlPraiseUs = (RelativeLayout) findViewById(R.id.rl_praise_us);
        rlPraiseUs.setOnClickListener(this);
        rlAboutUs = (RelativeLayout) findViewById(R.id.rl_about_us);
        rlAboutUs.setOnClickListener(this);
        btnExit = (Button) findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                this.finish();
                break;
            case R.id.rl_account_manage:
                Intent intent = new Intent(SettingActivity.this, AccountManageActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_feedback:
                Intent intentFeedback = new Intent(SettingActivity.this, FeedBackActivity.class);
                startActivity(intentFeedback);
                break;
            case R.id.rl_praise_us:
                try {
                    // A market: URI with this app's own package name asks an installed store app
                    // to open this app's listing.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK starts the store in its own task instead of stacking it on this
                    // screen.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);

                } catch (ActivityNotFoundException e) {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the market scheme; the toast reports that instead of crashing.
                    Toast.makeText(this, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_about_us:
                Intent intentAboutUs = new Intent(SettingActivity.this, AboutUsActivity.class);
                startActivity(intentAboutUs);
                break;
            case R.id.btn_exit:
                quitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog shows one confirm button; only its onAction starts the logout, so leaving the
     * dialog changes nothing.
     */
    private void quitDialog() {
        new MyConfirmDialogUnique(SettingActivity.this,
                getString(R.string.exit_account_confirm), getString(R.string.yes),
                new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {
                    @Override
                    public void onAction() {
                        IYWLoginService mLoginService = mIMKit.getLoginService();
                        // The logout runs asynchronously; the account data below is cleared only
                        // when it reports success.
                        mLoginService.logout(new IWxCallback() {
                            @Override
                            public void onSuccess(Object... arg0) {
                                // The helper's auto-login state is set to idle once the IM session
                                // has ended.
                                LoginSampleHelper.getInstance().setAutoLoginState(
                                        YWLoginState.idle);
                                // The two branches differ by the stored nSource: 0 clears the
                                // userID, username, password and avatar entries; any other value
                                // also revokes the QQ, Sina Weibo and WeChat authorizations. If
                                // the stored userID is null or empty, neither branch runs, yet
                                // sign-off and the move to the login screen still happen.
                                if (!StringUtil.isNullOrEmpty(PreferenceUtil
                                        .getUserStr(SettingActivity.this, "user", "userID"))
                                        && PreferenceUtil.getUserInt(SettingActivity.this, "user",
                                        "nSource") == 0) {
                                    PreferenceUtil.putUserStr(SettingActivity.this, "user",
                                            "userID", "");
                                    PreferenceUtil.putUserStr(SettingActivity.this, "user",
                                            "username", "");
                                    PreferenceUtil.putUserStr(SettingActivity.this, "user", "pwd",
                                            "");
                                    PreferenceUtil.putDefStr(SettingActivity.this, urlKey, "");
                                } else if (!StringUtil.isNullOrEmpty(PreferenceUtil
                                        .getUserStr(SettingActivity.this, "user", "userID"))
                                        && PreferenceUtil.getUserInt(SettingActivity.this, "user",
                                        "nSource") != 0) {
                                    // Each platform is checked with isValid first, so
                                    // removeAccount runs only for platforms that currently hold an
                                    // authorization.
                                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                                    Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                                    if (qq.isValid()) {
                                        // 移除授权状态和本地缓存，下次授权会重新授权
                                        qq.removeAccount();
                                    }
                                    if (sinaWeibo.isValid()) {
                                        // 移除授权状态和本地缓存，下次授权会重新授权
                                        sinaWeibo.removeAccount();
                                    }
                                    if (wechat.isValid()) {
                                        // 移除授权状态和本地缓存，下次授权会重新授权
                                        wechat.removeAccount();
                                    }

                                    PreferenceUtil.putUserStr(SettingActivity.this, "user",
                                            "userID", "");
                                    PreferenceUtil.putUserStr(SettingActivity.this, "user",
                                            "username", "");
                                    PreferenceUtil.putUserStr(SettingActivity.this, "user", "pwd",
                                            "");
                                    // nSource is reset to 0 so that, until a new value is stored,
                                    // a later logout takes the first branch.
                                    PreferenceUtil.putUserInt(SettingActivity.this, "user",
                                            "nSource", 0);
                                    PreferenceUtil.putDefStr(SettingActivity.this, urlKey, "");
                                }
                                // Ends the analytics profile session before the login screen
                                // opens.
                                MobclickAgent.onProfileSignOff();
                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                startActivity(intent);
                                // The result is set before finish, so the activity that started
                                // this screen sees RESULT_OK.
                                SettingActivity.this.setResult(Activity.RESULT_OK);
                                SettingActivity.this.finish();
                            }

                            @Override
                            public void onError(int arg0, String arg1) {
                            }

                            @Override
                            public void onProgress(int process) {
                            }
                        });
                    }
                });
    }
}
