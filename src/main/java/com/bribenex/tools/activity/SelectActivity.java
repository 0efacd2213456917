/*
 * Lists production records for the logged-in mobile number from yesterday to today. refresh runs
 * at start and from the "刷新" label; it sends a query through JYHttpDS with sign 58354 and empties
 * the shown list. The reply reaches callbackEvent over EventBus, appends the returned rows to
 * mapList and creates the adapter the first time. The EventBus registration must stay in place
 * from onCreate to onDestroy for replies to arrive.
 */
package com.bribenex.tools.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;
import com.bribenex.tools.R;
import com.bribenex.tools.adapter.SelectAdapter;
import com.bribenex.tools.bean.BaseResult;
import com.bribenex.tools.bean.ListData;
import com.bribenex.tools.bean.SelectContext;
import com.bribenex.util.Cons;
import com.bribenex.util.CountEvent;
import com.bribenex.util.D;
import com.bribenex.util.JYHttpDS;
import com.bribenex.util.MsgEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectActivity extends AppCompatActivity {
    private TextView right;
    private SelectAdapter selectAdapter;
    private ListView select_listview;
    /**
     * Backing list for the adapter; the reply handler only appends to it, so refresh is what
     * clears it.
     */
    private List<SelectContext>mapList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        TextView title = findViewById(R.id.title);
        title.setText("生产记录");
        right = findViewById(R.id.right);
        select_listview = (ListView) findViewById(R.id.select_listview);
        // Registered before the first refresh so that the reply has a subscriber.
        EventBus.getDefault().register(this);
        mapList = new ArrayList<>();
        TextView left_title = (TextView) findViewById(R.id.left_title);
        left_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setText("刷新");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        refresh();
    }

    /**
     * yesterday is one day back, so bdate is yesterday's yyyy-MM-dd date and edate is today's,
     * passed to select in that order. The list is cleared only once an adapter exists; before the
     * first reply there is nothing shown to clear.
     */
    public void refresh(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(date);
        yesterday.add(Calendar.DATE, -1);
        String bdate = sdf.format(yesterday.getTime());
        String edate = sdf.format(calendar.getTime());
        select(Cons.mobilenum,bdate,edate);
        if(selectAdapter!=null){
            mapList.clear();
            selectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a wait dialog, which the 58354 reply closes; the TypeToken makes the reply a
     * BaseResult<ListData>.
     */
    public void select(String mobile,String bdate,String edate){
        D.showMsgDialog(this, "请稍后", -1);
        new JYHttpDS.MBuilder()
                .setType(new TypeToken<BaseResult<ListData>>() {
                }.getType())
                .setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT)
                .build().select(mobile,bdate,edate);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent event) {
        switch (event.msg){
            case CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT:
                D.dismissMsgDialog();
                BaseResult<ListData> data = (BaseResult<ListData>) event.eventObj;
                // A null result counts as a network failure and returns before anything is read
                // from it.
                if(null == data){
                    Toast.makeText(SelectActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
                    return;
                }
                if (data.getCode() == 0) {
                    ListData listData = data.getData();
                    mapList.addAll(listData.getList());
                    // The adapter is built from mapList on the first success; later replies only
                    // notify it that mapList has changed.
                    if(selectAdapter==null){
                        selectAdapter = new SelectAdapter(SelectActivity.this,mapList);
                        select_listview.setAdapter(selectAdapter);
                    }else{
                        selectAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Failure text is chosen in order: the error field, then msg, then a fixed
                    // network-failure text. Each is used only when it is non-null and non-empty.
                    if (null != data.getError() && !data.getError().equals("")) {
                        Toast.makeText(SelectActivity.this, data.getError(), Toast.LENGTH_LONG).show();
                    }
                    else if(null != data.getMsg()&&!data.getMsg().equals("")) {
                        Toast.makeText(SelectActivity.this, data.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(SelectActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
                    }
                }

                break;
            // Events with any other sign are ignored.
            default:

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after this no replies reach the activity.
        EventBus.getDefault().unregister(this);

    }

}
