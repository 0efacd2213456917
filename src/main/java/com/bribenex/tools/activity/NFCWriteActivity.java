/*
 * Drives a production-line screen that binds a scanned device serial to an NFC tag, then writes
 * and verifies that tag. A scanned code whose text after "p=" is 10 characters asks the server for
 * that device's record (event 58369), which fills the detail views and switches selectMode to 1.
 * The next tag then gets a hex-encoded NDEF message built from the server data. In mode 3 each tag
 * is read back, and its ID may be submitted (event 58370). Server replies arrive as EventBus
 * MsgEvents whose msg equals the number passed to setBeginSign, and callbackEvent dispatches on
 * it.
 */
package com.bribenex.tools.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.reflect.TypeToken;
import com.bribenex.tools.R;
import com.bribenex.tools.bean.BaseResult;
import com.bribenex.tools.bean.Count;
import com.bribenex.tools.bean.SelectNumberData;
import com.bribenex.util.Cons;
import com.bribenex.util.CountEvent;
import com.bribenex.util.D;
import com.bribenex.util.DataUtils;
import com.bribenex.util.ExceptionDialogUtil;
import com.bribenex.util.JYHttpDS;
import com.bribenex.util.MsgEvent;
import com.bribenex.tools.activity.utils.NfcUtils;
import com.bribenex.util.ToastUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NFCWriteActivity extends AppCompatActivity {
    private TextInputEditText device_edit_id;
    private TextView success_number;
    /**
     * Tag-handling mode read by readerCallback: 1 writes the next tag, 3 reads it, and any other
     * value only shows a toast. Starts at 3, becomes 1 after a successful lookup (58369), and
     * returns to 3 after a manual write or a successful 58353 check.
     */
    private int selectMode = 3;
    /**
     * Hex prefix of the written payload, picked in case CountEvent.E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER from mdcode. It is only assigned for
     * the three handled mdcodes; otherwise it keeps its previous value, and while it is empty,
     * writes are refused.
     */
    private String nfcTitle = "";
    /**
     * Full hex string given to writeNFCToTag; it is reset to "" in the finally block after each
     * write attempt.
     */
    private String NFCString = "";
    private PendingIntent mPendingIntent;
    private TextView devid, pcode, pdate, fcode, fwificode, mac, mdcodeTv, mname, link, envtype, is2g, sn_code, snm, dev_little_ver, isauto, type, ssid, ssidpwd;
    private LinearLayout check_ll;
    private NfcAdapter mNfcAdapter;
    private NfcUtils mNfcUtils;
    private TextView edit_nfc;
    /**
     * Count of successful 58353 checks in this session; it starts at 0 and is shown in
     * success_number.
     */
    private int mSunccessNumber;
    /**
     * Model code from the server; odd-length values are zero-padded in place before a write, so
     * "38597" becomes "038597" and stays padded.
     */
    private String mdcode = "";
    private TextView textView_tigs;
    /**
     * True while the screen is idle or cleared; false once scan text arrives, which lets mode-3
     * reads submit the tag ID.
     */
    private boolean isREAD = true;
    private int sum;
    private TextView bingdevtv;
    /**
     * Bound-device count: seeded from the server in case CountEvent.E_GET_NFC_HUAWEI_NUMBER and incremented on each successful
     * 58370 submit.
     */
    private int bandDEVNUMBER = 0;
    /**
     * Request code for the camera permission prompt, separate from request code 8 used for the
     * scan result.
     */
    private static final int ACTION_IMAGE_CAPTURE = 500;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_n_f_c_write);
        // Registration here is paired with unregister in onDestroy; callbackEvent only receives
        // server replies while the activity exists.
        EventBus.getDefault().register(this);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Without an adapter the activity still runs; startReaderMode, onResume and onPause all
        // skip NFC work when mNfcAdapter is null.
        if (mNfcAdapter == null) {
            Toast.makeText(this, "手机不支持NFC功能", Toast.LENGTH_LONG).show();
        } else {
            if (!mNfcAdapter.isEnabled()) {
                // This dialog opens the general settings screen; onResume's checkNfc also opens
                // the NFC settings screen directly whenever NFC is off.
                showSettingDailog();
            }
        }
        initView();
        TextView left_title = findViewById(R.id.left_title);
        left_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void showSettingDailog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("是否跳转到设置页面打开NFC功能");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent("android.settings.SETTINGS");
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    private void initView() {
        device_edit_id = (TextInputEditText) findViewById(R.id.select_edit_id);
        // TYPE_NULL keeps the soft keyboard away, so the field's text is expected to arrive
        // through setText, for example from onActivityResult, which then fires textWatcher.
        device_edit_id.setInputType(InputType.TYPE_NULL);
        TextView title = (TextView) findViewById(R.id.title);
        Button btnCheck = (Button) findViewById(R.id.select_check_btn);
        check_ll = (LinearLayout) findViewById(R.id.check_ll);
        success_number = (TextView) findViewById(R.id.success_number);
        success_number.setText(String.valueOf(mSunccessNumber));
        title.setText("鸿蒙NFC绑定");
        Button btn_clear = (Button) findViewById(R.id.select_btn_clear);
        btn_clear.setOnClickListener(listener);
        // Every text change, including the setText("") calls used for clearing, runs textWatcher,
        // which wipes the detail views and may start a lookup.
        device_edit_id.addTextChangedListener(textWatcher);
        btnCheck.setOnClickListener(listener);
        devid = (TextView) findViewById(R.id.devid);
        pcode = (TextView) findViewById(R.id.pcode);
        pdate = (TextView) findViewById(R.id.pdate);
        fcode = (TextView) findViewById(R.id.fcode);
        fwificode = (TextView) findViewById(R.id.fwificode);
        mac = (TextView) findViewById(R.id.mac);
        mdcodeTv = (TextView) findViewById(R.id.mdcode);
        mname = (TextView) findViewById(R.id.mname);
        link = (TextView) findViewById(R.id.link);
        envtype = (TextView) findViewById(R.id.envtype);
        is2g = (TextView) findViewById(R.id.is2g);
        sn_code = (TextView) findViewById(R.id.sn_code);
        snm = (TextView) findViewById(R.id.snm);
        dev_little_ver = (TextView) findViewById(R.id.dev_little_ver);
        isauto = (TextView) findViewById(R.id.isauto);
        type = (TextView) findViewById(R.id.type);
        ssid = (TextView) findViewById(R.id.ssid);
        ssidpwd = (TextView) findViewById(R.id.ssidpwd);
        TextView right = findViewById(R.id.right);
        edit_nfc = (TextView) findViewById(R.id.edit_nfc);
        textView_tigs = (TextView) findViewById(R.id.textView_tigs);
        right.setText("扫码");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permissions exist only from API 23; below that the scanner is opened
                // straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //首先判断权限是否被允许，使用ContextCompat.checkSelfPermission()方法判断权限，传入Context以及申请的权限名，该方法会返回权限是否已授权的状态，已授权状态为PackageManager.PERMISSION_GRANTED。
                    int hasCameraPermission = ContextCompat.checkSelfPermission(NFCWriteActivity.this, Manifest.permission.CAMERA);
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        //CAMERA权限没有开启
                        ActivityCompat.requestPermissions(NFCWriteActivity.this, new String[]{Manifest.permission.CAMERA},
                                ACTION_IMAGE_CAPTURE);
                    } else {//有权限直接扫码
                        Intent intent = new Intent(NFCWriteActivity.this, CaptureShareControlActivity.class);
                        // Request code 8 is the one onActivityResult checks for a scan result.
                        startActivityForResult(intent, 8);
                    }
                } else {
                    Intent intent = new Intent(NFCWriteActivity.this, CaptureShareControlActivity.class);
                    startActivityForResult(intent, 8);
                }
            }
        });
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.select_aotu_toggle_check_togglebutton);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Decides what happens after a successful write: true sends the serial for the
                // 58353 check, false goes straight to read-back mode.
                isAuto_check = isChecked;
            }
        });
        // The bound-device counter has its own view beside success_number, the check counter.
        bingdevtv = findViewById(R.id.bingdevtv);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible; the count request is tagged 58376, and
        // callbackEvent stores the count in bandDEVNUMBER.
        new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_NFC_HUAWEI_NUMBER).setType(new TypeToken<BaseResult<Count>>() {
        }.getType()).build().gethuaweiopreatingcount(Cons.mobilenum);
    }

    private void checkNfc() {
        // The adapter is fetched again on every resume; when NFC is off, the NFC settings screen
        // is launched instead of a dialog.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
            startActivity(new Intent("android.settings.NFC_SETTINGS"));
        }
    }

    /**
     * Reader mode delivers tags straight to readerCallback for NFC-A and NFC-V technologies only;
     * it is turned off again in onPause.
     */
    public void startReaderMode() {
        if (mNfcAdapter == null) {
            return;
        }
        Bundle options = new Bundle();
        // Work around for some broken Nfc firmware implementations that poll the card too fast
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 1000);
        // Enable ReaderMode for NFC-A and NFC-V cards
        mNfcAdapter.enableReaderMode(this, readerCallback,
                NfcAdapter.FLAG_READER_NFC_A |
                        NfcAdapter.FLAG_READER_NFC_V, options);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkNfc();
        // Reader mode is enabled before foreground dispatch; both need the activity to be in the
        // foreground, which is why they live in onResume/onPause.
        startReaderMode();
        if (mNfcAdapter != null) {
            //创建PendingIntent对象，当检测到一个Tag被检测到的时候，这个intent将会被启动
            mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            /**
             * 如果是通过意图过滤器启动意图。如果你的应用程序正在前台,NfcAdapter的方法启用前台调度可以用于拦截意图。
             它为指定活动中的所有NFC发现提供了第一次机会处理经典的NFC意图调度需要,所以你可以确认他们是解决你的活动,防止使用选择对话框。
             */
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            //指定活动完成时,必须调用禁用前台调度
            mNfcAdapter.disableForegroundDispatch(this);
            // Reader mode is disabled together with foreground dispatch, so no tag reaches
            // readerCallback while paused.
            mNfcAdapter.disableReaderMode(this);
        }
    }

    /**
     * Sends the production check for a serial, tagged 58353; empty ids send nothing, and the
     * outcome is handled in callbackEvent.
     */
    public void test(final String id) {
        if (!TextUtils.isEmpty(id)) {
            new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST).build().producationChecktest(Cons.mobilenum, id);
        }
    }

    private boolean isAuto_check = true;
    /**
     * Handlers for the failure dialog in case CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST; all three do nothing, so the dialog is
     * informational only.
     */
    ExceptionDialogUtil.SelectCallBack selectCallBack = new ExceptionDialogUtil.SelectCallBack() {
        @Override
        public void selectYes() {
        }

        @Override
        public void selectNo() {

        }

        @Override
        public void selectNormal() {
        }
    };

    /**
     * The reader callback runs off the main thread, which is why its toasts and view changes are
     * posted with runOnUiThread.
     */
    private final NfcAdapter.ReaderCallback readerCallback = new NfcAdapter.ReaderCallback() {
        @Override
        public void onTagDiscovered(final Tag tag) {
            switch (selectMode) {
                case 1:
                    // 将设备信息写入tag
                    // 使用NdefMessage来传递数据
                    if (!TextUtils.isEmpty(nfcTitle) && !TextUtils.isEmpty(nfcPAYLOADSn)) {
                        try {
                            int snlength = nfcPAYLOADSn.length();
                            // Pads to whole bytes before the hex is turned into bytes; for example
                            // "38597" becomes "038597", which also lets the equals checks below
                            // match.
                            if (mdcode.length() % 2 != 0) {
                                mdcode = "0" + mdcode;
                            }
                            // Length byte is the byte count of serial plus model code plus one.
                            // For a 10-character serial and "038597": 10/2 + 6/2 + 1 = 9, written
                            // as the two hex digits "09". The serial length is then appended in
                            // decimal, so the string reads title + "09" + "10" + serial + "038597".
                            int sumLength = nfcPAYLOADSn.length() / 2 + mdcode.length() / 2 + 1;
                            // For these two model codes the length, serial and code block is
                            // written twice, joined by "91".
                            if (mdcode.equals("038597") || mdcode.equals("040903")) {
                                NFCString = nfcTitle + String.format("%02x", sumLength)+snlength+ nfcPAYLOADSn + mdcode + "91" + String.format("%02x", sumLength) + snlength +  nfcPAYLOADSn + mdcode;
                            } else {
                                NFCString = nfcTitle + String.format("%02x", sumLength)+snlength + nfcPAYLOADSn + mdcode;
                            }
                            // The hex is upper-cased before conversion to bytes; writeNFCToTag
                            // throws IOException when the tag can't take the message.
                            writeNFCToTag(NFCString.toUpperCase(), nfcPAYLOADSn, tag);
                            // In manual mode the screen switches to read-back at once; in auto
                            // mode the switch waits for a successful 58353 reply.
                            if (!isAuto_check) {
                                selectMode = 3;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        check_ll.setBackgroundResource(R.color.yellow);
                                        textView_tigs.setText("NFC已写入，验证中");
                                    }
                                });
                            } else {
                                //检测生产
                                if (nfcPAYLOADSn.length() > 0) {
                                    test(nfcPAYLOADSn);
                                } else {
                                    check_ll.setBackgroundResource(R.color.colorAccent);
                                }

                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NFCWriteActivity.this, "写入成功", Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NFCWriteActivity.this, "写入失败", Toast.LENGTH_LONG).show();
                                    check_ll.setBackgroundResource(R.color.colorAccent);
                                }
                            });

                        } catch (FormatException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NFCWriteActivity.this, "写入失败", Toast.LENGTH_LONG).show();
                                    check_ll.setBackgroundResource(R.color.colorAccent);
                                }
                            });
                        } finally {
                            // Runs after success and after either failure, so NFCString never
                            // carries one attempt's payload into the next.
                            NFCString = "";
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(NFCWriteActivity.this, "写入信息不能为空.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    break;
                case 3:
                    // Tag UID as upper-case hex, used as the ID submitted to the server.
                    String nfcID = readNFCId(tag);
                    Log.e("nfctest", "nfcID:" + nfcID);
                    try {
                        // Hex of the first NDEF record's payload, or "" if the tag holds no
                        // message.
                        final String nfcMessage = readHMNdef(tag);
                        Log.e("nfctest", "nfcMessage:" + nfcMessage);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                edit_nfc.setText("NFC读取的数据:" + nfcMessage);
                            }
                        });
                        // Submits only after a scan has set isREAD to false, and only if the read
                        // data contains the device id shown in devid.
                        if (!isREAD) {//写入验证提交
                            if (nfcID != null) {
                                // The devid check stops a submit with an empty id; for example,
                                // after a successful 58370 the field is cleared, so later reads no
                                // longer submit.
                                if (devid.getText().toString().length() > 0 && nfcMessage.contains(devid.getText().toString())) {
                                    new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER_SUBMIT_TAGID).build().submitTagID(nfcID, devid.getText().toString());
                                }

                            }
                        }


                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (FormatException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    ToastUtils.showShort(NFCWriteActivity.this, "请先选择按钮");
                    break;
            }
        }
    };

    // Set the TextWatcherinput
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.e("qrscan", start + "");
            // Any change, including clearing, first wipes all shown device data and sets isREAD to
            // false.
            settext();
            isREAD = false;
            check_ll.setBackgroundResource(R.color.white);
            String data = charSequence.toString().trim();
            Log.e("qrscan", data + "");
            // The lookup starts only for text with exactly one "p=" followed by 10 characters,
            // such as "...p=0123456789"; text with two "p=" gives three parts and is ignored.
            String[] sourceStrArray = data.split("p=");
            if (sourceStrArray.length == 2) {
                String sn = sourceStrArray[1].trim();
                if (sn.length() == 10) {
                    bangding(sn);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Resets every detail view, the status colour and tip; it does not change selectMode,
     * nfcTitle, mdcode or nfcPAYLOADSn.
     */
    private void settext() {
        devid.setText("");
        pcode.setText("");
        pdate.setText("");
        fcode.setText("");
        fwificode.setText("");
        mac.setText("");
        mdcodeTv.setText("");
        mname.setText("");
        link.setText("");
        envtype.setText("");
        is2g.setText("");
        sn_code.setText("");
        snm.setText("");
        dev_little_ver.setText("");
        isauto.setText("");
        type.setText("");
        ssid.setText("");
        ssidpwd.setText("");
        edit_nfc.setText("");

        device_edit_id.requestFocus();

        check_ll.setBackgroundResource(R.color.white);
        textView_tigs.setText("");
        NFCString = null;
    }

    /**
     * The lookup needs both the logged-in mobile number in Cons.mobilenum and the serial;
     * otherwise only an error toast is shown.
     */
    private void bangding(String sn) {
        if (!TextUtils.isEmpty(Cons.mobilenum) && !TextUtils.isEmpty(sn)) {
            producationCheck(Cons.mobilenum, sn);
        } else {
            Toast.makeText(this, "二维码扫描错误", Toast.LENGTH_LONG).show();
        }
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_btn_clear:
                    settext();
                    device_edit_id.setText("");
                    // isREAD is set after setText(""), because that setText runs textWatcher,
                    // which sets it back to false.
                    isREAD = true;
                    break;
                case R.id.select_check_btn:
                    settext();
                    device_edit_id.setText("");
                    // Only the check button forces read mode; the clear button leaves selectMode
                    // as it was.
                    selectMode = 3;
                    isREAD = true;
                    break;
            }

        }
    };

    /**
     * Runs on the main thread, so the view updates below need no runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent msgEvent) {
        switch (msgEvent.msg) {
            case CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST:
                D.dismissMsgDialog();
                // Reply to test(): on success it counts the device and switches to read-back mode
                // so the written tag can be checked.
                BaseResult checkResult = (BaseResult) msgEvent.eventObj;
                if (checkResult != null && checkResult.getCode() == 0) {
                    mSunccessNumber += 1;
                    success_number.setText(String.valueOf(mSunccessNumber));
                    check_ll.setBackgroundResource(R.color.yellow);
                    textView_tigs.setText("NFC已写入，验证中");
                    selectMode = 3;
                    Toast.makeText(this, "检测成功", Toast.LENGTH_LONG).show();

                } else {
                    check_ll.setBackgroundResource(R.color.colorAccent);
                    // A failed request or a null message gives only a toast; an empty or non-empty
                    // message also shows the dialog.
                    if (checkResult == null || checkResult.getMsg() == null) {
                        Toast.makeText(this, "检测失败", Toast.LENGTH_LONG).show();
                    } else if (checkResult.getMsg().equals("")) {
                        ExceptionDialogUtil.getInstance(this).showIKnowDialog(this, 0, selectCallBack, null, false, 24, "检测失败", "我知道了");
                        Toast.makeText(this, "检测失败", Toast.LENGTH_LONG).show();
                    } else {
                        ExceptionDialogUtil.getInstance(this).showIKnowDialog(this, 0, selectCallBack, null, false, 24, checkResult.getMsg(), "我知道了");
                        Toast.makeText(this, checkResult.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }


                break;

            case CountEvent.E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER:
                try {
                    D.dismissMsgDialog();
                    BaseResult<SelectNumberData> result = (BaseResult<SelectNumberData>) msgEvent.eventObj;
                    if (result != null && result.getCode() == 0) {
                        // A successful lookup arms writing: the next tag in readerCallback is
                        // written with this record's data.
                        selectMode = 1;
                        edit_nfc.setText("");
                        SelectNumberData selectNumberData = result.getData();
                        devid.setText(String.valueOf(selectNumberData.getId()));
                        // The raw id (not the text shown in devid) becomes the serial written into
                        // the tag payload.
                        nfcPAYLOADSn = selectNumberData.getId();
                        pcode.setText(String.valueOf(selectNumberData.getPcode()));
                        pdate.setText(String.valueOf(selectNumberData.getPdate()));
                        fcode.setText(String.valueOf(selectNumberData.getFcode()));
                        fwificode.setText(String.valueOf(selectNumberData.getFwificode()));
                        mac.setText(String.valueOf(selectNumberData.getMac()));
                        mdcodeTv.setText(String.valueOf(selectNumberData.getMdcode()));
                        mdcode = selectNumberData.getMdcode();


                        // Picks the hex prefix for the write; the fixed strings are used as they
                        // stand. Any other model code clears it, so no tag is written.
                        if (mdcode.equals("22")) {
                            nfcTitle = "20030048004130525600810602012006918591";
                        } else if (mdcode.equals("23")) {
                            nfcTitle = "20010048004131304500810600032006918591";
                        } else if (mdcode.equals("38597") || mdcode.equals("40903")) {
                            nfcTitle = "2001004800413131480081070007200614918514";
                        } else {
                            nfcTitle = "";
                        }
                        mname.setText(String.valueOf(selectNumberData.getMname()));
                        link.setText(selectNumberData.getLink());
                        envtype.setText(selectNumberData.getEnvtype());
                        is2g.setText(selectNumberData.getIs2g());
                        sn_code.setText(selectNumberData.getSn_code());
                        snm.setText("");
                        isauto.setText(selectNumberData.getIsauto());
                        type.setText(selectNumberData.getType());
                        ssid.setText(selectNumberData.getSsid());
                        ssidpwd.setText(selectNumberData.getSsidpwd());
                    } else {
                        // Error text is taken in this order: getError, then getMsg, then a generic
                        // network failure message.
                        check_ll.setBackgroundResource(R.color.colorAccent);
                        if (result != null) {
                            if (result.getError() != null && !result.getError().equals("")) {
                                Toast.makeText(this, result.getError(), Toast.LENGTH_LONG).show();
                            } else if (result.getMsg() != null && !result.getMsg().equals("")) {
                                Toast.makeText(this, result.getMsg(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(this, "网络连接失败", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "网络连接失败", Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (Exception e) {
                    Log.e("msg", e.getMessage());
                    e.printStackTrace();
                }

                break;
            case CountEvent.E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER_SUBMIT_TAGID:
                // Reply to submitTagID: success counts the binding, clears the input (which runs
                // textWatcher and wipes the details) and marks the tag verified.
                BaseResult submitResult = (BaseResult) msgEvent.eventObj;
                if (submitResult != null && submitResult.getCode() == 0) {
                    bandDEVNUMBER += 1;
                    bingdevtv.setText(String.valueOf(bandDEVNUMBER));
                    ToastUtils.showLong(this, "提交成功");
                    device_edit_id.setText("");
                    textView_tigs.setText("NFC已写入，已验证");
                    check_ll.setBackgroundResource(R.color.corner_color);
                } else {
                    check_ll.setBackgroundResource(R.color.colorAccent);
                    textView_tigs.setText("NFC已写入，验证失败");
                    ToastUtils.showLong(this, submitResult == null ? "网络连接失败" : submitResult.getMsg());
                }
                break;
            case CountEvent.E_GET_NFC_HUAWEI_NUMBER:
                D.dismissMsgDialog();
                // Reply to the onStart count request; on error the old count stays unchanged.
                BaseResult<Count> countResult = (BaseResult) msgEvent.eventObj;
                if (countResult != null && countResult.getCode() == 0) {
                    bandDEVNUMBER = countResult.getData().getCnt();
                    bingdevtv.setText(String.valueOf(bandDEVNUMBER));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the scanner result sent with request code 8 and RESULT_OK.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            String type = data.getStringExtra("type");
            if (type != null) {
                Log.e("qrscan", type + "");
                // Uses the same "p=" and 10-character rule as textWatcher; putting the full text
                // into the field then starts the lookup through that watcher.
                String[] sourceStrArray = type.split("p=");
                if (sourceStrArray != null) {
                    if (sourceStrArray.length == 2) {
                        String sn = sourceStrArray[1].trim();
                        if (sn.length() == 10) {
                            device_edit_id.setText(type);
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a network connection nothing is sent; otherwise a waiting dialog is shown, which
     * callbackEvent dismisses when the 58369 reply arrives.
     */
    private void producationCheck(String mobile, String sn) {
        if (LoginActivity.isNetworkConnected(this)) {
            D.showMsgDialog(this, "请稍后", -1);
            new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER).setType(new TypeToken<BaseResult<SelectNumberData>>() {
            }.getType()).build().selectNumber(mobile, sn);
        } else {
            Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serial written to and submitted from tags; set from the lookup reply in case CountEvent.E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER and null
     * before any lookup.
     */
    private String nfcPAYLOADSn;


    /**
     * 读取鸿蒙NFC的NDEF信息
     */
    private String readHMNdef(Tag tag) throws IOException, FormatException {
        String pattern = "";
        // 读取Tag中的NdefMessage对象
        Ndef ndef = Ndef.get(tag);
        // A blank or non-NDEF tag reads as "".
        if (ndef == null) {
            return pattern;
        }
        ndef.connect();
        try {
        NdefMessage ndefMessage = ndef.getNdefMessage();

        if (ndefMessage != null) {
            // The first record carries the data returned as hex; the third record's payload, if
            // there is one, is only logged.
            NdefRecord record = ndefMessage.getRecords()[0];
            String join = ndefMessage.getRecords().length > 2 ? new String(ndefMessage.getRecords()[2].getPayload()) : "";
            if (record != null) {
                byte[] payload = record.getPayload();
                // The whole first-record payload becomes hex, so readerCallback's contains check
                // compares against this hex text.
                pattern = DataUtils.bytesToHexString(payload, payload.length);
                Log.e("msg", pattern + join);
            }
        }
        } finally {
            ndef.close();
        }
        return pattern;
    }


    /**
     * Fixed MIME type bytes for the data record; readHMNdef does not check them.
     */
    private final byte[] TYPE_HIDOT = {104, 119};

    /**
     * 往Tag上写NDEF格式的信息
     */
    public void writeNFCToTag(String data, String strData, Tag tag) throws IOException, FormatException {
        Log.e("msg", data + "------------" + strData);
        byte[] bytes = DataUtils.hexStringToBytes(data);
        NdefRecord record = new NdefRecord(
                // TNF描述了存储在数据记录中的有效载荷类型，
                NdefRecord.TNF_MIME_MEDIA,
                // Type用于描述存储在数据记录中的有效载荷数据类型和结构
                TYPE_HIDOT,
                // ID用于将一个特定的数据记录与Android Beam数据集中的其他数据记录区分开。
                null,
                // Payload是数据记录中的一个含有实际数据的字节数组
                bytes);
        NdefRecord appRecord = NdefRecord.createApplicationRecord("com.joyoung.bribenex");
        NdefRecord uriRecord = NdefRecord.createUri("https://api.appliance.example");
        NdefMessage ndefMessage = new NdefMessage(record, appRecord, uriRecord);

        // 计算写入数据长度，要根据长度来进行格式化和写入
        int size = ndefMessage.toByteArray().length;

        Ndef ndef = Ndef.get(tag);
        if (null != ndef) {
            ndef.connect();
            try {
            // A read-only or too small tag is not written, and IOException says so.
            if (!ndef.isWritable()) {
                throw new IOException("标签只读");
            }
            // 如果要写入的长度超过tag的存储长度则不再继续
            if (ndef.getMaxSize() < size) {
                throw new IOException("标签容量不足");
            }
            Log.e("msg", "写入开始" + ndef.getMaxSize());
            // 写入NDEF信息
            ndef.writeNdefMessage(ndefMessage);
            Log.e("msg", "写入NDEF成功");
            } finally {
                ndef.close();
            }
        } else {
            // A tag without NDEF is formatted and written in one call when it supports
            // NdefFormatable; otherwise IOException says it was not written.
            NdefFormatable ndefFormatable = NdefFormatable.get(tag);
            // 格式化并且写入信息
            if (null != ndefFormatable) {
                ndefFormatable.connect();
                try {
                ndefFormatable.format(ndefMessage);
                } finally {
                    ndefFormatable.close();
                }
                Log.e("msg", "格式化并写入NDEF成功");
            } else {
                Log.e("msg", "格式化并写入NDEF失败");
                throw new IOException("标签不支持NDEF");
            }
        }
    }

    /**
     * 获取NFC标签的ID
     */
    public String readNFCId(Tag tag) {
        return ByteArrayToHexString(tag.getId());
    }

    /**
     * Turns each byte into two upper-case hex digits; for example byte 0xA3 gives 163, its high
     * nibble 10 gives 'A' and its low nibble 3 gives '3'. An empty array returns "".
     */
    private String ByteArrayToHexString(byte[] inarray) {
        String out = "";

        int j = 0;
        char[] hex = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int i;
        for (i = 0; i < inarray.length; i++) {
            // Masking with 0xff first stops the negative byte values Java uses for bytes from 0x80
            // upward from giving a wrong high nibble.
            j = inarray[i] & 0xff;
            j = j >> 4 & 0x0f;
            out += hex[j];
            j = inarray[i] & 0x0f;
            out += hex[j];
        }
        return out;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with register in onCreate; after this, no more server replies reach
        // callbackEvent.
        EventBus.getDefault().unregister(this);
    }
}
