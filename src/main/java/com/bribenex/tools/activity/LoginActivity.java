/*
 * Signs a user in with a phone number and a verification code, talking to the server through
 * JYHttpDS requests whose replies come back as MsgEvent objects to callbackEvent. The get-code
 * button validates the number, disables itself, shows a wait dialog and sends a request tagged
 * 58348. The sign-in button runs login(), which derives xxteaKey and sends a request tagged 58349.
 * callbackEvent matches each reply by that tag on the main thread: a code reply starts a 60-second
 * countdown on the button, and a login reply stores the user and opens AuthorizationActivity.
 * Replies reach callbackEvent only between the EventBus register in onCreate and the unregister in
 * onDestroy.
 */
package com.bribenex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.reflect.TypeToken;
import com.bribenex.encryptdecryptutil.Encrypt;
import com.bribenex.tools.R;
import com.bribenex.tools.bean.BaseResult;
import com.bribenex.util.Cons;
import com.bribenex.util.CountEvent;
import com.bribenex.util.D;
import com.bribenex.util.JYHttpDS;
import com.bribenex.util.MsgEvent;
import com.bribenex.util.RequesUtil;
import com.bribenex.util.User;
import com.bribenex.util.UserConfirmData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A login screen that offers login via phone number and verification code.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Request code for the READ_PHONE_STATE permission request.
     */
    private static final int REQUEST_READ_PHONE_STATE = 0;

    /**
     * The login task, if any.
     */
    private UserLoginTask mAuthTask = null;

    // UI references.
    private Button btn_getcode;
    /**
     * Holds the phone number. Both the get-code click and login() read it trimmed.
     */
    private TextInputEditText mMobileView;
    /**
     * Holds the verification code. login() requires it to be non-empty and mixes it into xxteaKey.
     */
    private EditText mPasswordView;
    /**
     * Second condition of the countdown loop in showCountDwon, checked on every tick. It starts
     * true, and onDestroy clears it.
     */
    private volatile boolean isRun=true;
    /**
     * Set by login() just before the 58349 request is sent, and read by callbackEvent when that
     * reply arrives. The key saved with the user therefore comes from the most recent login
     * attempt.
     */
    private String xxteaKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any request can be sent so that callbackEvent can receive the replies.
        EventBus.getDefault().register(this);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        TextView title = findViewById(R.id.title);
        title.setText("登录");
        // Set up the login form.
        mMobileView = findViewById(R.id.email);
        // Runs the READ_PHONE_STATE check, which fills Cons.msdnForMobileId when the permission
        // allows it.
        populateAutoComplete();

        mPasswordView = findViewById(R.id.password);

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });


        btn_getcode = (Button) findViewById(R.id.btn_getcode);
        btn_getcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobilenum = mMobileView.getText().toString().trim();
                // Only the length is checked, so any 11 characters left after trimming are
                // accepted and sent.
                if (TextUtils.isEmpty(mobilenum)||mobilenum.length()!=11) {
                    Toast.makeText(LoginActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean networkConnected = isNetworkConnected(LoginActivity.this);
                if(networkConnected){
                    // Disabled before sending so that further taps cannot issue another request.
                    // It is re-enabled only by the failure branches of callbackEvent or when the
                    // countdown ends.
                    btn_getcode.setEnabled(false);
                    D.showMsgDialog(LoginActivity.this, "请稍后", -1);
                    getCode(mobilenum);
                }else{
                    Toast.makeText(LoginActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void getCode(String mobilenum) {
        try {
            // The sign 58348 is the case value callbackEvent switches on for this reply. An
            // exception thrown while building or sending closes the wait dialog and re-enables the
            // button, as no reply will come.
            new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT).build().newGetCode(mobilenum);
        } catch (Exception e) {
            e.printStackTrace();
            D.dismissMsgDialog();
            btn_getcode.setEnabled(true);
        }
    }

    /**
     * Attempts to sign in with the phone number and verification code from the form.
     * If a field is missing, it is reported and no login attempt is made.
     */
    protected void login() {
        // Store values at the time of the login attempt.
        String mobilenum = mMobileView.getText().toString().trim();
        String passwd = mPasswordView.getText().toString().trim();

        // The number is checked before the code, so when both are empty only the number prompt is
        // shown.
        if (TextUtils.isEmpty (mobilenum)){
            Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty (passwd)){
            Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean networkConnected = isNetworkConnected(LoginActivity.this);
        if(networkConnected){
            D.showMsgDialog(LoginActivity.this, "请稍后", -1);
            // Takes the first 16 characters of Encrypt.MD5 applied to the number followed by the
            // code. For example, number N and code C hash the single string N+C.
            xxteaKey= Encrypt.MD5(mobilenum+passwd).substring(0,16);
            // The TypeToken keeps the full generic type BaseResult<UserConfirmData>, which is the
            // shape callbackEvent casts the 58349 reply to.
            new JYHttpDS.MBuilder().setType(new TypeToken<BaseResult<UserConfirmData>>(){}.getType()).setBeginSign(CountEvent.E_LOGIN_SHORT_CUT).build().shortcutLogin(mobilenum, passwd);
        }else{
            Toast.makeText(LoginActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }


    private void populateAutoComplete() {
        if (!mayReadPhoneState()) {
            return;
        }
    }

    /**
     * Returns true only when the mobile id has been read into Cons.msdnForMobileId. Below Android
     * M the permission is granted at install, so the id is read directly. Otherwise a missing
     * permission triggers a request and returns false, and a later grant comes back through
     * onRequestPermissionsResult into this method again.
     */
    private boolean mayReadPhoneState() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Cons.msdnForMobileId = RequesUtil.getmobile_id(this);
            return true;
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
            return false;
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Cons.msdnForMobileId = RequesUtil.getmobile_id(this);
            return true;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
            Cons.msdnForMobileId = RequesUtil.getmobile_id(this);
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
            return false;
        }
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // Only a single granted result re-runs the check. A denial leaves Cons.msdnForMobileId
            // unchanged.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateAutoComplete();
            }
        }
    }


    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Simulate network access.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }

            for (String credential : DUMMY_CREDENTIALS) {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(mEmail)) {
                    // Account exists, return true if the password matches.
                    return pieces[1].equals(mPassword);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;

            if (success) {
                finish();
            } else {
                mPasswordView.setError(getString(R.string.error_incorrect_password));
                mPasswordView.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };


    /**
     * Runs on the main thread, so views and toasts can be touched directly. msgEvent.msg carries
     * the sign given to the request builder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent msgEvent){
        switch (msgEvent.msg){
            case CountEvent.E_LOGIN_SHORT_CUT://登录
                D.dismissMsgDialog();
                @SuppressWarnings("unchecked")
                BaseResult<UserConfirmData> loginResult = (BaseResult<UserConfirmData>) msgEvent.eventObj;
                // A code of 0 means success. Any other code shows the server's message, and a
                // failed request a fixed text; either way the user stays on this screen.
                if(loginResult!=null&&loginResult.getCode()==0) {
                    UserConfirmData confirmData = loginResult.getData();
                    // Cons.mobilenum is what ModleActivity's bangding later requires to be
                    // non-empty.
                    Cons.mobilenum = confirmData.getUser().getMobilenum();
                    User.saveLoginUser(this, loginResult,xxteaKey);
                    Intent intent=new Intent(LoginActivity.this, AuthorizationActivity.class);
                    startActivity(intent);
                    // Finishing here means going back from AuthorizationActivity does not return
                    // to the login form.
                    finish();
                }else {
                    Toast.makeText(this, loginResult==null?"登录失败":loginResult.getMsg(), Toast.LENGTH_LONG).show();
                }
                break;
            case CountEvent.E_GET_CODE_SHORT_CUT:
                D.dismissMsgDialog();
                BaseResult<String>codeResult= (BaseResult<String>) msgEvent.eventObj;
                // A null reply is treated like a server error: the button is re-enabled so the
                // user can ask again.
                if(codeResult!=null){
                    if(codeResult.getCode()==0){
                        Toast.makeText(this, "验证码已发送",Toast.LENGTH_SHORT).show();
                        ExecutorService executorService= Executors.newCachedThreadPool();

                        // Runs the countdown on its own executor, so the button keeps counting
                        // down while other tasks run.
                        new showCountDwon().executeOnExecutor(executorService);
                    }else {
                        btn_getcode.setEnabled(true);
                        Toast.makeText(this, codeResult.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }else {
                    btn_getcode.setEnabled(true);
                    Toast.makeText(this, "获取验证码失败",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * the network's availability. ModleActivity also calls it before sending requests.
     */
    public static boolean isNetworkConnected(Context context){
        if (context != null){
            ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkICnfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkICnfo != null){
                return mNetworkICnfo.isAvailable();
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so a destroyed activity no longer receives events.
        EventBus.getDefault().unregister(this);
        // Ends a running countdown, so it stops updating this activity's views.
        isRun=false;
    }

    /**
     * Counts down from 60 at roughly one step per second and shows the remaining seconds on the
     * get-code button. Each step decrements count before publishing, so the first label is "59s"
     * and the last is "0s". onPostExecute then restores the label and re-enables the button.
     */
    private class showCountDwon extends AsyncTask<Object,Object,Object>{
        int count=60;
        @Override
        protected Object doInBackground(Object... objects) {
            while (count>0&isRun){
                count--;
                publishProgress(objects);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // Reads the shared count field when the update runs on the main thread, rather than a
            // value passed in through values.
            btn_getcode.setText(count+"s");
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            btn_getcode.setEnabled(true);
            btn_getcode.setText("获取");
        }
    }
}
