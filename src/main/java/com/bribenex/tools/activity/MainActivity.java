/*
 * Drives one screen that binds a scanned device to the logged-in mobile number (Cons.mobilenum),
 * or unbinds it, through JYHttpDS requests. device_edit is parsed when it loses focus into a
 * device id plus an optional SN, in a WiFi or a 2G form. cp_edit and cp_edit_pts are watched so
 * that, with auto mode on, bangding, bangdingpts or bangdingptURL start by themselves; the bindDev
 * button and a result from CaptureShareControlActivity reach the same paths. Replies come back as
 * EventBus MsgEvents to callbackEvent on the main thread, keyed by CountEvent constants, and
 * update the background colour, the count and the fields. Shared state lives in fields (device SN,
 * WiFi flag, two auto flags, counter), and EventBus registration in onCreate must come before the
 * count request in onStart.
 */
package com.bribenex.tools.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.bribenex.util.Cons;
import com.bribenex.util.CountEvent;
import com.bribenex.util.D;
import com.bribenex.util.ExceptionDialogUtil;
import com.bribenex.util.JYHttpDS;
import com.bribenex.util.ListSaveData;
import com.bribenex.util.MsgEvent;
import com.bribenex.util.ThreadPoolUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    /**
     * Toast texts for a successful bind and unbind; INTERNET_ERROR replaces any reply that is null
     * or carries an empty message.
     */
    private static final String RESULT_BIND_OK = "绑定成功";
    private static final String DELETE_DEV_RESULT_OK = "解绑成功";
    /**
     * These two are compared with the text of the right title view to tell bind mode from unbind
     * mode; device_editOnFocusChangeListener compares with the literal "切换绑定" instead, so that
     * literal and DELETE_BINGDING_STRING must stay equal.
     */
    private static final String BINGDING_STRING = "切换解绑";
    private static final String DELETE_BINGDING_STRING = "切换绑定";
    private static final String INTERNET_ERROR = "网络异常";
    /**
     * Auto mode, on by default and mirrored from the aotu_toggle_banding ToggleButton: when true,
     * finished scans start a bind or unbind without pressing bindDev.
     */
    private boolean isAutoBIND_DEV = true;
    /**
     * True only while spinner position 0 is selected; it makes binds need the third code from
     * cp_edit_pts and routes them to bangdingpts or bangdingptURL instead of bangding.
     */
    private boolean isAutoBIND_DEV_PTS = false;
    private TextView select_tv;
    private TextView modle_tv;
    private TextView number_tv;
    private TextView nfcBind;
    private TextInputEditText device_edit;
    private TextInputEditText cp_edit;
    private TextInputEditText cp_edit_pts;
    private TextView imei_textview;
    private TextView sn_textview;
    private TextView right;
    private Button bindDev;
    private TextView aotu_toggle_check_bangding_tv;
    /**
     * Set by the last device parse: true after a 12-character device string, false after a
     * 36-character one. Bind methods use it to decide whether the stored sn must be non-empty.
     */
    private boolean isWIFI = false;
    private TextView checkout_popupwindow;
    private Spinner spinner;
    private TextView cp_tv;
    private LinearLayout pts_linearlayout;
    private LinearLayout main_bg;
    private RelativeLayout rl_bingdev_number;
    private TextView bingdevtv;
    private TextView unbinddev, nfc_k520bind_tv;
    private PopupWindow mPopupWindow;
    private TextView intelligence;
    /**
     * Device SN taken from the part after ';' of a 36-character device string, or "" after a
     * 12-character one; sent as the sn argument of every bind request.
     */
    String sn = "";
    /**
     * Today's bind count shown in bingdevtv: replaced by the server value on each count reply and
     * raised by one on each successful bind reply.
     */
    private int bandDEVNUMBER = 0;
    private LinearLayout cp_user_linearlayout;
    private LinearLayout cp_user_linearlayout_gone;
    /**
     * 解除设备绑定
     */
    public void deleteBindDev(String imei, String mobilenum) {
        // jiebang already filters empty values before calling here; this guard only stops null
        // ones and returns with no toast, leaving any open progress dialog to the caller.
        if (imei == null || mobilenum == null) {
            return;
        }
        // The unbind request is sent only with a network connection; its reply is posted as
        // E_GET_CODE_SHORT_CUT_DELETE_BIND_DEV and parsed as BaseResult<Object> through the
        // TypeToken given here.
        if (LoginActivity.isNetworkConnected(MainActivity.this)) {
            new JYHttpDS.MBuilder()
                    .setType(new TypeToken<BaseResult<Object>>() {
                    }.getType())
                    .setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_DELETE_BIND_DEV)
                    .build().deleteBindDev(imei, mobilenum);
        } else {
            Toast.makeText(MainActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }

    //4个参数
    private void setBindDev(String snc, String imei, String mobile, String sn) {
        // Two-code bind (code tail, device id, mobile number, device SN); the reply reaches
        // callbackEvent under E_GET_CODE_SHORT_CUT_BIND_DEV. Callers reach this only after their
        // isParameterNULL checks passed.
        if (LoginActivity.isNetworkConnected(MainActivity.this)) {
            Log.e("lw", snc);
            new JYHttpDS.MBuilder()
                    .setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_BIND_DEV)
                    .build().bindDev(snc, imei, mobile, sn);
        } else {
            Toast.makeText(MainActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }

    //5个参数
    private void setBindDev(String snc, String imei, String mobile, String sn, String pts) {
        // Same request with a fifth value, the 12-character PTS tail, used by bangdingpts and
        // bangdingptURL; its reply shares the event key of the two-code bind.
        if (LoginActivity.isNetworkConnected(MainActivity.this)) {
            Log.e("lw", snc);
            new JYHttpDS.MBuilder()
                    .setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_BIND_DEV)
                    .build().bindDev(snc, imei, mobile, sn, pts);
        } else {
            Toast.makeText(MainActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delivered on the main thread whatever thread posted the event, so views are changed
     * directly. Each branch first closes the progress dialog opened by the method that sent the
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent msgEvent) {
        switch (msgEvent.msg) {
            // Unbind reply: code 0 means success. Failure paths keep the entered fields so the
            // same device can be retried, and set the background to colorAccent with both a dialog
            // and a toast.
            case CountEvent.E_GET_CODE_SHORT_CUT_DELETE_BIND_DEV:
                D.dismissMsgDialog();
                BaseResult<Object> unbindResult = (BaseResult<Object>) msgEvent.eventObj;
                if (unbindResult != null) {
                    if (unbindResult.getCode() == 0) {
                        // settext resets the background to white, so the success colour has to be
                        // set after it, not before.
                        settext();
                        main_bg.setBackgroundResource(R.color.laser_color);
                        Toast.makeText(MainActivity.this, DELETE_DEV_RESULT_OK, Toast.LENGTH_LONG).show();
                    } else {
                        // An empty server message is replaced with INTERNET_ERROR so the dialog
                        // and toast never show blank text.
                        if (unbindResult.getMsg() == null || unbindResult.getMsg().equals("")) {
                            main_bg.setBackgroundResource(R.color.colorAccent);
                            ExceptionDialogUtil.getInstance(MainActivity.this).showIKnowDialog(MainActivity.this, 0, getSelectCallback, null, false, 24, INTERNET_ERROR, "我知道了");
                            Toast.makeText(MainActivity.this, INTERNET_ERROR, Toast.LENGTH_LONG).show();
                        } else {
                            main_bg.setBackgroundResource(R.color.colorAccent);
                            ExceptionDialogUtil.getInstance(MainActivity.this).showIKnowDialog(MainActivity.this, 0, getSelectCallback, null, false, 24, unbindResult.getMsg(), "我知道了");
                            Toast.makeText(MainActivity.this, unbindResult.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    main_bg.setBackgroundResource(R.color.colorAccent);
                    ExceptionDialogUtil.getInstance(MainActivity.this).showIKnowDialog(MainActivity.this, 0, getSelectCallback, null, false, 24, INTERNET_ERROR, "我知道了");
                    Toast.makeText(MainActivity.this, INTERNET_ERROR, Toast.LENGTH_LONG).show();
                }
                break;
            // Bind reply: unlike the unbind branch, every outcome clears the fields through
            // settext, so the next device can be scanned at once.
            case CountEvent.E_GET_CODE_SHORT_CUT_BIND_DEV:
                D.dismissMsgDialog();
                BaseResult<Object> bindResult = (BaseResult<Object>) msgEvent.eventObj;
                if (bindResult != null) {
                    if (bindResult.getCode() == 0) {
                        // The local increment keeps the count current between server counts; e.g.
                        // a count of 7 from onStart shows 8 after one successful bind.
                        bandDEVNUMBER++;
                        bingdevtv.setText(String.valueOf(bandDEVNUMBER));
                        settext();
                        main_bg.setBackgroundResource(R.color.laser_color);
                        Toast.makeText(MainActivity.this, RESULT_BIND_OK, Toast.LENGTH_LONG).show();
                    } else {
                        // Fields are cleared before the failure colour is set, because settext
                        // itself sets white.
                        settext();
                        main_bg.setBackgroundResource(R.color.colorAccent);
                        if (bindResult.getMsg() == null || bindResult.getMsg().equals("")) {
                            ExceptionDialogUtil.getInstance(MainActivity.this).showIKnowDialog(MainActivity.this, 0, getSelectCallback, null, false, 24, INTERNET_ERROR, "我知道了");
                            Toast.makeText(MainActivity.this, INTERNET_ERROR, Toast.LENGTH_LONG).show();
                        } else {
                            ExceptionDialogUtil.getInstance(MainActivity.this).showIKnowDialog(MainActivity.this, 0, getSelectCallback, null, false, 24, bindResult.getMsg(), "我知道了");
                            Toast.makeText(MainActivity.this, bindResult.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    settext();
                    main_bg.setBackgroundResource(R.color.colorAccent);
                    ExceptionDialogUtil.getInstance(MainActivity.this).showIKnowDialog(MainActivity.this, 0, getSelectCallback, null, false, 24, INTERNET_ERROR, "我知道了");
                    Toast.makeText(MainActivity.this, INTERNET_ERROR, Toast.LENGTH_LONG).show();
                }
                break;
            // Count reply requested in onStart: only entries of type 1 are used, and if several
            // have type 1 the last one in the list wins.
            case CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN:
                D.dismissMsgDialog();
                BaseResult<List<Count>> countResult = (BaseResult<List<Count>>) msgEvent.eventObj;
                // A null result is a failed request and leaves the count as it is.
                if (countResult != null && countResult.getCode()==0) {
                    List<Count> list = countResult.getData();
                    for(Count count :list){
                        if(count.getType()==1){
                            bandDEVNUMBER=count.getCnt();
                            bingdevtv.setText(String.valueOf(bandDEVNUMBER));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Clears every input and display field, resets the background to white and moves focus back to
     * device_edit for the next device. Clearing cp_edit and cp_edit_pts runs their watchers with
     * empty text, which start nothing.
     */
    private void settext() {
        imei_textview.setText("");
        sn_textview.setText("");
        device_edit.setText("");
        cp_edit.setText("");
        main_bg.setBackgroundResource(R.color.white);
        cp_edit_pts.setText("");
        showSoftInputFromWindow(device_edit);
    }

    /**
     * Only makes the field focusable and requests focus; no keyboard opens, which fits the
     * TYPE_NULL inputs set in initView. Moving focus this way makes the previously focused field
     * lose it, which is what runs device_editOnFocusChangeListener when focus leaves device_edit.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request can be sent; the first one goes out from onStart, which
        // runs after onCreate, so its reply cannot be missed.
        EventBus.getDefault().register(this);
        // Keeps the soft keyboard hidden for the whole window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_main);
        initView();
        initPopupwindow();
    }

    /**
     * Builds the title drop-down menu: each entry closes the menu and then opens another screen.
     * mPopupWindow is assigned at the end, which works because the listeners read it only when
     * clicked.
     */
    private void initPopupwindow() {
        View popupWindow = getLayoutInflater().inflate(R.layout.popupwindow_layout, null);
        // 初始化控件
        checkout_popupwindow = (TextView) popupWindow.findViewById(R.id.checkout_popupwindow);
        checkout_popupwindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                startActivity(new Intent(MainActivity.this, ProductionCheckActivity.class));
            }
        });
        TextView about = (TextView) popupWindow.findViewById(R.id.about_tv);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
            }
        });
        //NFC绑定
        nfcBind = (TextView) popupWindow.findViewById(R.id.nfc_bind_tv);
        nfcBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                startActivity(new Intent(MainActivity.this, NFCWriteActivity.class));
            }
        });
        number_tv = (TextView) popupWindow.findViewById(R.id.number_tv);
        number_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                startActivity(new Intent(MainActivity.this, ProductionRecordActivity.class));
            }
        });
        modle_tv = (TextView) popupWindow.findViewById(R.id.modle_tv);
        modle_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                startActivity(new Intent(MainActivity.this, ModleActivity.class));
            }
        });
        select_tv = (TextView) popupWindow.findViewById(R.id.select_tv);
        select_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                startActivity(new Intent(MainActivity.this, SelectNumberActivity.class));
            }
        });
        intelligence = (TextView) popupWindow.findViewById(R.id.intelligence);
        intelligence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                startActivity(new Intent(MainActivity.this, IntelligenceMainActivity.class));
            }
        });
        nfc_k520bind_tv = (TextView) popupWindow.findViewById(R.id.nfc_k520bind_tv);
        nfc_k520bind_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                startActivity(new Intent(MainActivity.this, NFCWritek520Activity.class));
            }
        });
        //解除绑定
        unbinddev = (TextView) popupWindow.findViewById(R.id.unbinddev);
        unbinddev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                startActivity(new Intent(MainActivity.this, UnBindDevActivity.class));
            }
        });
        // 创建一个PopuWidow对象
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setTouchable(true);
        // A background drawable, here one wrapping no bitmap, together with setOutsideTouchable
        // lets a touch outside the menu close it; the true flag passed to the constructor makes
        // the window focusable.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOutsideTouchable(true);
        // Dismissing a window that is not showing has no effect; the menu appears only through
        // showAsDropDown from the title click.
        mPopupWindow.dismiss();
    }

    /**
     * Binds views and listeners. Several labels set here take part in logic: bindDev's text picks
     * bind or unbind, cp_tv's text picks the 12-character code rule, and right's text marks bind
     * or unbind mode.
     */
    private void initView() {
        rl_bingdev_number = (RelativeLayout) findViewById(R.id.rl_bingdev_number);
        cp_user_linearlayout=(LinearLayout) findViewById(R.id.cp_user_linearlayout);
        cp_user_linearlayout_gone=(LinearLayout) findViewById(R.id.cp_user_linearlayout_gone);
        TextView titleTextView = (TextView) findViewById(R.id.title);
        right = (TextView) findViewById(R.id.right);
        imei_textview = (TextView) findViewById(R.id.imei_textview);
        sn_textview = (TextView) findViewById(R.id.sn_textview);
        device_edit = (TextInputEditText) findViewById(R.id.device_edit);
        cp_edit = (TextInputEditText) findViewById(R.id.cp_edit);
        bindDev = (Button) findViewById(R.id.bindDev);
        aotu_toggle_check_bangding_tv = (TextView) findViewById(R.id.aotu_toggle_check_bangding_tv);
        ToggleButton toggleBangding = (ToggleButton) findViewById(R.id.aotu_toggle_banding);
        spinner = (Spinner) findViewById(R.id.spinner);
        cp_tv = (TextView) findViewById(R.id.cp_tv);
        Button clear_btn = (Button) findViewById(R.id.clear_btn);
        pts_linearlayout = (LinearLayout) findViewById(R.id.pts_linearlayout);
        cp_edit_pts = (TextInputEditText) findViewById(R.id.cp_edit_pts);
        final TextView left_title = (TextView) findViewById(R.id.left_title);
        main_bg = (LinearLayout) findViewById(R.id.main);
        // TYPE_NULL keeps the soft keyboard from opening on these fields, so their text arrives
        // through key events or setText rather than IME typing.
        cp_edit.setInputType(InputType.TYPE_NULL);
        device_edit.setInputType(InputType.TYPE_NULL);
        cp_edit_pts.setInputType(InputType.TYPE_NULL);
        titleTextView.setText("三码绑定");
        // The lambda reads mPopupWindow at click time, after initPopupwindow has run in onCreate.
        titleTextView.setOnClickListener(v -> mPopupWindow.showAsDropDown(v));
        // "扫码" equals neither BINGDING_STRING nor DELETE_BINGDING_STRING, so until right's text
        // changes the device focus listener takes its non-unbind paths.
        right.setText("扫码");
        right.setVisibility(View.GONE);
        right.setOnClickListener(listener);
        bindDev.setOnClickListener(listener);
        left_title.setOnClickListener(listener);
        device_edit.addTextChangedListener(device_editTextWatcher);
        device_edit.setOnFocusChangeListener(device_editOnFocusChangeListener);
        cp_edit.addTextChangedListener(textWatcher);
        cp_edit_pts.addTextChangedListener(textWatcherpts);
        toggleBangding.setOnCheckedChangeListener(onCheckedChangeListener);
        clear_btn.setOnClickListener(listener);
        // Position 0 turns on three-code mode and shows the PTS row; 1 and 2 turn it off and hide
        // the row, and 1 also labels cp_tv "二维PTS码", which makes bangding and textWatcher accept a
        // 12-character code tail. Other positions change nothing.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        pts_linearlayout.setVisibility(View.VISIBLE);
                        isAutoBIND_DEV_PTS = true;
                        cp_tv.setText("智能码");
                        break;
                    case 1:
                        pts_linearlayout.setVisibility(View.GONE);
                        isAutoBIND_DEV_PTS = false;
                        cp_tv.setText("二维PTS码");
                        break;
                    case 2:
                        pts_linearlayout.setVisibility(View.GONE);
                        isAutoBIND_DEV_PTS = false;
                        cp_tv.setText("智能码");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        bingdevtv = (TextView) findViewById(R.id.bingdevtv);

    }

    /**
     * Passed to every error dialog in callbackEvent; each of its choices does nothing, so the
     * dialog only informs.
     */
    ExceptionDialogUtil.SelectCallBack getSelectCallback = new ExceptionDialogUtil.SelectCallBack() {
        @Override
        public void selectYes() {
        }

        @Override
        public void selectNormal() {

        }

        @Override
        public void selectNo() {

        }
    };
    /**
     * Shared click handler for bindDev, left_title, clear_btn and right, told apart by view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        private static final int ACTION_IMAGE_CAPTURE = 900;

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.bindDev: {
                    // The button's text decides the action: "手动绑定" binds, any other text unbinds.
                    if (bindDev.getText().toString().equals("手动绑定")) {
                        bangding();
                    } else {
                        jiebang();
                    }
                    break;
                }

                case R.id.left_title:
                    finish();
                    break;
                case R.id.clear_btn:
                    settext();
                    break;
                case R.id.right:
                    // From Android 6.0 the camera permission is checked at run time; when missing
                    // it is requested with code 900 and no scan starts on this click. Otherwise
                    // the scan screen opens with request code 9134, which onActivityResult
                    // matches.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, ACTION_IMAGE_CAPTURE);
                        } else {
                            Intent intent = new Intent(MainActivity.this, CaptureShareControlActivity.class);
                            startActivityForResult(intent, 9134);
                        }
                    } else {
                        Intent intent = new Intent(MainActivity.this, CaptureShareControlActivity.class);
                        startActivityForResult(intent, 9134);
                    }
                    break;
            }
        }

    };
    //焦点事件
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.device_edit:
                    if (!hasFocus) {
                        if (right.getText().equals(BINGDING_STRING)) {
                            if (!device_edit.getText().toString().trim().equals("") && !cp_edit.getText().toString().trim().equals("") && !isAutoBIND_DEV_PTS) {
                                bangding();
                            }
                        } else {
                            jiebang();
                        }
                    }
                    break;
                case R.id.cp_edit:
                    if (isAutoBIND_DEV && !hasFocus) {
                        if (right.getText().equals(BINGDING_STRING)) {
                            if (!device_edit.getText().toString().trim().equals("") && !cp_edit.getText().toString().trim().equals("") && !isAutoBIND_DEV_PTS) {
                                bangding();
                            } else if (!device_edit.getText().toString().trim().equals("") && !cp_edit.getText().toString().trim().equals("") && isAutoBIND_DEV_PTS && !cp_edit_pts.getText().toString().trim().equals("")) {
                                bangdingpts();
                            }
                        }
                    }
                    break;
                case R.id.cp_edit_pts:
                    if (isAutoBIND_DEV && !hasFocus) {
                        if (right.getText().equals(BINGDING_STRING)) {
                            if (!device_edit.getText().toString().trim().equals("") && !cp_edit.getText().toString().trim().equals("") && isAutoBIND_DEV_PTS && !cp_edit_pts.getText().toString().trim().equals("")) {
                                bangdingpts();
                            }
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Watches the PTS field. Any inserted text resets the background to white. The rule used
     * depends on the spinner item's text, compared as a string, so the spinner entries and the
     * literal below must match.
     */
    private TextWatcher textWatcherpts = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0) {
                main_bg.setBackgroundResource(R.color.white);
            }
            // Compatibility mode needs both auto and three-code flags, text containing "https" and
            // a single "p=" whose tail is 12 characters; e.g. text ending "p=" plus 12 characters
            // splits into two parts and calls bangdingptURL.
            if (spinner.getSelectedItem().toString().equals("PTS兼容模式")) {
                if (isAutoBIND_DEV_PTS && isAutoBIND_DEV) {
                    Log.e("msg", start + "---" + s.toString());
                    if (s.toString().contains("https")) {
                        try {
                            String[] snNum = s.toString().split("p=");
                            if (snNum != null && snNum.length == 2) {
                                String sn = snNum[1];
                                if (sn != null) {
                                    if (sn.length() == 12) {
                                        bangdingptURL();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                    }
                }
            } else {
                // In other modes a bare 12-character value without SCANNING_URL starts
                // bangdingpts, again only with both flags on; shorter or longer text waits for
                // more input.
                if (!s.toString().contains(MainActivity.SCANNING_URL) && s.length() == 12) {
                    if (isAutoBIND_DEV_PTS && isAutoBIND_DEV) {
                        bangdingpts();
                    }
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Watches the code field. It fires once the text has exactly one "p=" and a 10-character
        // tail, or a 12-character one in PTS-code mode. Example: "...p=ABCDEFGHIJ" gives
        // "ABCDEFGHIJ".
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0) {
                main_bg.setBackgroundResource(R.color.white);
            }

            String temp = s.toString().trim();
            Log.e("lw", temp + "");
            // split drops trailing empty parts, so text ending in "p=" gives one part and is
            // ignored; text with two "p=" gives three parts and is ignored too.
            String[] snNum = temp.split("p=");
            if (snNum != null && snNum.length == 2) {
                String sn = snNum[1].trim();
                // The 10-character length is tested on the trimmed tail; the 12-character case
                // also needs cp_tv to read "二维PTS码", set by spinner position 1.
                if (sn.trim().length() == 10 || (sn.length() == 12 && cp_tv.getText().toString().equals("二维PTS码"))) {
                    // Auto two-code mode binds at once; in three-code mode focus moves to
                    // cp_edit_pts so the third code can be entered and its watcher can bind.
                    if (isAutoBIND_DEV && !isAutoBIND_DEV_PTS) {
                        Log.e("lw", "绑定");
                        bangding();
                    } else if (isAutoBIND_DEV && isAutoBIND_DEV_PTS) {
                        showSoftInputFromWindow(cp_edit_pts);
                    }
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Only the auto toggle uses this listener; the flag it sets is read by the watchers, the
     * device focus listener and onActivityResult.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.aotu_toggle_banding:
                    isAutoBIND_DEV = isChecked;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only resets the result colour; the device text is parsed later, when device_edit loses
     * focus. Deletions (count 0) keep the colour.
     */
    private TextWatcher device_editTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("lw", "" + start + "------------" + before + "-------------" + count);
            if (count > 0) {
                main_bg.setBackgroundResource(R.color.white);
            }
        }

        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Runs on a ThreadPoolUtil thread: waits one second off the main thread, then posts message 1
     * so the focus move to cp_edit happens on the main thread, where view calls must run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // If interrupted, the trace is printed and the message is still sent, without the
                // full delay.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Created during field initialisation, which runs on the main thread when the activity is
     * constructed, so its messages are handled there; it ignores msg.what and always focuses
     * cp_edit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showSoftInputFromWindow(cp_edit);
        }
    };
    /**
     * Parses device_edit when it loses focus. Empty text and text containing SCANNING_URL are
     * ignored; otherwise the length picks the device kind, and any length other than 12 or 36
     * changes nothing.
     */
    private View.OnFocusChangeListener device_editOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                String mac = ((TextInputEditText) v).getText().toString();
                if (mac != null && !mac.equals("") && !mac.contains(SCANNING_URL)) {
                    // WiFi devices carry no separate SN, so the SN an earlier 2G scan stored is
                    // cleared.
                    if (mac.length() == 12) {//WIFI版本
                        isWIFI = true;
                        sn = "";
                        imei_textview.setText(mac);
                        sn_textview.setText("WiFi");
                        ThreadPoolUtil.getThreadPollProxy().execute(runnable);
                        // In unbind mode (right reads "切换绑定") with auto on, leaving the field
                        // unbinds at once; the focus move to cp_edit above is scheduled for every
                        // 12-character value.
                        if (right.getText().toString().trim().equals("切换绑定")) {
                            if (isAutoBIND_DEV) {
                                jiebang();
                            }
                        }
                    } else if (mac.length() == 36) {//2G版本
                        isWIFI = false;
                        String[] strlist = mac.split(";");
                        if (strlist.length == 2) {
                            imei_textview.setText(strlist[0]);
                            sn = strlist[1];
                            sn_textview.setText("2G");
                            // In unbind mode with auto on it unbinds; in any other mode it
                            // schedules the focus move to cp_edit instead, unlike the 12-character
                            // branch, which schedules it always.
                            if (right.getText().toString().trim().equals("切换绑定")) {
                                if (isAutoBIND_DEV) {
                                    jiebang();
                                }
                            } else {
                                ThreadPoolUtil.getThreadPollProxy().execute(runnable);
                            }
                        }

                    }
                }
                Log.e("mac", mac);
            }
        }
    };

    /**
     * Prefix marking a scanned code URL: device parsing skips text containing it, and
     * onActivityResult uses it to tell code URLs from 12-character device values.
     */
    public static final String SCANNING_URL = "https://api.vendor.example";
    private ExceptionDialogUtil.SelectCallBack callback = new ExceptionDialogUtil.SelectCallBack() {
        @Override
        public void selectYes() {
            aotu_toggle_check_bangding_tv.setText("自动解绑");
            bindDev.setText("手动解绑");
            right.setText(DELETE_BINGDING_STRING);
            isGONE(true);
        }

        @Override
        public void selectNormal() {

        }

        @Override
        public void selectNo() {

        }
    };
    private ExceptionDialogUtil.SelectCallBack selectCallback = new ExceptionDialogUtil.SelectCallBack() {
        @Override
        public void selectYes() {
            aotu_toggle_check_bangding_tv.setText("自动绑定");
            isGONE(false);
            right.setText(BINGDING_STRING);
            bindDev.setText("手动绑定");
        }

        @Override
        public void selectNormal() {

        }

        @Override
        public void selectNo() {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 9134 with RESULT_OK is handled; the scanned text is read from the "type"
        // extra.
        if (requestCode == 9134 && resultCode == Activity.RESULT_OK) {
            String type = data.getStringExtra("type");
            // Code URLs: a 10-character tail goes to cp_edit and may start a bind, a 12-character
            // tail goes to cp_edit_pts, other lengths are dropped. Only the bare tail is written,
            // so textWatcher, which needs "p=", does not fire a second bind.
            if (type.contains(MainActivity.SCANNING_URL)) {
                String[] snNum = type.split("p=");
                if (snNum != null && snNum.length == 2) {
                    String sn = snNum[1].trim();
                    if (sn.length() == 10) {
                        cp_edit.setText(sn);
                        if (isAutoBIND_DEV && !isAutoBIND_DEV_PTS) {//自动且普通
                            Log.e("lw", "绑定");
                            bangding();
                        } else if (isAutoBIND_DEV && isAutoBIND_DEV_PTS) {//自动且兼容PTS
                            showSoftInputFromWindow(cp_edit_pts);
                        }
                    } else if (sn.length() == 12) {
                        cp_edit_pts.setText(sn);
                    }
                }

            } else if (type.length() == 12) {
                device_edit.setText(type);
                showSoftInputFromWindow(cp_edit);

            }
        }
    }

    /***
     * 用户点击绑定
     */
    private void bangding() {
        // getSnc returns the tail after "p=" only for text containing "https", otherwise null, so
        // a bare code fails the checks below.
        String snc = getSnc(cp_edit.getText().toString().trim());
        String imei = imei_textview.getText().toString().trim();
        String mobilenum = Cons.mobilenum;
        // With cp_tv reading "二维PTS码" the code tail must be 12 characters, checked before the
        // progress dialog opens; in the other branch any non-empty tail is accepted.
        if (cp_tv.getText().toString().equals("二维PTS码")) {
            if (snc != null && snc.length() == 12) {
                D.showMsgDialog(MainActivity.this, "请稍后", -1);
                // WiFi devices have sn "", so sn is left out of the check, while 2G devices must
                // also have a stored sn. On success the dialog stays open until callbackEvent
                // receives the reply; on failure it is closed here and a toast lists the values,
                // or asks for a new login when mobilenum is empty.
                if (isWIFI) {
                    if (isParameterNULL(snc, imei, mobilenum)) {
                        setBindDev(snc, imei, mobilenum, sn);
                    } else {
                        D.dismissMsgDialog();
                        if (mobilenum != null && !mobilenum.equalsIgnoreCase("")) {
                            Toast.makeText(MainActivity.this, "imei=" + imei + ",phonenumber=" + mobilenum + ",snc=" + snc + ",sn=" + sn + "二维码扫描错误，请重新扫描正确的二维码", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, "登录过期，请重新登录", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (isParameterNULL(snc, sn, imei, mobilenum)) {
                        setBindDev(snc, imei, mobilenum, sn);
                    } else {
                        D.dismissMsgDialog();
                        if (mobilenum != null && !mobilenum.equalsIgnoreCase("")) {
                            Toast.makeText(MainActivity.this, "imei=" + imei + ",phonenumber=" + mobilenum + ",snc=" + snc + ",sn=" + sn + "二维码扫描错误，请重新扫描正确的二维码", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, "登录过期，请重新登录", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            } else {
                Toast.makeText(MainActivity.this, "二维PTS码错误", Toast.LENGTH_LONG).show();
            }
        } else {
            D.showMsgDialog(MainActivity.this, "请稍后", -1);
            // Same device-kind checks outside the 12-character code mode; here the WiFi failure
            // shows the value toast even when mobilenum is empty.
            if (isWIFI) {
                if (isParameterNULL(snc, imei, mobilenum)) {
                    setBindDev(snc, imei, mobilenum, sn);
                } else {
                    D.dismissMsgDialog();
                    Toast.makeText(MainActivity.this, "imei=" + imei + ",phonenumber=" + mobilenum + ",snc=" + snc + ",sn=" + sn + "二维码扫描错误，请重新扫描正确的二维码", Toast.LENGTH_LONG).show();
                }
            } else {
                if (isParameterNULL(snc, sn, imei, mobilenum)) {
                    setBindDev(snc, imei, mobilenum, sn);
                } else {
                    D.dismissMsgDialog();
                    if (mobilenum != null && !mobilenum.equalsIgnoreCase("")) {
                        Toast.makeText(MainActivity.this, "imei=" + imei + ",phonenumber=" + mobilenum + ",snc=" + snc + ",sn=" + sn + "二维码扫描错误，请重新扫描正确的二维码", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, "登录过期，请重新登录", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Returns the trimmed part after "p=" when the text contains "https" and splits into exactly
     * two parts, else null; e.g. text containing "https" and ending "p=AB12CD34EF" gives
     * "AB12CD34EF".
     */
    private String getSnc(String snc) {
        if (snc.contains("https")) {
            Log.e("lw", "" + snc);
            String[] snNum = snc.split("p=");
            if (snNum != null && snNum.length == 2) {
                return snNum[1].trim();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Deprecated
    private String getlistBandData() {
        List list = ListSaveData.getListData(MainActivity.this, true);
        if (list != null) {
            return list.size() + "";
        } else {
            return "0";
        }
    }

    /**
     * Each isParameterNULL overload returns true only when every argument is non-empty, with
     * TextUtils.isEmpty counting null as empty. Callers pass values in their own order, not in the
     * order of the parameter names.
     */
    private boolean isParameterNULL(String snc, String sn, String imei, String mobilenum, String sn1) {
        return !TextUtils.isEmpty(snc) && !TextUtils.isEmpty(sn) && !TextUtils.isEmpty(imei) && !TextUtils.isEmpty(mobilenum) && !TextUtils.isEmpty(sn1);
    }

    private boolean isParameterNULL(String snc, String sn, String imei) {
        return !TextUtils.isEmpty(snc) && !TextUtils.isEmpty(imei) && !TextUtils.isEmpty(sn);
    }

    private boolean isParameterNULL(String snc, String sn) {
        return !TextUtils.isEmpty(snc) && !TextUtils.isEmpty(sn);
    }

    /**
     * Unbind needs only the shown device id and the mobile number; the progress dialog opened here
     * is closed by callbackEvent or by the failure branch below.
     */
    private void jiebang() {
        String imei = imei_textview.getText().toString().trim();
        String mobilenum = Cons.mobilenum;
        D.showMsgDialog(MainActivity.this, "请稍后", -1);
        if (isParameterNULL(imei, mobilenum)) {
            deleteBindDev(imei, mobilenum);
        } else {
            D.dismissMsgDialog();
            Toast.makeText(MainActivity.this, "imei=" + imei + ",phonenumber=" + mobilenum + "二维码扫描错误，请重新扫描正确的二维码", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * true switches to the unbind layout, hiding the code row, spinner, count and PTS row; false
     * restores them, showing the PTS row only while three-code mode is on.
     */
    private void isGONE(boolean flag) {
        if (flag) {
            cp_user_linearlayout.setVisibility(View.GONE);
            cp_user_linearlayout_gone.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            rl_bingdev_number.setVisibility(View.GONE);
            pts_linearlayout.setVisibility(View.GONE);
        } else {
            cp_user_linearlayout_gone.setVisibility(View.GONE);
            cp_user_linearlayout.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
            cp_edit.setVisibility(View.VISIBLE);
            cp_tv.setVisibility(View.VISIBLE);
            rl_bingdev_number.setVisibility(View.VISIBLE);
            if (isAutoBIND_DEV_PTS) {
                pts_linearlayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Three-code bind for compatibility mode, where both codes arrive as URLs: snc is the cp_edit
     * tail and the local sn is the cp_edit_pts tail, sent as the pts argument, while
     * MainActivity.this.sn is the device SN. The local name shadows the field, so the qualified
     * form is needed to reach the field.
     */
    private void bangdingptURL() {
        String snc = getSnc(cp_edit.getText().toString().trim());
        String imei = imei_textview.getText().toString().trim();
        String mobilenum = Cons.mobilenum;
        String sn = getSnc(cp_edit_pts.getText().toString().trim());
        if (sn.length() == 12) {
            D.showMsgDialog(MainActivity.this, "请稍后", -1);
            // WiFi skips the device SN check, 2G needs it too. The inner 12-character tests always
            // hold, since the length was checked above.
            if (isWIFI) {
                if (isParameterNULL(snc, imei, mobilenum, sn)) {
                    if (sn.length() == 12) {
                        setBindDev(snc, imei, mobilenum, MainActivity.this.sn, sn);
                    }
                } else {
                    D.dismissMsgDialog();
                    Toast.makeText(MainActivity.this, "imei=" + imei + ",phonenumber=" + mobilenum + ",snc=" + snc + "二维码扫描错误，请重新扫描正确的二维码", Toast.LENGTH_LONG).show();
                }
            } else {
                if (isParameterNULL(snc, this.sn, imei, mobilenum, sn)) {
                    if (sn.length() == 12) {
                        setBindDev(snc, imei, mobilenum, MainActivity.this.sn, sn);
                    }
                } else {
                    D.dismissMsgDialog();
                    Toast.makeText(MainActivity.this, "imei=" + imei + ",phonenumber=" + mobilenum + ",snc=" + snc + ",sn=" + MainActivity.this.sn + "二维码扫描错误，请重新扫描正确的二维码", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 三码绑定
     */
    private void bangdingpts() {
        // Three-code bind whose PTS value comes from getPts, which yields a 12-character tail or
        // null; a null value fails the check below, which closes the dialog with a toast.
        String snc = getSnc(cp_edit.getText().toString().trim());
        String imei = imei_textview.getText().toString().trim();
        String mobilenum = Cons.mobilenum;
        String pts = cp_edit_pts.getText().toString().trim();
        pts = getPts(pts);
        D.showMsgDialog(MainActivity.this, "请稍后", -1);
        if (isWIFI) {
            if (isParameterNULL(snc, imei, mobilenum, pts)) {
                // getPts returns only 12-character strings, so this test passes whenever the check
                // above did.
                if (pts.length() == 12) {
                    setBindDev(snc, imei, mobilenum, MainActivity.this.sn, pts);
                }
            } else {
                D.dismissMsgDialog();
                Toast.makeText(MainActivity.this, "imei=" + imei + ",phonenumber=" + mobilenum + ",snc=" + snc + "二维码扫描错误，请重新扫描正确的二维码", Toast.LENGTH_LONG).show();
            }
        } else {
            if (isParameterNULL(snc, sn, imei, mobilenum, pts)) {
                if (pts.length() == 12) {
                    setBindDev(snc, imei, mobilenum, sn, pts);
                }
            } else {
                D.dismissMsgDialog();
                Toast.makeText(MainActivity.this, "imei=" + imei + ",phonenumber=" + mobilenum + ",snc=" + snc + ",sn=" + sn + "二维码扫描错误，请重新扫描正确的二维码", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Like getSnc but without trimming and stricter: needs "https", exactly one "p=" and a
     * 12-character tail; e.g. an 11-character tail returns null.
     */
    private String getPts(String pts) {
        if (pts != null && pts.length() > 0) {
            if (pts.contains("https")) {
                String[] ptsArray = pts.split("p=");
                if (ptsArray.length == 2) {
                    pts = ptsArray[1];
                    if (pts.length() == 12) {
                        return pts;
                    }
                }
            }
        }
        return null;
    }

    private boolean isParameterNULL(String snc, String sn, String imei, String mobilenum) {
        return !TextUtils.isEmpty(snc) && !TextUtils.isEmpty(sn) && !TextUtils.isEmpty(imei) && !TextUtils.isEmpty(mobilenum);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks for the operation counts from today (bedata) up to tomorrow (edate), both in
        // yyyy-MM-dd, each time the screen starts. The reply replaces the local count.
        Calendar calendar = Calendar.getInstance();//获得实例
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Date date=new Date();
        // Both Calendar instances start at the current time; adding one DATE day rolls the month
        // and year when needed, so edate is always the next calendar day.
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);//设置为当前日期
        cal.add(Calendar.DATE,+1);
        String edate=sdf.format(cal.getTime());
        String bedata=sdf.format(calendar.getTime());
        // The reply reaches callbackEvent under the long counting key and is parsed as
        // BaseResult<List<Count>> through this TypeToken; since it runs on every onStart, coming
        // back from another screen refreshes the count.
        new JYHttpDS.MBuilder()
                .setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN)
                .setType(new TypeToken<BaseResult<List<Count>>>(){}.getType())
                .build().getopreatingcount(Cons.mobilenum,bedata,edate);
    }
}
