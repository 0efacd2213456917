/*
 * Reads or writes an NFC tag, depending on which of two buttons was pressed last. selectMode holds
 * the choice (3 for read, 1 for write, starting at 3), and the label shows the current mode.
 * NfcUtils dispatch is turned on in onResume and off in onPause, so tags are only handled while
 * the activity is in the foreground. Each tag arrives in onNewIntent, which reads or writes
 * according to selectMode and reports the result in a toast.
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

public class ThirdActivity extends AppCompatActivity {
    private NfcUtils mNfcUtils;
    /**
     * Only the two buttons change this, to 3 or 1, matching the cases in onNewIntent.
     */
    private int selectMode = 3;
    private static final String write = "当前模式：写入";
    private static final String read = "当前模式：读取";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secound);
        TextView tvLook = (TextView) findViewById(R.id.textView);
        mNfcUtils = new NfcUtils(this);
        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode = 3;
                tvLook.setText(read);
            }
        });
        Button button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode = 1;
                tvLook.setText(write);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the disable call in onPause, so the dispatch is only active while the
        // activity is resumed.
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
        switch (selectMode) {
            case 3:
                String message = mNfcUtils.readMessage(intent);
                // A null or empty read result is reported as a failure rather than shown as an
                // empty toast.
                if (message == null || message.length() == 0) {
                    ToastUtils.showShort(this, "读取失败.");
                } else {
                    ToastUtils.showShort(this, message);
                }
                break;
            case 1:
                try {
                    // The toast reports success only if the call returns normally; any exception
                    // falls through to the failure toast with its message.
                    mNfcUtils.writeNFCToTag(intent, true);
                    ToastUtils.showShort(this, "写入成功.");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(this, "写入失败." + e.getLocalizedMessage());
                }
                break;
            default:
                ToastUtils.showShort(this, "请先选择按钮");
        }
    }
}
