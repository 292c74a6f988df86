/*
 * Waiting page shown after the user starts authorisation. It registers itself as the
 * WeChatPayBleSender AuthCallback. When onCleared fires, it opens a new WeChatPayMainActivity one
 * second later and finishes itself, so the main page's checkAuth runs again. onDestroy detaches
 * the callback and drops any pending delayed run, so nothing is started after the page is gone.
 */
package com.alvalin.wechatpay.phoneside.activity;

import android.app.TwsActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalin.wechatpay.phoneside.R;
import com.alvalin.wechatpay.phoneside.auth.WeChatPayBleSender;
import com.alvalin.wechatpay.phoneside.helper.DeviceModelChecker;

/**
 * Callbacks come from WeChatPayBleSender, not WeChatPayAuthManager as on the main page.
 */
public class WeChatPayWaitAuthActivity extends TwsActivity implements View.OnClickListener, WeChatPayBleSender.AuthCallback {

    private TextView    cancelButton = null;
    private TextView    authFailButton = null;

    private Handler     handler = new Handler();
    private boolean watchMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide the title
        getTwsActionBar().hide();
        setContentView(R.layout.activity_wechat_pay_wait_auth);
        loadWatchMode();
        bindViews();
        // Pairs with clearAuthCallback in onDestroy.
        WeChatPayBleSender.getInstance().setAuthCallback(this);
    }

    private void loadWatchMode() {
        watchMode = DeviceModelChecker.isBohaiDevice(getApplicationContext());
    }

    private void bindViews() {
        cancelButton = (TextView)findViewById(R.id.tv_left_top_cancel);
        authFailButton = (TextView)findViewById(R.id.auth_fail);

        // setting auth fail button as underlined
        authFailButton.setText(Html.fromHtml("<u>" + authFailButton.getText() + "</u>"));
        cancelButton.setOnClickListener(this);
        authFailButton.setOnClickListener(this);
        // 授权失败入口默认隐藏
        authFailButton.setVisibility(View.GONE);
        ImageView imageViewTop = (ImageView) findViewById(R.id.img_top);
        TextView continueAuthMsg = (TextView)findViewById(R.id.tv_auth_continue);
        TextView openAppMsg = (TextView)findViewById(R.id.tv_auth_open_app);
        // Watch mode swaps the top image and the two hint texts; otherwise the layout defaults
        // stay.
        if (watchMode) {
            Drawable dw = getResources().getDrawable(R.drawable.pic_wechatpay_empower_bohai);
            imageViewTop.setImageDrawable(dw);
            continueAuthMsg.setText(R.string.wechat_pay_auth_watch_continue);
            openAppMsg.setText(R.string.wechat_pay_auth_watch_open_app);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WeChatPayBleSender.getInstance().clearAuthCallback();
        // Removes the pending onCleared runnable so a page that is closing does not launch the
        // main page.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left_top_cancel) {
            finish();
        } else if (v.getId() == R.id.auth_fail) {
            // 暂无处理
        }
    }

    @Override
    public void onCleared() {
        // Waits 1000 ms, then returns to a fresh main page and finishes this one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WeChatPayWaitAuthActivity.this, WeChatPayMainActivity.class);
                startActivity(intent);
                WeChatPayWaitAuthActivity.this.finish();
            }
        }, 1000);
    }

    /**
     * Opens the test page that simulates watch requests.
     */
    public void testProxy(View v) {
        startActivity(new Intent(this, ProxyTestActivity.class));
    }

}
