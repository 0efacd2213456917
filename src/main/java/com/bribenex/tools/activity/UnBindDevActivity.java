/*
 * Unbinds a device from the phone number in Cons.mobilenum. The device identifier comes from an
 * NFC tag, a camera scan result or text arriving in device_edit. NFC tags arrive through NfcUtils
 * foreground dispatch, which is active only between onResume and onPause, and onNewIntent passes
 * the tag ID as hex to jiebangNfc. Scanned or typed codes are classified by length and go through
 * imei_textview to jiebang. Both paths validate their input, check connectivity and send a
 * JYHttpDS request with the same event sign, so one callbackEvent case handles replies from both.
 * That case colours the background and clears the fields on success, or shows a dialog and a toast
 * on error.
 */
package com.bribenex.tools.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.bribenex.util.Cons;
import com.bribenex.util.CountEvent;
import com.bribenex.util.D;
import com.bribenex.util.DataUtils;
import com.bribenex.util.ExceptionDialogUtil;
import com.bribenex.util.JYHttpDS;
import com.bribenex.util.MsgEvent;
import com.bribenex.tools.activity.utils.NfcUtils;
import com.bribenex.util.ThreadPoolUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 解绑页面
 */
public class UnBindDevActivity extends AppCompatActivity {
    /**
     * Codes containing this text are not treated as device codes: the focus listener ignores them,
     * and onActivityResult marks them with the colorAccent background.
     */
    public static final String SCANNING_URL = "https://api.appliance.example"; // 二维码内容中的url关键字

    /**
     * Created in onCreate, so it is set before onResume and onPause use it.
     */
    private NfcUtils mNfcUtils;

    private static final String INTERNET_ERROR = "网络异常";
    private static final String DELETE_DEV_RESULT_OK = "解绑成功"; //解绑成功
    /**
     * Holds the identifier that jiebang reads, so scans, typed codes and the bindDev button all
     * unbind whatever is shown here.
     */
    private TextView imei_textview;
    /**
     * Shows the link type, WiFi or 2G, chosen from the code length.
     */
    private TextView sn_textview;
    private TextInputEditText device_edit;
    private TextInputEditText cp_edit;
    private TextInputEditText cp_edit_pts;
    private Button bindDev;
    /**
     * The background colour acts as status: white while new text arrives or after clearing,
     * laser_color after a successful unbind, and colorAccent on an error or a rejected scan.
     */
    private LinearLayout main_bg;
    private TextView aotu_toggle_check_bangding_tv;

    /**
     * Request code for the camera permission request; it is separate from 5666, which
     * onActivityResult matches for the scanner result.
     */
    private static final int ACTION_IMAGE_CAPTURE = 25555;

    /**
     * Foreground dispatch is turned on here and off in onPause, so tag intents reach onNewIntent
     * only while this screen is in front; Android requires dispatch to be enabled from a resumed
     * activity.
     */
    @Override
    protected void onResume(){
        super.onResume();
        // NFC
        mNfcUtils.enableForegroundDispatch();
    }

    /**
     * Makes the field focusable by touch and asks for focus; handler calls it on the main thread
     * after runnable's one-second delay.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Runs when device_edit loses focus and classifies its text the same way onActivityResult
     * does. A 12-character code is taken whole as a WiFi identifier. A 36-character code split on
     * ';' into exactly two parts gives its first part as a 2G identifier. For example,
     * A1B2C3D4E5F6 unbinds as WiFi, while a 36-character string with no ';' is dropped silently.
     */
    private View.OnFocusChangeListener device_editOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus){
                String string = ((TextInputEditText) v).getText().toString();
                if (string != null && !string.equals("") && !string.contains(SCANNING_URL)) {      //WiFi
                    if (string.length() == 12) {
                        // imei_textview must be set before jiebang runs, because jiebang reads
                        // this view's text rather than taking the code as an argument.
                        imei_textview.setText(string);
                        sn_textview.setText("WiFi");
                        // Only the WiFi branch schedules runnable, which moves focus to cp_edit a
                        // second later; the 2G branch leaves focus where it is.
                        ThreadPoolUtil.getThreadPollProxy().execute(runnable);
                        jiebang();
                    }
                    else if (string.length() == 36) {  //2G
                        String[] array = string.split(";");
                        if (array.length == 2) {
                            imei_textview.setText(array[0]);
                            sn_textview.setText("2G");
                            jiebang();
                        }
                    }
                }

                // Logs the text on every focus loss, including codes that were rejected above.
                Log.e("mac",string);
            }

        }
    };

    /**
     * Sleeps one second on a pool thread, then posts to handler so the focus change happens on the
     * main thread; an interrupted sleep is only logged, and the message is still sent.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Created during field initialisation on the main thread, so the no-argument constructor ties
     * it to the main looper. It ignores msg.what and focuses cp_edit for any message.
     */
    private android.os.Handler handler = new android.os.Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 让cp_edit获取焦点
            showSoftInputFromWindow(cp_edit);
        }
    };

    /**
     * ThreadMode.MAIN delivers this on the main thread, which the view and Toast calls need. Both
     * deleteBindDev and deleteBindDevNfc tag their requests with this sign, so this single case
     * handles replies for NFC, scanned and typed unbinds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent event) {

        switch (event.msg) {
            case CountEvent.E_GET_CODE_SHORT_CUT_DELETE_BIND_DEV_NFC:
                D.dismissMsgDialog();
                BaseResult result = (BaseResult) event.eventObj;
                if (result != null) {
                    // Code 0 means success. Any other code with a non-empty message shows that
                    // message, while an empty message or a null result is reported as
                    // INTERNET_ERROR.
                    if (result.getCode() == 0) { //code OK
                        // settext resets the background to white, so it must run before
                        // laser_color is applied, or the success colour would be overwritten.
                        settext();//清空所有的二维码相关的控件
                        main_bg.setBackgroundResource(R.color.laser_color);
                        Toast.makeText(this,DELETE_DEV_RESULT_OK,Toast.LENGTH_LONG).show();
                    }
                    else if (result.getMsg() != null && !result.getMsg().equals("")) {
                        main_bg.setBackgroundResource(R.color.colorAccent);
                        ExceptionDialogUtil.getInstance(this)
                                .showIKnowDialog(this, 0,
                                        getSelectCallback, null, false, 24,result.getMsg(),
                                        "我知道了");
                        Toast.makeText(this,result.getMsg(),Toast.LENGTH_LONG).show();
                    } else {
                        main_bg.setBackgroundResource(R.color.colorAccent);
                        ExceptionDialogUtil.getInstance(this)
                                .showIKnowDialog(this, 0,
                                        getSelectCallback, null, false, 24,INTERNET_ERROR,
                                        "我知道了");
                        Toast.makeText(this, INTERNET_ERROR, Toast.LENGTH_LONG).show();
                    }
                }else {
                    main_bg.setBackgroundResource(R.color.colorAccent);
                    ExceptionDialogUtil.getInstance(this)
                            .showIKnowDialog(this, 0,
                                    getSelectCallback, null, false, 24,INTERNET_ERROR,
                                    "我知道了");
                    Toast.makeText(this, INTERNET_ERROR, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * 点击dialog弹出窗的按钮的监听
     */
    ExceptionDialogUtil.SelectCallBack getSelectCallback = new ExceptionDialogUtil.SelectCallBack() {
        // All three callbacks are empty, so pressing a button in the result dialogs runs no code
        // in this activity.
        @Override
        public void selectNormal() {

        }
        @Override
        public void selectYes() {

        }
        @Override
        public void selectNo() {

        }
    };

    /**
     * Pairs with onResume; Android requires foreground dispatch to be disabled before the activity
     * finishes pausing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // NFC
        mNfcUtils.disableForegroundDispatch();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //*******************************取出封装在intent中的TAG**********************************  
        Tag tagFromIntent = mNfcUtils.getNFCTag(intent);
        byte[] data = tagFromIntent.getId();
        // The tag's ID bytes become a hex string, and a result of length 1 or less is ignored.
        String serialNo = DataUtils.byteHexStr(data);  //把id字节转成十六进制字符串
        if (serialNo != null) {
            if (serialNo.length() > 1) {
                // setText fires textWatcher with a positive count, which turns the background
                // white before the request starts; the request itself uses serialNo, not the field
                // text.
                device_edit.setText(serialNo);
                jiebangNfc(serialNo);
            }
        }
    }

    /**
     * 根据NFC标识扫码解绑
     * 这边imei 传NFC标识，值为NFC标识串
     *
     * @param imei
     */
    private void jiebangNfc(String imei) {
        // Cons.mobilenum is read on each call, so the request uses whatever number is current at
        // that moment.
        String phonenumber = Cons.mobilenum;
        // The dialog is shown before validation, so every early exit must dismiss it; the offline
        // returns in deleteBindDevNfc and deleteBindDev dismiss it too.
        D.showMsgDialog(this,  "请稍后", -1);
        // isParameterNULL returns true when both values are non-empty, so this branch is the valid
        // case. For example, an empty Cons.mobilenum sends nothing and shows the toast with both
        // values.
        if (isParameterNULL(imei, phonenumber)) {
            deleteBindDevNfc(imei, phonenumber);
        } else {
            D.dismissMsgDialog();
            Toast.makeText(this, "imei=" + imei + ",phonenumber=" + phonenumber + "二维码扫描错误，请重新扫描正确的二维码", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 请求后台根据NFC标识扫码解绑
     *
     * @param imei
     * @param phonenumber
     */
    public void deleteBindDevNfc(String imei, String phonenumber) {

        // jiebangNfc calls this only after isParameterNULL has passed, so these null returns are
        // not reached from that path.
        if (imei == null) {
            return;
        }
        if (phonenumber == null) {
            return;
        }
        // When offline, no request is sent and no 58373 event arrives, so the dialog opened by the
        // caller is closed here.
        if (!LoginActivity.isNetworkConnected(this)) {
            D.dismissMsgDialog();
            Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Builds a request whose reply is parsed as BaseResult<Object> and tagged with the sign
        // that callbackEvent switches on; the NFC identifier travels in the imei argument.
        new JYHttpDS.MBuilder().setType(new TypeToken<BaseResult<Object>>() {
        }.getType()).setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_DELETE_BIND_DEV_NFC).build().deleteBindDevNfc(imei, phonenumber);
    }

    /**
     * 根据imei_textview中的imei进行解绑
     */
    private void jiebang() {
        // Reads the identifier from the view, trimmed, so this serves the scan path, the focus
        // path and the bindDev button alike; an empty view fails the isParameterNULL check.
        String imei = imei_textview.getText().toString().trim();
        String phonenumber = Cons.mobilenum;
        D.showMsgDialog(this, "请稍后", -1);
        if (isParameterNULL(imei, phonenumber)) {
            deleteBindDev(imei, phonenumber);
        } else {
            D.dismissMsgDialog();
            Toast.makeText(this, "imei=" + imei + ",phonenumber=" + phonenumber + "二维码扫描错误，请重新扫描正确的二维码", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 请求后台根据imei 进行解绑
     *
     * @param imei
     * @param phonenumber
     */
    public void deleteBindDev(String imei, String phonenumber) {

        if (imei == null) {
            return;
        }
        if (phonenumber == null) {
            return;
        }
        if (!LoginActivity.isNetworkConnected(this)) {
            D.dismissMsgDialog();
            Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
            return;
        }

        // Uses the same event sign as deleteBindDevNfc, so callbackEvent cannot tell which path a
        // reply came from; only the JYHttpDS method called differs.
        new JYHttpDS.MBuilder().setType(new TypeToken<BaseResult<Object>>() {
        }.getType()).setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_DELETE_BIND_DEV_NFC).build().deleteBindDev(imei, phonenumber);
    }

    /**
     * 根据二维码url取得相关值时，检测相关值是否为空
     *
     * @param imei
     * @param phonenumber
     * @return 两者都不为空时返回true
     */
    private boolean isParameterNULL(String imei, String phonenumber) {
        // TextUtils.isEmpty treats null and an empty string alike, so for example ("A1B2C3D4E5F6",
        // null) returns false.
        if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(phonenumber)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind_dev);
        // Registered here and unregistered in onDestroy, so replies that arrive while the activity
        // exists, even while it is paused, still reach callbackEvent.
        EventBus.getDefault().register(this);
        RelativeLayout rl_bingdev_number = (RelativeLayout) findViewById(R.id.rl_bingdev_number);
        LinearLayout cp_user_linearlayout = (LinearLayout) findViewById(R.id.cp_user_linearlayout);
        LinearLayout cp_user_linearlayout_gone = (LinearLayout) findViewById(R.id.cp_user_linearlayout_gone);
        TextView title = (TextView) findViewById(R.id.title);
        TextView right = (TextView) findViewById(R.id.right);
        right.setText("扫码");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The runtime camera permission exists from Android 6.0 (API 23) on; below that,
                // the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 判断是否有相机权限
                    int hasCameraPermission = ContextCompat.checkSelfPermission(UnBindDevActivity.this, Manifest.permission.CAMERA);
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        //没有照相机权限，去申请
                        ActivityCompat.requestPermissions(UnBindDevActivity.this, new String[]{Manifest.permission.CAMERA}, ACTION_IMAGE_CAPTURE);
                    }else {
                        Intent intent = new Intent(UnBindDevActivity.this, CaptureShareControlActivity.class);
                        // onActivityResult matches result code 5666.
                        startActivityForResult(intent, 5666);
                    }
                } else {
                    //做6.0以下的处理
                    Intent intent = new Intent(UnBindDevActivity.this, CaptureShareControlActivity.class);
                    startActivityForResult(intent, 5666);
                }
            }
        });
        imei_textview = (TextView) findViewById(R.id.imei_textview);
        sn_textview = (TextView) findViewById(R.id.sn_textview);
        device_edit = (TextInputEditText) findViewById(R.id.device_edit);
        cp_edit = (TextInputEditText) findViewById(R.id.cp_edit);
        bindDev = (Button) findViewById(R.id.bindDev);
        Button clear_btn = (Button) findViewById(R.id.clear_btn);
        LinearLayout pts_linearlayout = (LinearLayout) findViewById(R.id.pts_linearlayout);

        cp_edit_pts = (TextInputEditText) findViewById(R.id.cp_edit_pts);
        TextView left_title = (TextView) findViewById(R.id.left_title);
        main_bg = (LinearLayout) findViewById(R.id.main);
        aotu_toggle_check_bangding_tv = (TextView) findViewById(R.id.aotu_toggle_check_bangding_tv);
        ToggleButton aotu_toggle_banding = (ToggleButton)findViewById(R.id.aotu_toggle_banding);

        // TYPE_NULL stops the soft keyboard from opening for these fields, so their text comes
        // from hardware key input or from setText calls such as the one in onNewIntent.
        cp_edit.setInputType(InputType.TYPE_NULL);
        device_edit.setInputType(InputType.TYPE_NULL);
        cp_edit_pts.setInputType(InputType.TYPE_NULL);
        title.setText("解绑");
        // NFC
        mNfcUtils = new NfcUtils(this);
        bindDev.setOnClickListener(listener);
        left_title.setOnClickListener(listener);
        device_edit.addTextChangedListener(textWatcher);
        // Text in device_edit is acted on only when focus leaves the field, not on each change;
        // the watcher only recolours the background.
        device_edit.setOnFocusChangeListener(device_editOnFocusChangeListener);
        clear_btn.setOnClickListener(listener);
        // Hides the layout sections this screen does not use.
        cp_user_linearlayout.setVisibility(View.GONE);
        cp_user_linearlayout_gone.setVisibility(View.VISIBLE);
        rl_bingdev_number.setVisibility(View.GONE);
        pts_linearlayout.setVisibility(View.GONE);
        // The checked state only changes the label text.
        aotu_toggle_banding.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    aotu_toggle_check_bangding_tv.setText("MAC地址解绑");
                }else {
                    aotu_toggle_check_bangding_tv.setText("NFC解绑");
                }
            }
        });
    }

    /**
     * One listener serves three views, told apart by view ID.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.clear_btn:
                    settext();//清空所有的二维码相关的控件
                    break;
                case R.id.left_title:
                    UnBindDevActivity.this.finish();
                    break;
                case R.id.bindDev:
                    // Unbinds whatever identifier imei_textview currently shows.
                    jiebang();
                    break;
            }
        }
    };

    /**
     * 当控件文字发生变化时给屏幕背景颜色赋值
     */
    private TextWatcher textWatcher = new TextWatcher() {
        /**
         * s文字变化后的文字
         * count 有多少文字发生变化 在这里等价于后面一串文字的长度
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String string = s.toString();
            Log.e("msg", count + "");
            // count is the number of inserted characters, so deletions and clearing (count 0) keep
            // the colour; inserting AB gives count 2 and turns it white.
            if (count > 0) {
                main_bg.setBackgroundResource(R.color.white);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 清空所有的二维码相关的控件
     */
    private void settext() {
        imei_textview.setText("");
        sn_textview.setText("");
        device_edit.setText("");
        cp_edit.setText("");
        // Clearing device_edit gives the watcher a count of 0, so this explicit white is what
        // resets the colour.
        main_bg.setBackgroundResource(R.color.white);
        cp_edit_pts.setText("");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the scanner's OK result; a cancelled scan changes nothing.
        if (requestCode == 5666 && resultCode == RESULT_OK) {
            // The scanned text comes in the type extra and is classified as in the focus listener.
            String result = data.getStringExtra("type");
            if (result != null && !result.equals("") && !result.contains(SCANNING_URL)) {      //WiFi
                if (result.length() == 12) {
                    imei_textview.setText(result);
                    sn_textview.setText("WiFi");
                    ThreadPoolUtil.getThreadPollProxy().execute(runnable);
                    jiebang();
                } else if (result.length() == 36) { //2G
                    String[] array = result.split(";");
                    if (array.length == 2) {
                        imei_textview.setText(array[0]);
                        sn_textview.setText("2G");
                        jiebang();
                    }
                }
            }else {
                // Only a null, empty or URL-containing result reaches here; a code of another
                // length, such as 20 characters, fails both length checks above and causes no
                // visible change.
                main_bg.setBackgroundResource(R.color.colorAccent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate; EventBus keeps a reference to a registered
        // subscriber until it unregisters.
        EventBus.getDefault().unregister(this);
    }
}
