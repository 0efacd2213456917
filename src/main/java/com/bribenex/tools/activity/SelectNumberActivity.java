/*
 * Looks up a device's production record from a QR code that contains "p=" followed by a
 * 10-character device id, and shows the returned fields in a column of text views. A scan result
 * or text in the input field is split on "p=". The id part goes through producationCheck, which
 * starts a JYHttpDS request tagged 58355. The reply comes back as a MsgEvent with that tag through
 * EventBus, and callbackEvent fills the views or shows an error toast. The toggle decides whether
 * a valid id starts the lookup as soon as it lands in the field, or only when the check button is
 * pressed.
 */
package com.bribenex.tools.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.reflect.TypeToken;
import com.bribenex.tools.R;
import com.bribenex.tools.bean.BaseResult;
import com.bribenex.tools.bean.SelectNumberData;
import com.bribenex.util.Cons;
import com.bribenex.util.CountEvent;
import com.bribenex.util.D;
import com.bribenex.util.JYHttpDS;
import com.bribenex.util.MsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectNumberActivity extends AppCompatActivity {
    private TextView devid;
    private TextView pcode;
    private TextView pdate;
    private TextView fcode;
    private TextView fwificode;
    private TextView mac;
    private TextView mdcode;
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
    private ToggleButton aotu_toggle_check;
    private Button production_btn_clear;
    /**
     * Starts true, so auto lookup is on until the toggle is first changed; only the toggle
     * listener updates it.
     */
    private boolean isAuto_check = true;
    private TextInputEditText device_edit_id;
    private SharedPreferences mSharedPreferences;
    private Button check_btn;
    /**
     * Fires on every change to the input field, including the clearing in the click listener and
     * the text set after a scan.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("lw", start + "");
            String mStr = s.toString().trim();
            Log.e("lw", mStr + "");
            // Example: "xyz?p=1234567890" splits into ["xyz?", "1234567890"], giving a
            // 10-character id. Text with no "p=", or with "p=" twice, gives a length other than 2
            // and is ignored. Trailing empty strings are dropped, so "abc p=" gives a length of 1
            // and is also ignored.
            String[] arr = mStr.split("p=");
            if (arr != null && arr.length == 2) {
                String snum = arr[1].trim();//获取deviceId
                // Only auto mode looks up here; unlike the check button, this path does not call
                // isURL.
                if (snum.length() == 10 && isAuto_check) {
                    Log.e("lw", "绑定");
                    bangding(snum);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Runs only when the toggle's state changes, keeping isAuto_check in step with it.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isAuto) {
            isAuto_check = isAuto;
        }
    };
    /**
     * Shared by the check and clear buttons; whichever branch runs, the input field is emptied
     * afterwards.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.select_check_btn:
                    String mStr = device_edit_id.getText().toString().trim();
                    // A manual check needs the fixed host prefix tested by isURL as well as the
                    // same "p=" split and the 10-character length used by the text watcher.
                    if (!TextUtils.isEmpty(mStr) && isURL(mStr)) {
                        String[] arr = mStr.split("p=");
                        if (arr != null && arr.length == 2) {
                            String snum = arr[1].trim();//获取deviceId
                            if (snum.length() == 10) {
                                Log.e("lw", "绑定");
                                // Cons.mobilenum goes in as the first argument and the scanned id
                                // as the second, the same order that bangding uses.
                                producationCheck(Cons.mobilenum, snum);
                            }
                        }
                    }
                    break;
                case R.id.select_btn_clear:
                    devid.setText("");
                    pcode.setText("");
                    pdate.setText("");
                    fcode.setText("");
                    fwificode.setText("");
                    mac.setText("");
                    mdcode.setText("");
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
                    device_edit_id.requestFocus();
                    break;
            }
            // Clearing the field fires onTextChanged with an empty string; splitting it gives one
            // element, so no second lookup starts.
            device_edit_id.setText("");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with TYPE_NULL on the input field below, this keeps the soft keyboard from
        // opening, so text reaches the field through setText.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_select_number);
        // Must be registered before any request is sent, or the 58355 reply would not reach
        // callbackEvent; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        TextView textView = findViewById(R.id.left_title);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        aotu_toggle_check = findViewById(R.id.select_aotu_toggle_check);
        device_edit_id = findViewById(R.id.select_edit_id);
        device_edit_id.setInputType(InputType.TYPE_NULL);
        TextView textView = findViewById(R.id.title);
        check_btn = findViewById(R.id.select_check_btn);
        textView.setText("查看设备详情");
        production_btn_clear = findViewById(R.id.select_btn_clear);
        production_btn_clear.setOnClickListener(listener);
        // The watcher is attached before the result views are looked up, but it can only fire
        // later, once text is set.
        device_edit_id.addTextChangedListener(textWatcher);
        aotu_toggle_check.setOnCheckedChangeListener(onCheckedChangeListener);
        check_btn.setOnClickListener(listener);
        devid = findViewById(R.id.devid);
        pcode = findViewById(R.id.pcode);
        pdate = findViewById(R.id.pdate);
        fcode = findViewById(R.id.fcode);
        fwificode = findViewById(R.id.fwificode);
        mac = findViewById(R.id.mac);
        mdcode = findViewById(R.id.mdcode);
        mname = findViewById(R.id.mname);
        link = findViewById(R.id.link);
        envtype = findViewById(R.id.envtype);
        is2g = findViewById(R.id.is2g);
        sn_code = findViewById(R.id.sn_code);
        snm = findViewById(R.id.snm);
        dev_little_ver = findViewById(R.id.dev_little_ver);
        isauto = findViewById(R.id.isauto);
        type = findViewById(R.id.type);
        ssid = findViewById(R.id.ssid);
        ssidpwd = findViewById(R.id.ssidpwd);
        //扫码
        TextView rightTextView = findViewById(R.id.right);
        rightTextView.setText("扫码");
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //动态申请相机权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 the camera permission is checked at runtime. If it is missing,
                    // the scan screen opens from onRequestPermissionsResult after the user grants
                    // it.
                    if (ContextCompat.checkSelfPermission(SelectNumberActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The request code ACTION_IMAGE_CAPTURE ties this request to the check in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(SelectNumberActivity.this, new String[]{
                                Manifest.permission.CAMERA}, ACTION_IMAGE_CAPTURE);
                    } else {
                        Intent intent = new Intent(SelectNumberActivity.this, CaptureShareControlActivity.class);
                        // Request code 8 must match the check in onActivityResult.
                        startActivityForResult(intent, 8);
                    }
                } else {
                    Intent intent = new Intent(SelectNumberActivity.this, CaptureShareControlActivity.class);
                    startActivityForResult(intent, 8);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or one from another request code, is ignored.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            String qrCode = data.getStringExtra("type");
            if (qrCode != null) {
                Log.e("lw", qrCode + "");
                String[] arr = qrCode.split("p=");
                if (arr != null && arr.length == 2) {
                    String snum = arr[1].trim();//获取deviceId
                    if (snum.length() == 10) {
                        // Only a code whose id part is 10 characters is put in the field; setText
                        // then fires the text watcher, which starts the lookup if auto mode is on.
                        device_edit_id.setText(qrCode);
                    }
                }
            }
        }
    }

    /**
     * A request code for the camera permission only, not a capture action; it is compared in
     * onRequestPermissionsResult.
     */
    private static final int ACTION_IMAGE_CAPTURE = 500;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTION_IMAGE_CAPTURE) {
            // An empty grantResults array, as when the dialog is interrupted, is treated like a
            // denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(SelectNumberActivity.this, CaptureShareControlActivity.class);
                startActivityForResult(intent, 8);
            } else {
                Toast.makeText(this, "很遗憾您把相机权限禁用了, 请务必开启相机权限享受我们提供的服务吧", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void producationCheck(String mobile, String snum) {
        // Offline, only a toast is shown and no waiting dialog opens, so nothing is left for
        // callbackEvent to dismiss.
        if (LoginActivity.isNetworkConnected(this)) {
            D.showMsgDialog(this, "请稍后", -1);
            // The begin sign 58355 is the same value callbackEvent checks on event.msg. The
            // TypeToken tells the request to parse its reply as BaseResult<SelectNumberData>,
            // which callbackEvent then casts.
            new JYHttpDS.MBuilder()
                    .setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER)
                    .setType(new TypeToken<BaseResult<SelectNumberData>>() {
                    }.getType()).build().selectNumber(mobile, snum);
        } else {
            Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A plain substring test, so the prefix can appear anywhere in the text; null returns false.
     */
    private boolean isURL(String mStr) {
        if (mStr == null) return false;
        if (mStr.indexOf("https://api.vendor.example") != -1) {
            return true;
        } else {
            return false;
        }
    }

    private void bangding(String snum) {
        // Both the phone number in Cons.mobilenum and the scanned id must be non-empty; otherwise
        // a scan-error toast is shown and no request is sent.
        if (!TextUtils.isEmpty(Cons.mobilenum) && !TextUtils.isEmpty(snum)) {
            producationCheck(Cons.mobilenum, snum);
        } else {
            Toast.makeText(this, "二维码扫描错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the main thread, so the views can be updated directly; events with any other msg
     * value are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent event) {
        // The waiting dialog opened in producationCheck is closed for both success and failure
        // replies.
        if (event.msg == CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER) {
            D.dismissMsgDialog();
            BaseResult baseResult = (BaseResult) event.eventObj;
            if (baseResult != null && baseResult.getCode() == 0) {
                SelectNumberData data = (SelectNumberData) baseResult.getData();
                // Appending "" turns a null value into the text "null"; the fields set without it
                // pass the getter's value straight to setText.
                devid.setText(data.getId() + "");
                pcode.setText(data.getPcode() + "");
                pdate.setText(data.getPdate() + "");
                fcode.setText(data.getFcode() + "");
                fwificode.setText(data.getFwificode() + "");
                mac.setText(data.getMac() + "");
                mdcode.setText(data.getMdcode() + "");
                mname.setText(data.getMname() + "");
                link.setText(data.getLink());
                envtype.setText(data.getEnvtype());
                is2g.setText(data.getIs2g());
                sn_code.setText(data.getSn_code());
                // Always cleared; the reply does not fill this field.
                snm.setText("");
                dev_little_ver.setText(data.getDev_little_ver() + "");
                isauto.setText(data.getIsauto());
                type.setText(data.getType());
                ssid.setText(data.getSsid());
                ssidpwd.setText(data.getSsidpwd());
            } else {
                if (baseResult != null) {
                    // For a non-zero code, the error text is preferred, then msg, then a generic
                    // network-failure message when both are null or empty.
                    if (baseResult.getError() != null && !baseResult.getError().equals("")) {
                        Toast.makeText(this, baseResult.getError(), Toast.LENGTH_LONG).show();
                    } else if (baseResult.getMsg() != null && !baseResult.getMsg().equals("")) {
                        Toast.makeText(this, baseResult.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "网络连接失败", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
