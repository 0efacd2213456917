/*
 * Drives a scan-and-bind screen: scanned codes are written into read-only text fields, and text
 * watchers parse them and start network requests whose replies come back as EventBus MsgEvents to
 * callbackEvent. In bind mode, a 10-character code after "p=" in cp_edit can be followed by a
 * 12-character code in cp_edit_pts when the spinner is at position 0. That second watcher queries
 * the device through getDailyProduction, and the reply triggers setBindDev. In unbind mode the
 * first code alone goes through jiebang to deleteBindDev. The label of right holds the current
 * mode, and settext resets the fields, pts and the background after replies.
 */
package com.bribenex.tools.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.bribenex.tools.bean.SelectNumberData;
import com.bribenex.util.Cons;
import com.bribenex.util.CountEvent;
import com.bribenex.util.D;
import com.bribenex.util.ExceptionDialogUtil;
import com.bribenex.util.JYHttpDS;
import com.bribenex.util.MsgEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntelligenceMainActivity extends AppCompatActivity {

    private LinearLayout cp_user_linearlayout, main_bg;
    private TextView aotu_toggle_check_bangding_tv, right, cp_tv;
    private RelativeLayout rl_bingdev_number;
    private TextInputEditText cp_edit, cp_edit_pts;
    private Button bindDev;
    private Spinner spinner;
    /**
     * Mirrors the auto toggle through onCheckedChangeListener. Both watchers act only while it is
     * true, so with the toggle off, scanned codes only fill the fields.
     */
    private boolean isAutoBIND_DEV = true;
    /**
     * True while the spinner is at position 0. It makes cp_edit hand focus to cp_edit_pts and lets
     * the pts watcher query the device. It stays false until the spinner reports a selection.
     */
    private boolean isAutoBIND_DEV_PTS = false;
    private static final String BINGDING_STRING = "切换解绑";
    private static final String DELETE_BINGDING_STRING = "切换绑定";
    private static final String DELETE_DEV_RESULT_OK = "解绑成功";
    private static final String INTERNET_ERROR = "网络异常";
    /**
     * Count of bound devices shown in bingdevtv. It is replaced by the type-1 Count from a count
     * reply and raised by one after each successful bind.
     */
    private int bandDEVNUMBER = 0;
    private TextView bingdevtv;
    private LinearLayout cp_user_linearlayout_gone, pts_linearlayout;
    /**
     * Prefix that a pts scan must contain, and be longer than, before textWatcherpts parses it.
     */
    private String url = "https://api.vendor.example/qr/";

    /**
     * Request code for the camera permission request made by both scan buttons.
     */
    private static final int ACTION_IMAGE_CAPTURE = 900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so replies reach callbackEvent only while
        // the activity exists.
        EventBus.getDefault().register(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_intelligence_main);
        Button sncode_scan = findViewById(R.id.sncode_scan);
        sncode_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist from API 23, so below that the scan starts directly.
                // When the camera permission is missing, this tap only asks for it, and a later
                // tap starts the scan.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int res = ContextCompat.checkSelfPermission(IntelligenceMainActivity.this, Manifest.permission.CAMERA);
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(IntelligenceMainActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                ACTION_IMAGE_CAPTURE);
                    } else {
                        Intent scanIntent = new Intent(IntelligenceMainActivity.this, CaptureShareControlActivity.class);//Activity跳转
                        // Request code 8765 routes the scan result into cp_edit in
                        // onActivityResult.
                        startActivityForResult(scanIntent, 8765);
                    }
                } else {
                    Intent scanIntent = new Intent(IntelligenceMainActivity.this, CaptureShareControlActivity.class);//Activity跳转
                    startActivityForResult(scanIntent, 8765);
                }

            }
        });
        // Same flow as the first scan button, but request code 9087 sends the result to
        // cp_edit_pts.
        Button pts_scan = findViewById(R.id.pts_scan);
        pts_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int res = ContextCompat.checkSelfPermission(IntelligenceMainActivity.this, Manifest.permission.CAMERA);
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(IntelligenceMainActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                ACTION_IMAGE_CAPTURE);
                    } else {
                        Intent scanIntent = new Intent(IntelligenceMainActivity.this, CaptureShareControlActivity.class);//Activity跳转
                        startActivityForResult(scanIntent, 9087);
                    }
                } else {
                    Intent scanIntent = new Intent(IntelligenceMainActivity.this, CaptureShareControlActivity.class);//Activity跳转
                    startActivityForResult(scanIntent, 9087);
                }

            }
        });
        // Looks up the remaining views and attaches the listeners that the scan results feed.
        initView();
    }

    private void initView() {
        LinearLayout device_ll = (LinearLayout) findViewById(R.id.device_ll);
        rl_bingdev_number = (RelativeLayout) findViewById(R.id.rl_bingdev_number);
        cp_user_linearlayout = (LinearLayout) findViewById(R.id.cp_user_linearlayout);
        cp_user_linearlayout_gone = findViewById(R.id.cp_user_linearlayout_gone);
        TextView title = (TextView) findViewById(R.id.title);
        right = (TextView) findViewById(R.id.right);
        TextInputEditText device_edit = (TextInputEditText) findViewById(R.id.device_edit);
        cp_edit = (TextInputEditText) findViewById(R.id.cp_edit);
        bindDev = (Button) findViewById(R.id.bindDev);
        aotu_toggle_check_bangding_tv = (TextView) findViewById(R.id.aotu_toggle_check_bangding_tv);
        ToggleButton aotu_toggle_banding = (ToggleButton) findViewById(R.id.aotu_toggle_banding);
        spinner = findViewById(R.id.spinner);
        cp_tv = findViewById(R.id.cp_tv);
        Button clear_btn = findViewById(R.id.clear_btn);
        pts_linearlayout = findViewById(R.id.pts_linearlayout);
        cp_edit_pts = findViewById(R.id.cp_edit_pts);
        TextView left_title = (TextView) findViewById(R.id.left_title);
        main_bg = (LinearLayout) findViewById(R.id.main);
        // TYPE_NULL keeps the soft keyboard from opening for these fields, so their text normally
        // arrives through setText from onActivityResult.
        cp_edit.setInputType(InputType.TYPE_NULL);
        device_edit.setInputType(InputType.TYPE_NULL);
        cp_edit_pts.setInputType(InputType.TYPE_NULL);
        title.setText("轻智能绑定");
        // The label of right doubles as the mode flag: BINGDING_STRING means bind mode and
        // DELETE_BINGDING_STRING means unbind mode. Both the click listener and textWatcher
        // compare against it.
        right.setText(BINGDING_STRING);
        right.setOnClickListener(listener);
        bindDev.setOnClickListener(listener);
        left_title.setOnClickListener(listener);
        cp_edit.addTextChangedListener(textWatcher);
        cp_edit_pts.addTextChangedListener(textWatcherpts);
        aotu_toggle_banding.setOnCheckedChangeListener(onCheckedChangeListener);
        clear_btn.setOnClickListener(listener);

        // cp_edit gets focus first because every bind or unbind starts from the smart code.
        showSoftInputFromWindow(cp_edit);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("msg", "onItemSelected: " + position);
                // Position 0 is the two-code path: it shows the pts field and sets the flag.
                // Position 1 hides the pts field and clears the flag, so a smart code alone is
                // expected. Any other position changes nothing.
                switch (position) {
                    case 0:
                        pts_linearlayout.setVisibility(View.VISIBLE);
                        cp_user_linearlayout.setVisibility(View.VISIBLE);
                        isAutoBIND_DEV_PTS = true;
                        cp_tv.setText("智能码");
                        break;
                    case 1:
                        isAutoBIND_DEV_PTS = false;
                        cp_tv.setText("智能码");
                        pts_linearlayout.setVisibility(View.GONE);
                        cp_user_linearlayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bingdevtv = findViewById(R.id.bingdevtv);
    }

    /**
     * Shared click handler that dispatches on view id: back closes the screen, right asks to
     * switch mode, bindDev unbinds manually and clear_btn resets the inputs.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_title) {
                finish();
            } else if (id == R.id.right) {
                // The current label decides which confirm dialog appears. Each dialog's yes
                // callback flips the label, so the two cases alternate.
                String toggleButtonCheck = ((TextView) v).getText().toString().trim();
                switch (toggleButtonCheck) {
                    case BINGDING_STRING:
                        ExceptionDialogUtil.getInstance(IntelligenceMainActivity.this)
                                .showIKnowDialog(IntelligenceMainActivity.this, 1, callback,
                                        null, false, 24, "你确定要切换绑定模式吗？", "确定");
                        break;
                    case DELETE_BINGDING_STRING:
                        ExceptionDialogUtil.getInstance(IntelligenceMainActivity.this)
                                .showIKnowDialog(IntelligenceMainActivity.this, 1, selectCallback, null, false, 24, "你确定要切换解绑模式吗？", "确定");
                        break;
                }
            } else if (id == R.id.bindDev) {
                // selectCallback sets this label in bind mode, so the button triggers an unbind
                // only after callback has relabelled it for unbind mode.
                if (!bindDev.getText().toString().equals("手动绑定")) {
                    jiebang();
                }
            } else if (id == R.id.clear_btn) {
                settext();
            }
        }

    };
    /**
     * Watches cp_edit_pts, the second code in the two-code path, and starts the device query once
     * a complete code has been written.
     */
    private TextWatcher textWatcherpts = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // New text clears the success or failure background left by the previous reply.
            if (count > 0) {

                main_bg.setBackgroundResource(R.color.white);
            }
            // Parsing runs only when the spinner's selected text matches the literal checked here,
            // bind automation is on and the pts flag is set.
            if (spinner.getSelectedItem().toString().equals("双码")) {
                if (isAutoBIND_DEV_PTS && isAutoBIND_DEV) {
                    Log.e("msg", "" + start + "---" + s.toString());
                    String text = s.toString();

                    // The empty text left when settext clears the field is shorter than url, so a
                    // reset never starts a query.
                    if (s.length() > url.length() && s.toString().contains(url)) {

                        try {
                            // Worked example: for url + "?z=ABC&p=123456789012", splitting on "p="
                            // gives [url + "?z=ABC&", "123456789012"]. The 12-character tail
                            // becomes pts, and the text after "z=" up to the first "&" gives "ABC"
                            // for the query. The "m=" form is read the same way when no "z=" is
                            // present. Text with zero or several "p=" is ignored.
                            String[] split = s.toString().split("p=");
                            if (split.length == 2) {
                                String pts = split[1];
                                if (pts.length() == 12 && text.contains("z=")) {
                                    // pts is stored before the request is sent so the query reply
                                    // can bind with it.
                                    IntelligenceMainActivity.this.pts = pts;
                                    getDailyProduction(text.split("z=")[1].split("&")[0]);
                                } else if (pts.length() == 12 && text.contains("m=")) {
                                    IntelligenceMainActivity.this.pts = pts;
                                    getDailyProduction(text.split("m=")[1].split("&")[0]);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Product code captured by textWatcherpts and sent with the bind. settext resets it to empty.
     */
    private String pts;

    /**
     * Watches cp_edit, the smart code. In unbind mode it starts an unbind directly; in the
     * two-code path it moves focus to cp_edit_pts.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (count > 0) {

                main_bg.setBackgroundResource(R.color.white);
            }

            String text = s.toString().trim();
            Log.e("lw", "" + text);
            // Example: "...?p=ABCDEFGHIJ" splits into two parts with a 10-character code, which
            // passes. Cleared text yields one part and is skipped.
            String[] split = text.split("p=");
            if (split.length == 2) {
                String sncode = split[1].trim();
                if (sncode.length() == 10) {
                    // In unbind mode the code alone is enough, so jiebang reads it back from
                    // cp_edit and sends the unbind.
                    if (right.getText().toString().trim().equals(DELETE_BINGDING_STRING)) {
                        if (isAutoBIND_DEV) {
                            jiebang();
                        }
                    } else {
                        if (isAutoBIND_DEV && !isAutoBIND_DEV_PTS) {
                            Log.e("lw", "绑定");

                        } else if (isAutoBIND_DEV && isAutoBIND_DEV_PTS) {
                            // In the two-code path the smart code is only the first half. Focus
                            // moves to cp_edit_pts, and the bind starts from the pts watcher.
                            showSoftInputFromWindow(cp_edit_pts);
                        }
                    }

                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Keeps isAutoBIND_DEV in step with the toggle and ignores other buttons.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.aotu_toggle_banding) {
                isAutoBIND_DEV = isChecked;
            }

        }
    };

    /**
     * Sends the unbind for one code and phone number; the reply arrives as the
     * E_GET_CODE_SHORT_CUT_DELETE_BIND_DEV_INTELLIGENCE event. A null argument returns without
     * sending a request.
     */
    public void deleteBindDev(String sncode, String phonenumber) {
        if (sncode == null) {
            return;
        }
        if (phonenumber == null) {
            return;
        }
        // When offline, nothing is sent and no 58368 event follows, so jiebang's wait dialog is
        // closed here.
        if (LoginActivity.isNetworkConnected(IntelligenceMainActivity.this)) {


            // The TypeToken makes the reply parse as BaseResult<Object>, since callbackEvent reads
            // only its code and message.
            new JYHttpDS.MBuilder().setType(new TypeToken<BaseResult<Object>>() {
            }.getType()).setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_DELETE_BIND_DEV_INTELLIGENCE).build().deleteBindDevSncode(sncode, phonenumber);
        } else {
            D.dismissMsgDialog();

            Toast.makeText(IntelligenceMainActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();

        }
    }

    private void setBindDev(final String snc, final String dcode, String phonenumber, String dName) {

        if (LoginActivity.isNetworkConnected(IntelligenceMainActivity.this)) {
            Log.e("lw", snc);
            new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED_UNTYING_RESET_getmodelbymaterielcode_BINDEV).build().bindDevInt(snc, dcode, phonenumber, dName);
        } else {

            Toast.makeText(IntelligenceMainActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Sends the bind with the pts code; with no network, only a toast is shown. The reply is
     * handled under the long BINDEV event constant, which raises the count and resets the inputs.
     */
    private void setBindDev(final String snc, final String dcode, String phonenumber, String dName, String PTS) {

        if (LoginActivity.isNetworkConnected(IntelligenceMainActivity.this)) {
            Log.e("lw", snc);
            new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED_UNTYING_RESET_getmodelbymaterielcode_BINDEV).build().bindDevInt(snc, dcode, phonenumber, dName, PTS);
        } else {

            Toast.makeText(IntelligenceMainActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Handles every reply on the main thread, so views can be updated directly. Each branch first
     * closes the wait dialog opened for its request. Events with other msg values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent event) {
        switch (event.msg) {
            case CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN:
                D.dismissMsgDialog();
                BaseResult countResult = (BaseResult) event.eventObj;
                if (countResult != null && countResult.getCode() == 0) {
                    // The cast relies on the reply data being a list of Count. Only entries of
                    // type 1 set the bound count, and the last such entry wins.
                    List<Count> data = (List<Count>) countResult.getData();

                    for (Count count : data) {
                        if (count.getType() == 1) {
                            bandDEVNUMBER = count.getCnt();
                            bingdevtv.setText(String.valueOf(bandDEVNUMBER));
                        }
                    }
                }


                break;
            case CountEvent.E_GET_CODE_SHORT_CUT_DELETE_BIND_DEV_INTELLIGENCE:
                D.dismissMsgDialog();

                BaseResult unbindResult = (BaseResult) event.eventObj;
                if (unbindResult != null) {
                    if (unbindResult.getCode() == 0) {
                        // settext runs before the colour is set because it resets the background
                        // to white, which would hide the success colour.
                        settext();
                        main_bg.setBackgroundResource(R.color.laser_color);
                        Toast.makeText(IntelligenceMainActivity.this, DELETE_DEV_RESULT_OK, Toast.LENGTH_LONG).show();
                    } else {
                        // A null or empty message falls back to INTERNET_ERROR, so the dialog and
                        // toast still have text.
                        if (unbindResult.getMsg() == null || unbindResult.getMsg().equals("")) {
                            main_bg.setBackgroundResource(R.color.colorAccent);
                            ExceptionDialogUtil.getInstance(IntelligenceMainActivity.this).showIKnowDialog(IntelligenceMainActivity.this, 0, getSelectCallback, null, false, 24, INTERNET_ERROR, "我知道了");
                            Toast.makeText(IntelligenceMainActivity.this, INTERNET_ERROR, Toast.LENGTH_LONG).show();
                        } else {
                            main_bg.setBackgroundResource(R.color.colorAccent);
                            ExceptionDialogUtil.getInstance(IntelligenceMainActivity.this).showIKnowDialog(IntelligenceMainActivity.this, 0, getSelectCallback, null, false, 24, unbindResult.getMsg(), "我知道了");
                            Toast.makeText(IntelligenceMainActivity.this, unbindResult.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    main_bg.setBackgroundResource(R.color.colorAccent);
                    ExceptionDialogUtil.getInstance(IntelligenceMainActivity.this).showIKnowDialog(IntelligenceMainActivity.this, 0, getSelectCallback, null, false, 24, INTERNET_ERROR, "我知道了");
                    Toast.makeText(IntelligenceMainActivity.this, INTERNET_ERROR, Toast.LENGTH_LONG).show();
                }


                break;
            case CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED_UNTYING_RESET_getmodelbymaterielcode_BINDEV:
                D.dismissMsgDialog();
                BaseResult bindResult = (BaseResult) event.eventObj;
                if (bindResult != null) {
                    if (bindResult.getCode() == 0) {
                        // The count is raised locally, and no new count request is sent.
                        ++bandDEVNUMBER;
                        bingdevtv.setText(String.valueOf(bandDEVNUMBER));

                        settext();
                        main_bg.setBackgroundResource(R.color.laser_color);

                        Toast.makeText(IntelligenceMainActivity.this, bindResult.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        // On failure the inputs are still cleared so the next scan starts fresh,
                        // and then the failure colour is applied.
                        settext();

                        main_bg.setBackgroundResource(R.color.colorAccent);
                        if (bindResult.getMsg() == null || bindResult.getMsg().equals("")) {
                            ExceptionDialogUtil.getInstance(IntelligenceMainActivity.this).showIKnowDialog(IntelligenceMainActivity.this, 0, getSelectCallback, null, false, 24, INTERNET_ERROR, "我知道了");
                            Toast.makeText(IntelligenceMainActivity.this, INTERNET_ERROR, Toast.LENGTH_LONG).show();
                        } else {
                            ExceptionDialogUtil.getInstance(IntelligenceMainActivity.this).showIKnowDialog(IntelligenceMainActivity.this, 0, getSelectCallback, null, false, 24, bindResult.getMsg(), "我知道了");
                            Toast.makeText(IntelligenceMainActivity.this, bindResult.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    settext();
                    main_bg.setBackgroundResource(R.color.colorAccent);
                    ExceptionDialogUtil.getInstance(IntelligenceMainActivity.this).showIKnowDialog(IntelligenceMainActivity.this, 0, getSelectCallback, null, false, 24, INTERNET_ERROR, "我知道了");
                    Toast.makeText(IntelligenceMainActivity.this, INTERNET_ERROR, Toast.LENGTH_LONG).show();
                }


                break;
            case CountEvent.E_GET_CODE_SHORT_CUT_DELETE_BIND_Intelligence:
                D.dismissMsgDialog();
                BaseResult queryResult = (BaseResult) event.eventObj;
                // Reply to the query from getDailyProduction. The returned id is sent as the
                // device code and the returned dcode as the device name. A null result is a
                // failed request and shows INTERNET_ERROR.
                if (queryResult != null && queryResult.getCode() == 0) {
                    SelectNumberData device = (SelectNumberData) queryResult.getData();


                    String dcode = device.getDcode();//dcode
                    String snc = getSnc(cp_edit.getText().toString().trim()); //sncode
                    String id = device.getId();//id
                    String mobilenum = Cons.mobilenum;
                    // If any of these values is empty or pts is null, nothing is sent and the
                    // fields stay filled.
                    if (dcode.length() > 0 && snc != null && snc.length() > 0 && id.length() > 0 && mobilenum.length() > 0) {
                        if (pts != null) {
                            setBindDev(snc, id, mobilenum, dcode, pts);
                        }

                    }

                } else {
                    settext();
                    main_bg.setBackgroundResource(R.color.colorAccent);
                    if (queryResult == null || queryResult.getMsg() == null || queryResult.getMsg().equals("")) {
                        ExceptionDialogUtil.getInstance(IntelligenceMainActivity.this).showIKnowDialog(IntelligenceMainActivity.this, 0, getSelectCallback, null, false, 24, INTERNET_ERROR, "我知道了");
                        Toast.makeText(IntelligenceMainActivity.this, INTERNET_ERROR, Toast.LENGTH_LONG).show();
                    } else {
                        ExceptionDialogUtil.getInstance(IntelligenceMainActivity.this).showIKnowDialog(IntelligenceMainActivity.this, 0, getSelectCallback, null, false, 24, queryResult.getMsg(), "我知道了");
                        Toast.makeText(IntelligenceMainActivity.this, queryResult.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }

    }

    /**
     * Resets both code fields, pts and the background, and puts focus back on cp_edit for the next
     * scan. Clearing the fields fires both watchers, but empty text fails their checks, so no
     * request follows.
     */
    private void settext() {
        cp_edit.setText("");
        pts = "";
        main_bg.setBackgroundResource(R.color.white);
        cp_edit_pts.setText("");
        showSoftInputFromWindow(cp_edit);
    }
    /**
     * Only makes the field focusable and gives it focus. No keyboard opens here, and the TYPE_NULL
     * input type suppresses one for these fields.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Returns the text after "p=" only when lz contains "https" and exactly one "p="; otherwise it
     * returns null. Example: "https...?p=ABCDEFGHIJ" gives "ABCDEFGHIJ", while a code without
     * "https" gives null. Unlike the watcher, it does not check the length.
     */
    private String getSnc(String lz) {
        String ss = null;
        if (lz.contains("https")) {
            Log.e("lw", "" + lz);
            String[] split = lz.split("p=");

            if (split != null && split.length == 2) {

                ss = split[1].trim();
            }
        }
        return ss;
    }

    private boolean isParameterNULL(String deviceCode, String deviceName, String bindsnc) {
        boolean parameterNULL = false;
        if (!TextUtils.isEmpty(deviceCode) && !TextUtils.isEmpty(bindsnc) && !TextUtils.isEmpty(deviceName)) {
            parameterNULL = true;
        }
        return parameterNULL;
    }

    /**
     * Returns true only when both strings are non-null and non-empty, which is the condition
     * jiebang needs before sending.
     */
    private boolean isParameterNULL(String bindsnc, String deviceName) {
        boolean parameterNULL = false;
        if (!TextUtils.isEmpty(bindsnc) && !TextUtils.isEmpty(deviceName)) {
            parameterNULL = true;
        }
        return parameterNULL;
    }

    /**
     * Unbinds the code currently in cp_edit for Cons.mobilenum. The wait dialog opens before
     * validation, so each exit closes it: here on bad input, in deleteBindDev when offline, and in
     * callbackEvent when the reply arrives.
     */
    private void jiebang() {
        String snc = getSnc(cp_edit.getText().toString().trim());
        String mobilenum = Cons.mobilenum;

        D.showMsgDialog(IntelligenceMainActivity.this, "请稍后", -1);
        if (isParameterNULL(snc, mobilenum)) {
            deleteBindDev(snc, mobilenum);
        } else {
            D.dismissMsgDialog();
            Toast.makeText(IntelligenceMainActivity.this, "sncode=" + snc + ",phonenumber=" + mobilenum + "二维码扫描错误，请重新扫描正确的二维码", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callback for the error dialogs; dismissing them changes no state.
     */
    ExceptionDialogUtil.SelectCallBack getSelectCallback = new ExceptionDialogUtil.SelectCallBack() {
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
     * Confirms the switch to unbind mode. It relabels the controls and sets right to
     * DELETE_BINGDING_STRING, which textWatcher and the click handler read as unbind mode. It also
     * hides the bind-only views.
     */
    private ExceptionDialogUtil.SelectCallBack callback = new ExceptionDialogUtil.SelectCallBack() {
        @Override
        public void selectYes() {
            aotu_toggle_check_bangding_tv.setText("自动解绑");
            bindDev.setText("手动解绑");
            right.setText(DELETE_BINGDING_STRING);
            isGONE(true);
        }

        @Override
        public void selectNo() {

        }

        @Override
        public void selectNormal() {

        }
    };

    /**
     * Confirms the switch back to bind mode, undoing callback. right returns to BINGDING_STRING,
     * and bindDev gets the label that makes its click do nothing.
     */
    private ExceptionDialogUtil.SelectCallBack selectCallback = new ExceptionDialogUtil.SelectCallBack() {
        @Override
        public void selectYes() {

            aotu_toggle_check_bangding_tv.setText("自动绑定");
            isGONE(false);

            right.setText(BINGDING_STRING);
            bindDev.setText("手动绑定");
        }

        @Override
        public void selectNo() {

        }

        @Override
        public void selectNormal() {

        }

    };

    /**
     * true hides the spinner, the count row and the pts field and shows the unbind-only layout.
     * false restores them, showing the pts field only if the spinner left isAutoBIND_DEV_PTS set.
     */
    private void isGONE(boolean gone) {
        if (gone) {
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
     * Looks up the device for the id taken from the pts scan. The reply arrives as
     * E_GET_CODE_SHORT_CUT_DELETE_BIND_Intelligence and carries the id and dcode used by
     * setBindDev. Offline, it only shows a toast, and no wait dialog opens.
     */
    public void getDailyProduction(String ids) {
        if (LoginActivity.isNetworkConnected(IntelligenceMainActivity.this)) {
            D.showMsgDialog(this, "请稍后", -1);
            new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_DELETE_BIND_Intelligence).setType(new TypeToken<BaseResult<SelectNumberData>>() {
            }.getType()).build().selectNumberK520(Cons.mobilenum, ids);
        } else {
            Toast.makeText(IntelligenceMainActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();

        }
    }

    private String getPts(String data) {
        if (data != null && data.length() > 0) {
            if (data.contains("https")) {
                String[] split = data.split("p=");
                if (split.length == 2) {
                    String pts = split[1];
                    if (pts.length() == 12) {
                        return pts;
                    }
                }
            }
        }
        return null;
    }

    private boolean isParameterNULL(String deviceCode, String deviceName, String bindsnc, String phonenumber, String pts) {
        boolean parameterNULL = false;
        if (!TextUtils.isEmpty(deviceCode) && !TextUtils.isEmpty(bindsnc) && !TextUtils.isEmpty(deviceName)
                && !TextUtils.isEmpty(phonenumber) && !TextUtils.isEmpty(pts)) {
            parameterNULL = true;
        }
        return parameterNULL;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate. Without it, EventBus would keep a reference to, and
        // deliver events to, a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Routes a scan result into the field for its request code. Writing the text fires that
     * field's watcher, which continues the bind or unbind. Results other than RESULT_OK leave the
     * fields unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8765) {//智能码
            if (resultCode == Activity.RESULT_OK) {
                // The scanned text is read from the "type" extra.
                String type = data.getStringExtra("type");
                cp_edit.setText(type);
            }
        } else if (requestCode == 9087) {//产品pts码
            if (resultCode == Activity.RESULT_OK) {
                String type = data.getStringExtra("type");
                cp_edit_pts.setText(type);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            showSoftInputFromWindow(cp_edit);

        }

    };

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

}
