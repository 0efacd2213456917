/*
 * onCreate either hands over to LoginActivity at once or registers on EventBus and sends the
 * rights request. callbackEvent then reacts to the reply tagged E_GET_Authority and finishes this
 * screen in every outcome.
 */
package com.bribenex.tools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bribenex.tools.bean.BaseResult;
import com.bribenex.util.Cons;
import com.bribenex.util.CountEvent;
import com.bribenex.util.JYHttpDS;
import com.bribenex.util.MsgEvent;
import com.bribenex.util.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher. Restores a login younger than seven days, else opens LoginActivity; with a login
 * it asks the server for the user's tool rights and opens MainActivity when they are granted.
 */
public class AuthorizationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!User.checkOldUser(this)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Without this return, a user with no kept login would still register and send a
            // rights request.
            return;
        }
        // Registering before the request is sent means the reply cannot arrive before this screen
        // listens.
        EventBus.getDefault().register(this);
        new JYHttpDS.MBuilder().setBeginSign(CountEvent.E_GET_Authority).build().getAuthority(Cons.mobilenum);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent event) {
        // Every reply comes as a MsgEvent, so replies to other requests are skipped by their sign.
        if (event.msg == CountEvent.E_GET_Authority) {
            BaseResult result = (BaseResult) event.eventObj;
            // A null result means the request failed in transit or parsing, and it is shown as
            // 网络异常.
            if (result != null && result.getCode() == 0) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                Toast.makeText(this, result == null ? "网络异常" : result.getMsg(), Toast.LENGTH_LONG).show();
                User.delUser(this);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
