/*
 * Serves as an NFC test screen whose two buttons switch selectMode between reading and writing.
 * While the activity is in front, NfcUtils foreground dispatch routes tag intents to onNewIntent,
 * which reads or writes the tag according to the current mode and reports the outcome in a toast.
 */
package com.bribenex.tools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bribenex.tools.R;
import com.bribenex.tools.activity.utils.NfcUtils;
import com.bribenex.util.ToastUtils;

public class secondActivity extends AppCompatActivity {
    private static final String read = "当前模式：读取";
    private static final String write = "当前模式：写入";

    private NfcUtils mNfcUtils;
    // 3: 读取模式, 1: 写入模式
    private int selectMode = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secound);
        final TextView textView = (TextView) findViewById(R.id.textView);
        // Created in onCreate so that the dispatch calls in onResume and onPause have an instance.
        mNfcUtils = new NfcUtils(this);
        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode=3;
                textView.setText(read);
            }
        });
        Button button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode=1;
                textView.setText(write);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Enabled only while resumed and turned off in onPause, so tags reach onNewIntent only
        // while this screen is in front.
        mNfcUtils.enableForegroundDispatch();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mNfcUtils.disableForegroundDispatch();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The mode is read when a tag arrives, so pressing a button affects the next tag, not one
        // already handled.
        switch(selectMode){
            case 1:
                try {
                    // The success toast appears only if writeNFCToTag returns without throwing;
                    // any exception becomes a failure toast that includes its message.
                    mNfcUtils.writeNFCToTag(intent, false); // 写nfc.
                    ToastUtils.showShort(this, "写入成功.");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(this, "写入失败." + e.getLocalizedMessage());
                }
                break;
            case 3:
                String text = mNfcUtils.readMessage(intent);// 读取nfc
                // Both null and an empty string count as a failed read.
                if (null == text || text.length() == 0) {
                    ToastUtils.showShort(this, "读取失败.");
                } else {
                    ToastUtils.showShort(this, text);
                }
                break;
            // Reached only if selectMode holds a value other than 1 or 3.
            default:
                ToastUtils.showShort(this, "请先选择按钮");
                break;
        }
    }
}
