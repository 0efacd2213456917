/*
 * Gives a manual test screen for NFC-V tags. onResume turns on reader mode and foreground
 * dispatch, and onPause turns both off. Reader mode stores the most recently discovered tag in
 * mTag. Each button press opens that tag, sends a raw command through transceive and shows the
 * result or the exception message. It then closes the connection.
 */
package com.bribenex.tools.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bribenex.tools.R;
import com.bribenex.util.DataUtils;

import java.io.IOException;

public class NfcReadCheckActivity extends AppCompatActivity {

    private TextView mTvContent;
    private Button mBtn;
    private Button mBtn1;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    public Tag mTag; // NFC tag

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);
        mBtn = (Button) findViewById(R.id.btn);
        mBtn1 = (Button) findViewById(R.id.btn1);
        mTvContent = (TextView) findViewById(R.id.tvContent);
        mBtn.setOnClickListener(v -> nfcv(false));
        mBtn1.setOnClickListener(v -> nfcv(true));
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkNfc();

        if (mNfcAdapter != null) {
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Targets this same activity with SINGLE_TOP, so dispatched tags go to the running
            // instance instead of starting a new one.
            mPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reader mode is switched on here because onPause switches it off.
        startReaderMode();
        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
            mNfcAdapter.disableReaderMode(this);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void checkNfc() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null) {
            // NFC that is present but switched off sends the user to the system NFC settings; the
            // screen itself stays open.
            if (!mNfcAdapter.isEnabled()) {
                Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                startActivity(intent);
            }
        }

    }

    public void startReaderMode() {
        // 设备不支持NFC时不启用读卡模式
        if (mNfcAdapter == null) {
            return;
        }

        // Only NFC-V tags are reported. The callback runs off the main thread, which is why the
        // text view is updated through runOnUiThread.
        mNfcAdapter.enableReaderMode(this, new NfcAdapter.ReaderCallback() {
            @Override
            public void onTagDiscovered(Tag tag) {
                // Only the tag handle is kept; nothing is read until a button is pressed.
                mTag = tag;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvContent.setText("");
                    }
                });

            }
        }, NfcAdapter.FLAG_READER_NFC_V, null);
    }

    /**
     * Uses the last tag seen, which may no longer be in range; a failed transceive is shown as the
     * exception message.
     */
    private void nfcv(boolean readAll) {

        if (mTag != null) {
            NfcV nfcV = NfcV.get(mTag);
            if (nfcV == null) {
                mTvContent.setText("不符合格式的标签");
            } else {
                try {
                    if (!nfcV.isConnected())
                        nfcV.connect();
                    if (readAll) {
                        // The response is discarded in this branch, so the screen only shows that
                        // the command finished.
                        nfcV.transceive(new byte[]{});
                        mTvContent.setText("");
                    } else {
                        byte[] idDatas_0x0b = nfcV.transceive(new byte[]{});
                        mTvContent.setText("" + DataUtils.bytesToHexString(idDatas_0x0b, idDatas_0x0b.length));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mTvContent.setText(e.getMessage());
                } finally {
                    try {
                        // Closing in finally lets the next press connect again, whether the
                        // command succeeded or threw.
                        nfcV.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            mTvContent.setText("");
        }

    }

}
