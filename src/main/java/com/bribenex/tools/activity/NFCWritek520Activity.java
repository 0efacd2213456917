/*
 * Runs the two-step NFC provisioning flow for one device type: a scanned QR code gives a serial
 * and a 12-character pts value, and the server then returns the device's dcode. The first tag tap
 * after that reads the tag id, writes the dcode to the tag and registers id, dcode and pts with
 * the server. A later tap, once the server has sent back a dev_id, checks that the tag's stored
 * dcode matches and writes the dev_id. Server replies come back as EventBus events into
 * callbackEvent, which moves selectMode, mdcode and nfcPAYLOADSn between the steps. A running
 * count of bound devices is loaded in onStart and raised on each confirmed write.
 */
package com.bribenex.tools.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NFCWritek520Activity extends AppCompatActivity {
    /**
     * Exact length the text after the URL prefix must have for a scan to count as a pts QR code;
     * shorter or longer tails are ignored.
     */
    private static final int PTS_LENGTH = 12;

    private NfcUtils mNfcUtils;
    private boolean isAuto_check = true;//默认开启自动校验
    private TextInputEditText device_edit_id;
    /**
     * 3 means waiting for a QR scan, so onNewIntent ignores tags; 1 means the server has answered
     * and tag taps are processed.
     */
    private int selectMode = 3;
    private int mSunccessNumber = 0;
    /**
     * Device-type code from the server's serial lookup; onNewIntent refuses to write while it is
     * empty.
     */
    private String mdcode = "";
    private boolean isREAD = true;

    private TextView devid;
    private TextView pcode;
    private TextView pdate;
    private TextView fcode;
    private TextView fwificode;
    private TextView mac;
    private TextView mdcodeTv;
    private TextView mname;
    private TextView link;
    private TextView envtype;
    private TextView is2g;
    private TextView sn_code;
    private TextView snm;
    private TextView dev_little_ver;
    private TextView isauto;
    private TextView type;
    private TextView ssid;
    private TextView ssidpwd;
    private TextView edit_nfc;
    private TextView textView_tigs;
    private TextView success_number;
    private TextView bingdevtv;

    private LinearLayout check_ll;

    private String pts;
    private TextView pts_tv;

    private static final int ACTION_IMAGE_CAPTURE = 500;
    private String url = "https://api.vendor.example/qr/n";//约定前面的url
    /**
     * An empty value means the next tap takes the registration path; a non-empty one means the
     * next tap verifies the tag and writes this id.
     */
    private String nfcPAYLOADSn;//nfc的payload内容－服务器返回的dev_id
    /**
     * Count shown in bingdevtv; it is loaded from the server in onStart and raised locally after
     * each confirmed write.
     */
    private int bandDEVNUMBER = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_n_f_c_write);
        // Must come before any request is sent, so that callbackEvent receives the replies; it is
        // paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        mNfcUtils = new NfcUtils(this);
        initView();
        findViewById(R.id.left_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        pts_tv = (TextView) findViewById(R.id.pts);
        device_edit_id = (TextInputEditText) findViewById(R.id.select_edit_id);
        device_edit_id.setInputType(InputType.TYPE_NULL);//不弹出键盘
        TextView textView = (TextView) findViewById(R.id.title);
        Button select_check_btn = (Button) findViewById(R.id.select_check_btn);
        check_ll = (LinearLayout) findViewById(R.id.check_ll);
        success_number = (TextView) findViewById(R.id.success_number);
        success_number.setText(String.valueOf(mSunccessNumber));
        textView.setText("");
        Button select_btn_clear = (Button) findViewById(R.id.select_btn_clear);
        select_btn_clear.setOnClickListener(listener);
        // Every edit of the field is parsed as QR text, so scanner input typed into the field
        // starts the same lookup as the camera result.
        device_edit_id.addTextChangedListener(textWatcher);
        select_check_btn.setOnClickListener(listener);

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
        TextView mBarCode = (TextView) findViewById(R.id.right);
        edit_nfc = (TextView) findViewById(R.id.edit_nfc);
        textView_tigs = (TextView) findViewById(R.id.textView_tigs);
        mBarCode.setText("");
        mBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission checks only exist from API 23, so older devices open the
                // scanner straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
                    //判断是否具有权限
                    if (ContextCompat.checkSelfPermission(NFCWritek520Activity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // When permission is missing, this tap only asks for it and does not open
                        // the scanner, so the user has to tap again after granting it.
                        ActivityCompat.requestPermissions(NFCWritek520Activity.this,
                                new String[]{Manifest.permission.CAMERA},
                                ACTION_IMAGE_CAPTURE);
                    } else {
                        Intent intent = new Intent(NFCWritek520Activity.this, CaptureShareControlActivity.class);
                        // Request code 8 is the one onActivityResult checks for before it parses
                        // the scanned text.
                        startActivityForResult(intent, 8);//有权限、允许跳转
                    }
                } else {
                    Intent intent = new Intent(NFCWritek520Activity.this, CaptureShareControlActivity.class);
                    startActivityForResult(intent, 8);
                }
            }
        });

        ToggleButton toggle = (ToggleButton) findViewById(R.id.select_aotu_toggle_check_togglebutton);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only stores the toggle state; no branch in this class reads it.
                isAuto_check = isChecked;
            }
        });
        // Uses the same view id as success_number, so the bound-device count overwrites the number
        // set in the lines above.
        bingdevtv = (TextView) findViewById(R.id.success_number);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Builds a one-day window for the count query, for example begin "2024-05-01" and end
        // "2024-05-02", both formatted as yyyy-MM-dd in the device's time zone.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(date);
        tomorrow.add(Calendar.DATE, 1);
        String end = sdf.format(tomorrow.getTime());
        String bgin = sdf.format(cal.getTime());
        // Runs on each onStart, so the count is refreshed whenever the screen returns; the reply
        // arrives as E_GET_NFC_NUMBER.
        new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_NFC_NUMBER)
                .setType(new TypeToken<BaseResult<List<Count>>>() {
                }.getType())
                .build().getopreatingcount(Cons.mobilenum, bgin, end);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tag intents reach onNewIntent only between this call and the disable call in onPause.
        mNfcUtils.enableForegroundDispatch();
    }

    /**
     * 验证nfc的dcode与设备类型一致后写入nfc
     *
     * @param intent
     */
    private void readAndWrite(Intent intent) throws IOException {
        // Called only when nfcPAYLOADSn holds a dev_id. It reads the tag's NDEF records and
        // expects exactly seven entries; entry 1 is the hex payload. Every branch clears
        // nfcPAYLOADSn, so a failed attempt goes back to registration on the next tap.
        List<String> lists = mNfcUtils.readNdefIntent(intent);
        if (lists == null || lists.size() != 7) {
            nfcPAYLOADSn = "";
            Toast.makeText(NFCWritek520Activity.this, "", Toast.LENGTH_LONG).show();
            check_ll.setBackgroundResource(R.color.colorAccent);
        } else {
            //检测nfc 的payload dcode字段是否与服务器设备类型相同.
            String NFCPAYLOAD = lists.get(1);
            // The hex payload is decoded twice, once for the bytes and once for the length. Each
            // byte is then turned back into a two-digit hex string.
            ArrayList<String> nfcPayLoadStringArray = bytesToHexStringArray(DataUtils.hexStringToBytes(NFCPAYLOAD), DataUtils.hexStringToBytes(NFCPAYLOAD).length);
            // Payload bytes 27 and 28 form a big-endian 16-bit dcode in decimal text. For example,
            // "00" and "2a" give "002a", which is 42 and then "42". Fewer than 29 bytes throws,
            // and onNewIntent catches that.
            String nfcDcodeString = "" + Integer.parseInt(nfcPayLoadStringArray.get(27) + nfcPayLoadStringArray.get(28), 16);
            // The tag is written only when its stored dcode equals the one the server gave for the
            // scanned serial.
            if (nfcDcodeString.equals(mdcode) && !nfcPAYLOADSn.equals("")) {
                //写入nfc:
                List<String> written = mNfcUtils.writeNFCToTagformat(intent, nfcPAYLOADSn, mdcode);
                Toast.makeText(NFCWritek520Activity.this, "", Toast.LENGTH_LONG).show();
                // The write counts as done only when entry 2 of the returned records equals the
                // dev_id that was sent; only then does the count go up and the panel turn to the
                // success colour.
                if (null != written && written.get(2).equals(nfcPAYLOADSn)) {
                    bandDEVNUMBER += 1;
                    bingdevtv.setText(String.valueOf(bandDEVNUMBER));
                    check_ll.setBackgroundResource(R.color.corner_color);
                    nfcPAYLOADSn = "";
                } else {
                    check_ll.setBackgroundResource(R.color.colorAccent);
                    nfcPAYLOADSn = "";
                    Toast.makeText(NFCWritek520Activity.this, "", Toast.LENGTH_LONG).show();
                }
            } else {
                check_ll.setBackgroundResource(R.color.colorAccent);
                nfcPAYLOADSn = "";
                Toast.makeText(NFCWritek520Activity.this, "设备类型不匹配", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNfcUtils.disableForegroundDispatch();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //校验模式
        if (selectMode == 1) {
            if (TextUtils.isEmpty(mdcode)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(NFCWritek520Activity.this, "写入信息不能为空.", Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }

            try {
                // No dev_id yet means this is the first tap for the scanned device, so the tag is
                // registered rather than verified.
                if (nfcPAYLOADSn == null || nfcPAYLOADSn.equals("")) {
                    String id = mNfcUtils.readNFCId(intent);
                    mac.setText(id);
                    nfcPAYLOADSn = "";
                    // Writes the dcode to the tag before registration. The server's dev_id for
                    // this tag arrives later in the REGISTER event.
                    mNfcUtils.writeNFCToTagMat(intent, mdcode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NFCWritek520Activity.this, "", Toast.LENGTH_LONG).show();
                        }
                    });
                    // Registration is sent only when the tag id, the dcode and the scanned pts are
                    // all present; otherwise the tag is written but nothing is registered.
                    if (null != id && null != mdcode && null != pts) {
                        new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER_SUBMIT_TAGID_REGISTER)
                                .build().nfcRegisterDev(id, mdcode, pts);
                    }
                } else {
                    // A dev_id is already known, so this tap is the second step: verify the dcode,
                    // then write the id.
                    readAndWrite(intent);
                }
            } catch (Exception e) {
                // Any read, parse or write failure from either path turns the panel to the error
                // colour and shows the exception message.
                check_ll.setBackgroundResource(R.color.colorAccent);
                Toast.makeText(NFCWritek520Activity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * 重置
     */
    private void settext() {
        // Clears every displayed field and nfcPAYLOADSn, so after a reset the next tap starts with
        // registration. It also moves focus back to the scan field.
        devid.setText("");
        pcode.setText("");
        pdate.setText("");
        fcode.setText("");
        fwificode.setText("");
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
        mac.setText("");
        pts_tv.setText("");
        nfcPAYLOADSn = "";
    }

    /**
     * Stops before the server lookup when no phone number is known or the serial is empty.
     */
    private void bangding(String sn) {
        if (TextUtils.isEmpty(Cons.mobilenum) || TextUtils.isEmpty(sn)) {
            Toast.makeText(NFCWritek520Activity.this, "", Toast.LENGTH_LONG).show();
            return;
        }
        producationCheck(Cons.mobilenum, sn);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent msgEvent) {
        // Runs on the main thread because of ThreadMode.MAIN, so the views can be changed
        // directly. Each case matches the begin sign given to the request that produced the reply.
        switch (msgEvent.msg) {
            case CountEvent.E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER_SUBMIT_TAGID_PTSS:
                try {
                    D.dismissMsgDialog();
                    BaseResult baseResult = (BaseResult) msgEvent.eventObj;
                    if (baseResult != null && baseResult.getCode() == 0) {
                        Log.e("", baseResult.getInfoStr());
                        // A successful serial lookup switches tag handling on; from here the first
                        // tap writes mdcode.
                        selectMode = 1;
                        edit_nfc.setText("");
                        SelectNumberData data = (SelectNumberData) baseResult.getData();
                        // The tag's dcode is later checked against this value in readAndWrite.
                        mdcode = data.getDcode();
                        mname.setText(data.getMname());
                        mdcodeTv.setText(mdcode);
                    } else {
                        check_ll.setBackgroundResource(R.color.colorAccent);
                        if (baseResult == null) {
                            Toast.makeText(NFCWritek520Activity.this, "", Toast.LENGTH_LONG).show();
                        } else if (baseResult.getError() == null || baseResult.getError().equals("")) {
                            if (baseResult.getMsg() == null || baseResult.getMsg().equals("")) {
                                Toast.makeText(NFCWritek520Activity.this, "", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(NFCWritek520Activity.this, baseResult.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(NFCWritek520Activity.this, baseResult.getError(), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    Log.e("msg", e.getMessage());
                    e.printStackTrace();
                }
                break;
            case CountEvent.E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER_SUBMIT_TAGID_REGISTER:
                D.dismissMsgDialog();
                BaseResult registerResult = (BaseResult) msgEvent.eventObj;
                if (registerResult != null && registerResult.getCode() == 0) {
                    check_ll.setBackgroundResource(R.color.yellow);
                    Map map = (Map) registerResult.getData();
                    // Keeping dev_id turns the next tap into the verify-and-write step.
                    nfcPAYLOADSn = (String) map.get("dev_id");
                    devid.setText(nfcPAYLOADSn);
                    selectMode = 1;
                } else {
                    // A failed registration still leaves mode 1 active, so the same device can be
                    // tapped again without rescanning.
                    selectMode = 1;
                    check_ll.setBackgroundResource(R.color.colorAccent);
                    if (registerResult == null || registerResult.getMsg() == null) {
                        Toast.makeText(NFCWritek520Activity.this, "", Toast.LENGTH_LONG).show();
                    } else if (registerResult.getMsg().equals("")) {
                        ExceptionDialogUtil.getInstance(NFCWritek520Activity.this).showIKnowDialog(NFCWritek520Activity.this, 0, selectCallBack, null,
                                false, 24, "", "");
                    } else {
                        ExceptionDialogUtil.getInstance(NFCWritek520Activity.this).showIKnowDialog(NFCWritek520Activity.this, 0, selectCallBack, null,
                                false, 24, registerResult.getMsg(), "");
                        Toast.makeText(NFCWritek520Activity.this, registerResult.getMsg(), Toast.LENGTH_LONG).show();
                    }

                }
                break;
            case CountEvent.E_GET_NFC_NUMBER:
                D.dismissMsgDialog();
                BaseResult countResult = (BaseResult) msgEvent.eventObj;
                if (countResult != null && countResult.getCode() == 0) {
                    // Only the entry with type 1 sets the bound-device count; other entries are
                    // ignored, and if several have type 1 the last one wins.
                    List<Count> counts = (List<Count>) countResult.getData();
                    for (Count count : counts) {
                        if (count.getType() == 1) {
                            bandDEVNUMBER = count.getCnt();
                            bingdevtv.setText(String.valueOf(bandDEVNUMBER));
                        }
                    }
                }
                break;
            default:
                break;

        }
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons reset the screen. Only the check button also returns to mode 3, which
            // makes onNewIntent ignore tags until the next successful lookup.
            switch (v.getId()) {
                case R.id.select_btn_clear:
                    settext();
                    // Clearing the field fires textWatcher again; the empty text is not longer
                    // than url, so no lookup starts.
                    device_edit_id.setText("");
                    isREAD = true;
                    break;
                case R.id.select_check_btn:
                    settext();
                    device_edit_id.setText("");
                    selectMode = 3;
                    isREAD = true;
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("", start + "");
            // The reset runs on every keystroke or scanner character, so partial input clears the
            // panel before the full code arrives.
            settext();
            isREAD = false;
            check_ll.setBackgroundResource(R.color.white);
            String type = s.toString().trim();//二维码内容
            Log.e("", type + "");
            // Text is parsed only when it is longer than the prefix; text that is long enough but
            // lacks the prefix turns the panel to the error colour.
            if (type.length() > url.length()) {
                if (type.contains(url)) {
                    // String.split treats url as a regular expression. For url followed by
                    // "AB12CD34EF56", it gives "" and "AB12CD34EF56", two parts. If the prefix
                    // ends the text, the trailing empty part is dropped and the length is 1.
                    String[] split = type.split(url);
                    if (split.length == 2) {
                        // 扫码预扫描到sn
                        String nfcSN = split[1].trim();
                        // With a 12-character tail, pts becomes the whole tail and the serial is
                        // the part before any "&". For "AB12&CD34EF5" the serial is "AB12";
                        // without "&" it equals pts.
                        if (nfcSN.length() == PTS_LENGTH) { //带pts二维码
                            selectMode = 3;
                            pts = nfcSN;
                            pts_tv.setText(pts);
                            String sn = type.split(url)[1].split("&")[0];
                            bangding(sn);
                        }
                    }
                } else {
                    check_ll.setBackgroundResource(R.color.colorAccent);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Passed to the registration-failure dialog; all three choices do nothing, so the dialog only
     * informs.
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
     * 二维码返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or another request code leaves the screen unchanged; a valid scan goes
        // through the same parsing as textWatcher.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            settext();
            String type = data.getStringExtra("type");
            // The scanner must return a "type" extra; a null value would throw here.
            if (type.length() > url.length()) {
                if (type.contains(url)) {
                    String[] split = type.split(url);
                    if (split.length == 2) {
                        // 扫码预扫描到sn
                        String nfcSN = split[1].trim();
                        if (nfcSN.length() == PTS_LENGTH) { //带pts二维码
                            selectMode = 3;
                            pts = nfcSN;
                            pts_tv.setText(pts);
                            String sn = type.split(url)[1].split("&")[0];
                            bangding(sn);
                        }
                    }
                } else {
                    check_ll.setBackgroundResource(R.color.colorAccent);
                }
            }
        }

    }

    /**
     * 查询sn对应的设备信息
     *
     * @param phone
     * @param sn
     */
    private void producationCheck(String phone, String sn) {
        // Without a connection only a toast is shown and no event is posted, so selectMode stays
        // at 3.
        boolean netWorkState = LoginActivity.isNetworkConnected(this);
        if (netWorkState) {
            D.showMsgDialog(this, "", -1);
            // The reply is parsed as BaseResult of SelectNumberData and handled in the PTSS case
            // of callbackEvent, which reads dcode and mname from it.
            new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER_SUBMIT_TAGID_PTSS)
                    .setType(new TypeToken<BaseResult<SelectNumberData>>() {
                    }.getType())
                    .build().selectNumberK520(phone, sn);
        } else {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Converts the first len bytes into two-character lowercase hex strings. It returns null for
     * null or empty input, and len must not exceed bytes.length.
     */
    public ArrayList<String> bytesToHexStringArray(byte[] bytes, int len) {
        ArrayList<String> list = new ArrayList<>();
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        String stmp = " ";
        for (int n = 0; n < len; n++) {
            // Masking with 0xFF removes sign extension, so byte -1 becomes "ff" instead of
            // "ffffffff"; byte 10 becomes "a" and is padded to "0a".
            stmp = Integer.toHexString(bytes[n] & 0xFF);
            stmp = (stmp.length() == 1) ? "0" + stmp : stmp;
            list.add(stmp);
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no replies are delivered to the destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }
}
