/*
 * Runs production checks on devices identified by a scanned code. A 10-character value taken from
 * after "p=" in the input field is sent through JYHttpDS as a first request. Its reply reaches
 * callbackEvent over EventBus, matched by the sign number given to the builder, and carries an id
 * that starts a second request. That second reply sets the background colour, bumps the on-screen
 * counter and stores the scanned text. The counter is seeded at start by a count query for the
 * current day, and auto-check mode decides whether a complete code is checked at once or waits for
 * the check button.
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

import androidx.annotation.NonNull;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductionCheckActivity extends AppCompatActivity {
    private Button check_btn;
    private TextInputEditText device_edit_id;
    private Button production_btn_clear;
    private LinearLayout ll_bg;
    private TextView aotu_toggle_check_bangding_tv_number;
    /**
     * Number of devices checked, shown in aotu_toggle_check_bangding_tv_number; seeded from the
     * count query reply and then incremented locally after each successful check instead of
     * repeating the query.
     */
    private int CHECKEDNUMBER = 0;

    /**
     * When true, a complete code entering the field starts a check at once; when false, only the
     * check button starts one. Starts true and then follows aotu_toggle_check.
     */
    private boolean isAuto_check = true;
    private ToggleButton aotu_toggle_check;
    /**
     * Copies the toggle state into isAuto_check; the flag is read only at the moment the text
     * changes, so flipping it does not act on text already in the field.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isAuto_check = isChecked;
        }
    };

    /**
     * Fires on every change of the input field, including the setText("") calls elsewhere, so each
     * change first turns the background back to white and wipes the previous success or failure
     * colour.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // Runs the check automatically once the scanned text carries a 10-character "p=" value
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("lw", start + "");
            ll_bg.setBackgroundResource(R.color.white);
            String url = s.toString().trim();
            Log.e("lw", url + "");
            // Example: "...?p=AB12CD34EF" splits into two parts and the second, "AB12CD34EF", has
            // length 10, so it qualifies. Text with "p=" twice yields three parts, and text ending
            // in "p=" yields one because split drops trailing empty strings; both are ignored.
            String[] paramArr = url.split("p=");
            if (paramArr != null && paramArr.length == 2) {

                String sncode = paramArr[1].trim();
                if (sncode.length() == 10) {
                    if (isAuto_check) {
                        Log.e("lw", "绑定");
                        bangding(sncode);
                    }

                }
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
     * EventBus registration comes before getCheckedNumber so the count reply has a subscriber, and
     * initView must have looked up the counter view before that reply writes to it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//软键盘关闭
        setContentView(R.layout.activity_production);
        EventBus.getDefault().register(this);
        initView();
        getCheckedNumber();
    }

    /**
     * Asks for operation counts for Cons.mobilenum. calendar stays at now and tomorrow is moved
     * one day ahead, so bdate is today's yyyy-MM-dd date and edate is the next day's, passed in
     * that order. The TypeToken makes the reply a BaseResult<List<Count>>, and it comes back
     * to callbackEvent under sign 58363.
     */
    private void getCheckedNumber() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(date);
        tomorrow.add(Calendar.DATE, 1);
        String edate = sdf.format(tomorrow.getTime());
        String bdate = sdf.format(calendar.getTime());
        new JYHttpDS.MBuilder()
                .setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED)
                .setType(new TypeToken<BaseResult<List<Count>>>() {
                }.getType())
                .build().getopreatingcount(Cons.mobilenum, bdate, edate);

    }

    /**
     * Wires every view to its listener. InputType.TYPE_NULL on the input field keeps tapping it
     * from bringing up the soft keyboard, so its text arrives from the scan result or from key
     * events.
     */
    private void initView() {
        String check = getIntent().getStringExtra("check");
        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        aotu_toggle_check_bangding_tv_number = (TextView) findViewById(R.id.aotu_toggle_check_bangding_tv_number);
        aotu_toggle_check = (ToggleButton) findViewById(R.id.aotu_toggle_check);
        device_edit_id = (TextInputEditText) findViewById(R.id.device_edit_id);
        device_edit_id.setInputType(InputType.TYPE_NULL);
        TextView title = (TextView) findViewById(R.id.title);
        check_btn = (Button) findViewById(R.id.check_btn);
        // The optional "check" extra prefixes the title: an extra of "3" gives "3.检测", and without
        // it the title is just "检测".
        if (check != null) {
            title.setText(check + ".检测");
        } else {
            title.setText("检测");
        }

        production_btn_clear = (Button) findViewById(R.id.production_btn_clear);
        production_btn_clear.setOnClickListener(listener);
        device_edit_id.addTextChangedListener(textWatcher);
        aotu_toggle_check.setOnCheckedChangeListener(onCheckedChangeListener);
        check_btn.setOnClickListener(listener);
        TextView right = findViewById(R.id.right);
        TextView left_title = (TextView) findViewById(R.id.left_title);
        left_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setText("扫码");
        // Opens the camera scan screen with request code 10, which onActivityResult matches. Where
        // camera permission is not yet granted it asks first with ACTION_IMAGE_CAPTURE as the
        // request code, and onRequestPermissionsResult opens the scanner once the permission is
        // granted.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 6.0采用动态授权
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(ProductionCheckActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ProductionCheckActivity.this, new String[]{Manifest.permission.CAMERA}, ACTION_IMAGE_CAPTURE);
                    } else {
                        Intent intent = new Intent(ProductionCheckActivity.this, CaptureShareControlActivity.class);
                        startActivityForResult(intent, 10);
                    }
                } else {
                    // Below API 23 the permission is granted at install time, so the scanner opens
                    // directly.
                    Intent intent = new Intent(ProductionCheckActivity.this, CaptureShareControlActivity.class);
                    startActivityForResult(intent, 10);
                }
            }
        });

    }

    /**
     * Guards the automatic path: a check needs both the logged-in number in Cons.mobilenum and a
     * code. If either is empty, a scan-error toast is shown instead of sending a request.
     */
    private void bangding(String sncode) {
        if (!TextUtils.isEmpty(Cons.mobilenum) && !TextUtils.isEmpty(sncode)) {
            producationCheck(Cons.mobilenum, sncode);
        } else {
            Toast.makeText(ProductionCheckActivity.this, "二维码扫描错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared by the check and clear buttons, switching on the clicked view's id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.check_btn:
                    // This path also requires the text to pass isURL, which the automatic path in
                    // textWatcher does not. It does not consult isAuto_check, so the button works
                    // in both modes.
                    String url = device_edit_id.getText().toString().trim();
                    if (!TextUtils.isEmpty(url)) {
                        if (isURL(url)) {
                            String[] paramArr = url.split("p=");
                            if (paramArr != null && paramArr.length == 2) {
                                String sncode = paramArr[1].trim();
                                if (sncode.length() == 10) {
                                    Log.e("lw", "绑定");
                                    producationCheck(Cons.mobilenum, sncode);
                                    // The field keeps the code until the 58353 success handler
                                    // saves and clears it.
                                    return;
                                }
                            }
                        }
                    }
                    break;
                case R.id.production_btn_clear:
                    ll_bg.setBackgroundResource(R.color.white);
                    break;
            }
            // Runs after the clear button, and after the check button when no check was sent, so
            // the field is emptied. That change also reaches textWatcher, which resets the
            // background to white, so any result colour shown afterwards comes from the reply
            // handler.
            device_edit_id.setText("");
        }
    };

    // Accepts only text that contains the device QR code host
    private boolean isURL(String url){
        // Null is rejected up front; otherwise any text containing the host string anywhere
        // passes, with no check of its position or of the rest of the text.
        if (url == null) {
            return false;
        } else {
            int i = url.indexOf("https://api.vendor.example");
            if(i!=-1){
                return true;
            }
            return false;
        }
    }

    /**
     * Passed to every error dialog. All three choices do nothing, so the dialogs only inform, and
     * closing one leaves the screen as the reply handler set it.
     */
    ExceptionDialogUtil.SelectCallBack selectCallBack = new ExceptionDialogUtil.SelectCallBack() {
        @Override
        public void selectNo() {

        }

        @Override
        public void selectYes() {

        }

        @Override
        public void selectNormal() {

        }
    };

    /**
     * First step of a check: shows a wait dialog and sends the code with sign 58352. The dialog
     * stays open through the follow-up request in test and is closed by the 58353 reply or by the
     * 58352 failure branch. Without a connection only a toast appears and nothing is sent.
     */
    private void producationCheck(String mobile, String sncode) {
        if (LoginActivity.isNetworkConnected(this)) {
            D.showMsgDialog(this, "请稍后", -1);
            new JYHttpDS.MBuilder()
                    .setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION)
                    .build().producationCheck(mobile, sncode);
        } else {
            Toast.makeText(ProductionCheckActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Second step, called with the id from the first reply; sends it with sign 58353. An empty id
     * sends nothing.
     */
    public void test(String id) {
        if (!TextUtils.isEmpty(id)) {
            new JYHttpDS.MBuilder()
                    .setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST)
                    .build().producationChecktest(Cons.mobilenum, id);
        }
    }

    /**
     * Receives every MsgEvent on the main thread, so it may update views. event.msg is the sign
     * set on the builder and decides which request's reply eventObj holds, and the cast in each
     * case must match the type that request produces.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent event) {

        switch (event.msg) {
            case CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED:
                D.dismissMsgDialog();

                BaseResult<List<Count>> baseResult = (BaseResult<List<Count>>) event.eventObj;
                if (baseResult != null && baseResult.getCode() == 0) {
                    List<Count> list = baseResult.getData();
                    // If several entries have type 2, the last one wins.
                    for (int i = 0; i < list.size(); i++) {
                        if(list.get(i).getType()==2){//2表示是检测的数量
                            CHECKEDNUMBER = list.get(i).getCnt();
                            aotu_toggle_check_bangding_tv_number.setText(String.valueOf(CHECKEDNUMBER));
                        }

                    }
                } else if (baseResult != null) {
                    if (baseResult.getMsg() != null && !baseResult.getMsg().equals("")) {
                        Toast.makeText(ProductionCheckActivity.this, baseResult.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION:
                // Success leaves the wait dialog open because test starts the second request
                // straight away, using the map's "id" entry as its input.
                BaseResult<Map<String, String>> baseResultDevice = (BaseResult<Map<String, String>>) event.eventObj;
                if (baseResultDevice != null && baseResultDevice.getCode() == 0) {
                    Map<String, String> mp = baseResultDevice.getData();
                    String id = mp.get("id");
                    test(id);
                } else {
                    ll_bg.setBackgroundResource(R.color.colorAccent);
                    D.dismissMsgDialog();
                    // A failed request or a missing or empty message falls back to the fixed text
                    // "设备ID请求失败". Either way the same text appears in a dialog and in a toast,
                    // and the colorAccent background marks the failure.
                    if (baseResultDevice == null || baseResultDevice.getMsg() == null || baseResultDevice.getMsg().equals("")) {
                        ExceptionDialogUtil.getInstance(ProductionCheckActivity.this).showIKnowDialog(ProductionCheckActivity.this, 0, selectCallBack, null, false, 24, "设备ID请求失败", "我知道了");
                        Toast.makeText(ProductionCheckActivity.this, "设备ID请求失败", Toast.LENGTH_LONG).show();
                    } else {
                        ExceptionDialogUtil.getInstance(ProductionCheckActivity.this).showIKnowDialog(ProductionCheckActivity.this, 0, selectCallBack, null, false, 24, baseResultDevice.getMsg(), "我知道了");
                        Toast.makeText(ProductionCheckActivity.this, baseResultDevice.getMsg(), Toast.LENGTH_LONG).show();

                    }
                }
                break;

            case CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST:
                D.dismissMsgDialog();
                BaseResult<String> data = (BaseResult<String>) event.eventObj;
                if (data != null && data.getCode() == 0) {
                    // The counter is incremented locally instead of repeating the count query.
                    CHECKEDNUMBER++;
                    aotu_toggle_check_bangding_tv_number.setText(String.valueOf(CHECKEDNUMBER));
                    // The text still in the field is saved as a one-item list through ListSaveData
                    // before the field is cleared. Clearing also runs textWatcher, which sets the
                    // background white, so laser_color is set after the clear to stay visible.
                    String check =device_edit_id.getText().toString().trim();
                    if(check!=null&&!check.equals("")){
                        List<String>list  = new ArrayList<>();
                        list.add(check);
                        ListSaveData.saveList(this,list,false);
                    }
                    device_edit_id.setText("");
                    ll_bg.setBackgroundResource(R.color.laser_color);
                    Toast.makeText(ProductionCheckActivity.this, "检测成功", Toast.LENGTH_LONG).show();
                } else {
                    ll_bg.setBackgroundResource(R.color.colorAccent);
                    // A failed request or a null message gives only a toast. An empty one gives the
                    // fixed "检测失败" text in both a dialog and a toast, and any other message is
                    // shown as it is in both.
                    if (data == null || data.getMsg() == null) {
                        Toast.makeText(ProductionCheckActivity.this, "检测失败", Toast.LENGTH_LONG).show();
                    } else {
                        if (data.getMsg().equals("")) {
                            ExceptionDialogUtil.getInstance(ProductionCheckActivity.this).showIKnowDialog(ProductionCheckActivity.this, 0, selectCallBack, null, false, 24, "检测失败", "我知道了");
                            Toast.makeText(ProductionCheckActivity.this, "检测失败", Toast.LENGTH_LONG).show();
                        } else {
                            ExceptionDialogUtil.getInstance(ProductionCheckActivity.this).showIKnowDialog(ProductionCheckActivity.this, 0, selectCallBack, null, false, 24, data.getMsg(), "我知道了");
                            Toast.makeText(ProductionCheckActivity.this, data.getMsg(), Toast.LENGTH_LONG).show();

                        }
                    }
                }
                break;
        }
    }

    /**
     * Request code for the camera permission prompt, distinct from the 10 used for the scan
     * screen.
     */
    private static final int ACTION_IMAGE_CAPTURE = 2000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("type");
            if (result != null) {
                Log.e("lw", result + "");
                String[] paramArr = result.split("=");
                if (paramArr != null && paramArr.length == 2) {

                    String params = paramArr[1].trim();
                    if (params.length() == 10) {
                        Log.e("lw", "绑定");
                        device_edit_id.setText(result);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTION_IMAGE_CAPTURE) {
            // grantResults is empty when the request is cancelled, hence the length check before
            // reading its first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(ProductionCheckActivity.this, CaptureShareControlActivity.class);
                startActivityForResult(intent, 10);
            } else {
                Toast.makeText(ProductionCheckActivity.this, "很遗憾您把相机权限禁用了, 请务必开启相机权限享受我们提供的服务吧", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so replies that arrive after the activity is
        // gone are not delivered to it.
        EventBus.getDefault().unregister(this);
    }
}
