/*
 * Takes a string from typing, the check button or the scan screen, keeps the part after "p=" and,
 * when that part is exactly 10 characters, sends it with Cons.mobilenum as a JYHttpDS request
 * tagged 58357. callbackEvent handles the reply on the main thread. Success paints the layout
 * laser_color and increments a counter kept in SharedPreferences; failure paints it colorAccent.
 * The text watcher sends automatically only while the toggle is on, whereas the button and the
 * scan result always send. Events arrive only between the EventBus register in onCreate and the
 * unregister in onDestroy.
 */
package com.bribenex.tools.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.bribenex.tools.R;
import com.bribenex.tools.bean.BaseResult;
import com.bribenex.util.Cons;
import com.bribenex.util.CountEvent;
import com.bribenex.util.D;
import com.bribenex.util.JYHttpDS;
import com.bribenex.util.MsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModleActivity extends AppCompatActivity {

    /**
     * Request code for the camera permission only. The scan screen itself is started with request
     * code 100, which onActivityResult checks.
     */
    private static final int ACTION_IMAGE_CAPTURE = 1000;
    private RelativeLayout rl;
    private TextInputEditText modle_tiet;
    private Button check_btn;
    private ToggleButton aotu_toggle_check;
    private TextView aotu_toggle_check_bangding_tv_number;
    /**
     * The counter is stored as a string under this key.
     */
    private final static String KEY = "data";
    /**
     * Name of the private SharedPreferences file that holds the counter.
     */
    private final static String FILENAME = "KEYNUMBER";
    private SharedPreferences sharedPreferences;
    /**
     * In-memory copy of the stored counter. It is loaded in onCreate and incremented once for each
     * successful reply.
     */
    private int czs_number=0;
    /**
     * Starts true and then follows the toggle after its first change. Only the text watcher
     * consults it.
     */
    private boolean isAuto_check=true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_modle);
        // Must be obtained before the counter is read further down in onCreate.
        sharedPreferences=getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        EventBus.getDefault().register(this);
        rl = (RelativeLayout) findViewById(R.id.rl);
        modle_tiet = (TextInputEditText) findViewById(R.id.modle_tiet);
        // TYPE_NULL stops a soft keyboard from opening for this field. Text still arrives through
        // key events or setText, and each change triggers textWatcher.
        modle_tiet.setInputType(InputType.TYPE_NULL);
        modle_tiet.setOnFocusChangeListener(onFocusChangeListener);
        modle_tiet.addTextChangedListener(textWatcher);
        check_btn = (Button) findViewById(R.id.check_btn);
        check_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = modle_tiet.getText().toString().trim();
                if(!TextUtils.isEmpty(text)) {
                    Log.e("lw", "" + text);
                    // For example, "x?p=ABCDEFGHIJ" splits into ["x?", "ABCDEFGHIJ"], which is
                    // accepted. Text with no "p=" gives one piece and text with two gives three;
                    // both are rejected. Because trailing empty strings are dropped, "x?p=" yields
                    // one piece.
                    String[] split = text.split("p=");
                    if(split==null||split.length!=2){
                        rl.setBackgroundResource(R.color.colorAccent);
                        Toast.makeText(ModleActivity.this, "SNCODE错误", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String sncode = split[1].trim();
                    if(sncode.length()==10) {
                        bangding(sncode);
                    }else {
                        rl.setBackgroundResource(R.color.colorAccent);
                        Toast.makeText(ModleActivity.this, "SNCODE错误", Toast.LENGTH_LONG).show();
                    }
                }else {
                    rl.setBackgroundResource(R.color.colorAccent);
                    Toast.makeText(ModleActivity.this,"SNCODE不能为空",Toast.LENGTH_LONG).show();
                }
            }
        });
        aotu_toggle_check = (ToggleButton) findViewById(R.id.aotu_toggle_check);
        aotu_toggle_check_bangding_tv_number = (TextView) findViewById(R.id.aotu_toggle_check_bangding_tv_number);
        // Defaults to "0", so the first run shows 0. Values stored by this class are always
        // String.valueOf of an int, so parseInt accepts them.
        String data = sharedPreferences.getString(KEY, "0");
        if (data != null && !data.equals("")) {
            aotu_toggle_check_bangding_tv_number.setText(data);
            czs_number = Integer.parseInt(data);
        }
        aotu_toggle_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAuto_check=isChecked;
            }
        });


        TextView title_back = (TextView) findViewById(R.id.title);
        title_back.setText("测试重置");
        TextView left_title_back = (TextView) findViewById(R.id.left_title);
        left_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView right = (TextView) findViewById(R.id.right);
        right.setText("扫码");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android M onward the camera permission is requested first, and
                // onRequestPermissionsResult opens the scanner once it is granted.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int i = ContextCompat.checkSelfPermission(ModleActivity.this, Manifest.permission.CAMERA);
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ModleActivity.this, new String[]{Manifest.permission.CAMERA}, ACTION_IMAGE_CAPTURE);
                    } else {
                        Intent it = new Intent(ModleActivity.this, CaptureShareControlActivity.class);
                        startActivityForResult(it,100);
                    }
                }else {
                    Intent it=new Intent(ModleActivity.this,CaptureShareControlActivity.class);
                    startActivityForResult(it,100);
                }
            }
        });

        Button btn_clear = (Button) findViewById(R.id.button_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires textWatcher, which resets the background as well.
                modle_tiet.setText("");
                rl.setBackgroundResource(R.color.white);
            }
        });
    }

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("lw",""+start);
            rl.setBackgroundResource(R.color.white);
            String text = s.toString().trim();
            Log.e("lw",""+text);
            String[] split = text.split("p=");
            if(split==null||split.length!=2){
                return;
            }
            String sncode = split[1].trim();
            if(sncode.length()==10) {
                // Sends automatically only while the toggle is on. A valid string typed with the
                // toggle off waits for the check button.
                if(isAuto_check){
                    bangding(sncode);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==100){
            if(resultCode== Activity.RESULT_OK){
                String type = data.getStringExtra("type");
                if(type!=null){
                    Log.e("lw",""+type);
                    String[] split = type.split("p=");
                    if(split==null||split.length!=2){
                        return;
                    }
                    String sncode = split[1].trim();
                    if(sncode.length()==10) {
                        bangding(sncode);
                    }
                }
            }
        }
    }

    private void bangding(String snCorde) {
        // Cons.mobilenum is set only after LoginActivity's successful login, so without a login
        // every code is refused here.
        if (TextUtils.isEmpty(Cons.mobilenum)||TextUtils.isEmpty(snCorde)) {
            Toast.makeText(this, "二维码扫描错误",Toast.LENGTH_LONG).show();
            return;
        }
        producationCheck(Cons.mobilenum,snCorde);

    }

    private void producationCheck(String mobilenum,String sncode) {
        Log.e("producationCheck",sncode);
        boolean networkConnected = LoginActivity.isNetworkConnected(this);
        if(networkConnected){
            D.showMsgDialog(this, "请稍后", -1);
            // The sign 58357 is the case value callbackEvent matches for this reply. The wait
            // dialog stays up until that reply dismisses it.
            new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE).build().modle(mobilenum, sncode);
        }else{
            Toast.makeText(ModleActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent msgEvent){
        switch (msgEvent.msg){
            case CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE://重置
                D.dismissMsgDialog();
                // The text is cleared before the colour is set because clearing fires textWatcher,
                // which paints white. The reverse order would immediately hide the result colour.
                modle_tiet.setText("");
                @SuppressWarnings("unchecked")
                BaseResult<String> baseResult = (BaseResult<String>) msgEvent.eventObj;
                if(baseResult!=null&&baseResult.getCode()==0) {
                    rl.setBackgroundResource(R.color.laser_color);
                    // For example, a stored "4" becomes 5. The label shows "5" and apply() writes
                    // "5" to storage without blocking the main thread.
                    czs_number = czs_number+1;
                    aotu_toggle_check_bangding_tv_number.setText(String.valueOf(czs_number));
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString(KEY, String.valueOf(czs_number));
                    edit.apply();
                    Toast.makeText(this, baseResult.getMsg(), Toast.LENGTH_LONG).show();
                }else {
                    rl.setBackgroundResource(R.color.colorAccent);
                    Toast.makeText(this, baseResult==null?"网络连接失败":baseResult.getMsg(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTION_IMAGE_CAPTURE) {
            // If the permission is granted, the scanner opens straight away with the same request
            // code 100 used by the click handler.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent it=new Intent(this,CaptureShareControlActivity.class);
                startActivityForResult(it,100);
            }else {
                Toast.makeText(this, "很遗憾您把相机权限禁用了, 请务必开启相机权限享受我们提供的服务吧", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so a destroyed activity no longer receives events.
        EventBus.getDefault().unregister(this);
    }
}
