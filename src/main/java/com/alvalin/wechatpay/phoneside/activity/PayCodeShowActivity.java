/*
 * Shows the pay codes held by the WeChatPayBleSender singleton as a list, filled once in onCreate
 * and rebuilt whenever an "action.PAY_CODE" broadcast arrives. The receiver is registered in
 * onCreate and unregistered in onDestroy, so updates reach the list only while the activity
 * exists.
 */
package com.alvalin.wechatpay.phoneside.activity;

import android.app.TwsActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvalin.wechatpay.phoneside.R;
import com.alvalin.wechatpay.phoneside.auth.WeChatPayBleSender;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示付款码信息页面
 */
public class PayCodeShowActivity extends TwsActivity {

    private ListView listView;
    private ArrayAdapter<String> adapter;
    
    /**
     * Reloads from the singleton rather than reading intent extras; clear, addAll, then
     * notifyDataSetChanged replaces the whole list in one refresh.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.clear();
            adapter.addAll(formatCodes(WeChatPayBleSender.getInstance().getPayCodes()));
            adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Numbers every entry except the last from 1, and shows the last one after the
     * wechat_pay_code_valid_period text instead of a number. For example ["a","b","x"] gives "1.
     * a", "2. b" and that text followed by "x". An empty list gives an empty result.
     */
    private List<String> formatCodes(List<String> codes) {
        List<String> formatedCodes = new ArrayList<String>();
        int size = codes.size();
        if (size > 0) {
            for (int i = 0; i < size - 1; i++) {
                formatedCodes.add((i + 1) + ". " + codes.get(i));
            }
            formatedCodes.add(getString(R.string.wechat_pay_code_valid_period) + codes.get(size - 1));
        }
        return formatedCodes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTwsActionBar().setTitle(R.string.wechat_my_pay_code);
        setContentView(R.layout.activity_wechat_pay_code_show);
        listView = (ListView) findViewById(R.id.paycode_listview);
        adapter = new ArrayAdapter<String>(this, R.layout.list_item_code);
        adapter.addAll(formatCodes(WeChatPayBleSender.getInstance().getPayCodes()));
        listView.setAdapter(adapter);
        registerReceiver(receiver, new IntentFilter("action.PAY_CODE"));
    }
    
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    };
    
    
}
