/*
 * Home page of the pay feature. onCreate registers this activity as the WeChatPayAuthManager
 * callback and calls checkAuth. While that runs the looping progress animation shows, and
 * onAuthResult then swaps to the authorised layout, the guide layout or the wait-auth page.
 * De-auth runs from a confirm dialog to performDeAuth to requestDeAuth, and its result comes back
 * through onDeAuthResult. A hidden run of taps on the title opens PayCodeShowActivity, but only
 * when logging is enabled.
 */
package com.alvalin.wechatpay.phoneside.activity;

import android.app.Activity;
import android.app.TwsActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TwsLottieDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.alvalin.wechatpay.phoneside.R;
import com.alvalin.wechatpay.phoneside.auth.WeChatPayAuthManager;
import com.alvalin.wechatpay.phoneside.helper.DeviceModelChecker;
import com.alvalin.wechatpay.phoneside.util.PrefsUtils;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.assistant.widget.Toast;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.util.NetworkUitls;
import com.tencent.tws.util.PwsUtils;

import qrom.component.log.QRomLog;

/**
 * 微信支付主页
 * */
public class WeChatPayMainActivity extends TwsActivity implements View.OnClickListener, WeChatPayAuthManager.AuthCallback {

    private static final String TAG = "WeChatPayMainActivity";

    private TextView    authNowButton = null;
    private TextView    authStatusText = null;
    private TextView    deAuthButton = null;
    private RelativeLayout progressLayout;
    private RelativeLayout  authedLayout;
    private RelativeLayout  guideLayout;
    private ImageView   backButton;
    private LottieAnimationView progressAnimation;
    private TextView  authTitle;

    private boolean watchMode = false;
    
    private TwsLottieDialog loadingDialog;

    /**
     * Used for the 500 ms delayed dismissal of the de-auth loading dialog.
     */
    private Handler handler = new Handler();
    
    // 在限定时间内连续点击标题15次则打开付款码页面
    private long[] mHits = new long[15];
    /**
     * Keeps the last 15 tap times in a sliding window: each tap shifts the array left and writes
     * the time of the newest tap. The page opens when the oldest of the 15 is within timeLimit of
     * now. For example, taps every 100 ms from 0 to 1400 ms give mHits[0]=0 ≥ 1400−3000, so it
     * opens. Resetting the array means the next opening needs 15 fresh taps.
     */
    private void handleSecretTaps(int numTapRequired, long timeLimit) {
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - timeLimit)) {
            mHits = new long[15];
            QRomLog.d(TAG, "=====================打开付款码页面=====================");
            startActivity(new Intent(this, PayCodeShowActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTwsActionBar().setTitle(R.string.app_name);
        getTwsActionBar().hide();
        setContentView(R.layout.activity_wechat_pay_main);
        loadWatchMode();
        bindViews();
        // The callback is set before checkAuth so the result can arrive through onAuthResult.
        WeChatPayAuthManager.getInstance().setAuthCallback(this);
        WeChatPayAuthManager.getInstance().checkAuth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading animation plays only while the page is resumed and pauses in onPause.
        progressAnimation.playAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        progressAnimation.pauseAnimation();
    }

    @Override
    protected void onDestroy() {
        // Detaches the callback so the manager stops calling into this activity once it is
        // destroyed.
        WeChatPayAuthManager.getInstance().clearAuthCallback();
        super.onDestroy();
    }

    private void loadWatchMode() {
        // When true, bindViews, showDeAuthDialog and onDeAuthResult use the watch images and
        // strings. Otherwise they use the band ones.
        watchMode = DeviceModelChecker.isBohaiDevice(getApplicationContext());
    }

    private void bindViews() {
        authNowButton = (TextView) findViewById(R.id.auth_now);
        authStatusText = (TextView) findViewById(R.id.tv_auth_status_msg);
        deAuthButton = (TextView) findViewById(R.id.de_auth);
        progressLayout = (RelativeLayout)findViewById(R.id.rlayout_progressView);
        authedLayout = (RelativeLayout)findViewById(R.id.rlayout_authed);
        guideLayout = (RelativeLayout)findViewById(R.id.rlayout_guide_auth);
        backButton = (ImageView) findViewById(R.id.iv_top_left_back);

        // setting deAuth button as underlined
        deAuthButton.setText(Html.fromHtml("<u>" + deAuthButton.getText() + "</u>"));
        authNowButton.setOnClickListener(this);
        deAuthButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        progressAnimation = (LottieAnimationView)findViewById(R.id.progressLoadingView);
        // Loops until onAuthResult or onError pauses it.
        progressAnimation.setAnimation("loading.json");
        progressAnimation.loop(true);

        ImageView imageViewTop = (ImageView) findViewById(R.id.imageview_top);
        authTitle = (TextView) findViewById(R.id.tv_auth_title);
        authTitle.setOnClickListener(this);
        TextView guideAuthTitle = (TextView) findViewById(R.id.tv_guide_auth_title);
        TextView guideAuthMsg = (TextView) findViewById(R.id.tv_guide_auth_msg);
        // The layout's default texts and image are the band versions; only watch mode overrides
        // them.
        if (watchMode) {
            Drawable dw = getResources().getDrawable(R.drawable.pic_wechatpay);
            imageViewTop.setBackground(dw);
            authTitle.setText(R.string.wechat_pay_watch);
            guideAuthTitle.setText(R.string.wechat_pay_auth_watch_guide_title);
            guideAuthMsg.setText(R.string.wechat_pay_auth_watch_guide_msg);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping authorise clears the first-intent flag before going on. That is why a later
        // unauthorised result opens the wait page directly instead of showing the guide again.
        if (v.getId() == R.id.auth_now) {
            // 点击立即授权后不再视为首次开通
            PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_pay_first_intent", false);
            // 已设置密码则直接进入等待授权页面，否则先引导设置密码
            if(PwsUtils.hasSetPassword()) {
                openWaitAuth();
            } else {
                // Request code 16 must match the check in onActivityResult.
                PwsUtils.startPwdGuideActivityForResult(this, 16, true);
            }
        } else if (v.getId() == R.id.de_auth) {
            // 弹出解除授权确认框
            showDeAuthDialog();
        } else if (v.getId() == R.id.iv_top_left_back) {
            finish();
        } else if (v.getId() == R.id.tv_auth_title && isLogEnabled()) {
            // 15 taps within 3000 ms, counted only while isLogEnabled is true.
            handleSecretTaps(15, 3000);
        }
    }

    private boolean isLogEnabled() {
        SharedPreferences preferences = GlobalObj.g_appContext.getSharedPreferences("sp_log",
                Context.MODE_PRIVATE);
        // If the "key_show_log" preference has never been written, this falls back to whether
        // QRomLog is open.
        return preferences.getBoolean("key_show_log", QRomLog.isQRomLogOpen());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful password setup moves on; cancelling leaves the user on this page.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            openWaitAuth();
        }
    }
    
    private void openWaitAuth() {
        Intent intent = new Intent(WeChatPayMainActivity.this, WeChatPayWaitAuthActivity.class);
        startActivity(intent);
        // Finishes so Back does not return here. The wait page starts a new main page after its
        // onCleared callback.
        WeChatPayMainActivity.this.finish();
    }
    
    private void showDeAuthDialog() {
        String bandTip = getResources().getString(R.string.wechat_pay_de_auth_band_dialog_title);
        String dialogTitle = watchMode ? getResources().getString(R.string.wechat_pay_de_auth_watch_dialog_title) : bandTip;
        // Button index 0 is de-auth and 1 is cancel; only index 0 calls performDeAuth.
        final AlertDialog dialog = new AlertDialog.Builder(this, true).setMessage(dialogTitle).setBottomButtonItems(new String[] { getString(R.string.wechat_pay_de_auth), getString(R.string.wechat_pay_de_auth_cancel) }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    performDeAuth();
                }
            }
        }).show(true);

        // After 50 ms, colours the first bottom button (de-auth) red through a new Handler.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                TextView positiveBtn = (TextView) dialog.getBottomButtons().getChildAt(0);
                positiveBtn.setTextColor(Color.RED);
            }
        }, 50);
    }
    
    private void performDeAuth() {
        // Without a network connection only a toast is shown. No loading dialog is created and no
        // request is sent.
        if (NetworkUitls.isNetConnected()) {
            // onDeAuthResult later updates and dismisses this dialog.
            loadingDialog  = TwsLottieDialog.show(this, getResources().getString(R.string.wechat_pay_de_auth_ing), true, null);
            WeChatPayAuthManager.getInstance().requestDeAuth();
        } else {
            Toast.makeText(getApplicationContext(), R.string.wechat_pay_not_net_work, 0).show();
        }
    }

    @Override
    public void onAuthResult(boolean result) {
        // Authorised: the action bar and authorised layout appear, and the guide and progress
        // views are hidden.
        if (result) {
            getTwsActionBar().show();
            authedLayout.setVisibility(View.VISIBLE);
            guideLayout.setVisibility(View.GONE);
            progressAnimation.pauseAnimation();
            progressLayout.setVisibility(View.GONE);
        } else {
            progressAnimation.pauseAnimation();
            progressLayout.setVisibility(View.GONE);

            authedLayout.setVisibility(View.GONE);
            // Defaults to true. It becomes false on an authorise tap and true again after a
            // successful deAuth in WeChatPayApiImpl. Not first, with a password set, goes straight
            // to the wait page. Every other unauthorised case shows the guide.
            boolean isFirstIntent = PrefsUtils.getBoolean(GlobalObj.g_appContext, "wechat_pay_first_intent", true);
            if (isFirstIntent) {
                guideLayout.setVisibility(View.VISIBLE);
            } else if(PwsUtils.hasSetPassword()) { // 没有授权，并且非首次，并且设置了密码，则进入授权界面，否则则设置密码
                openWaitAuth();
            } else {
                guideLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDeAuthResult(boolean result) {
        // On success the de-auth button is hidden and the title switches to the cancelled text.
        // The outcome shows in the loading dialog for 500 ms, or as a toast if the dialog was
        // already closed.
        if (result) {
            deAuthButton.setVisibility(View.GONE);
            if (loadingDialog.isShowing()) {
                loadingDialog.setMessage(getResources().getString(R.string.wechat_pay_de_auth_suc));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 500);
            } else {
                Toast.makeText(getApplicationContext(), R.string.wechat_pay_de_auth_suc, 0).show();
            }
            if (watchMode) {
                authTitle.setText(R.string.wechat_pay_watch_cancel);
            } else {
                authTitle.setText(R.string.wechat_pay_band_cancel);
            }
        } else {
            // On failure the message is shown the same way but the page is left unchanged.
            if (loadingDialog.isShowing()) {
                loadingDialog.setMessage(getResources().getString(R.string.wechat_pay_de_auth_fail));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 500);
            } else {
                Toast.makeText(getApplicationContext(), R.string.wechat_pay_de_auth_fail, 0).show();
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        // Any error stops the animation, toasts the code and closes the page.
        progressAnimation.pauseAnimation();
        Toast.makeText(getApplicationContext(), "exception "+errorCode, 0).show();
        finish();
    }
}
