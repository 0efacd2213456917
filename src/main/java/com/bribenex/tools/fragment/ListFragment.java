/*
 * Shows a vertical list in a RecyclerView, loaded once the view exists. request sends a query
 * through JYHttpDS with Cons.mobilenum, the value from setType and the dates of today and
 * tomorrow, tagged with a CountEvent sign. callbackEvent runs on the main thread, takes the
 * MsgEvent whose msg equals that sign, and either hands the list to the ListAdapter built in
 * onAttach or shows a toast. The fragment is subscribed to EventBus from onCreate to onDestroy.
 */
package com.bribenex.tools.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.bribenex.tools.R;
import com.bribenex.tools.adapter.ListAdapter;
import com.bribenex.tools.bean.BaseResult;
import com.bribenex.tools.bean.DatailsList;
import com.bribenex.tools.bean.ListDetails;
import com.bribenex.util.Cons;
import com.bribenex.util.CountEvent;
import com.bribenex.util.D;
import com.bribenex.util.JYHttpDS;
import com.bribenex.util.MsgEvent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListFragment extends Fragment {

    /**
     * Built in onAttach, which runs before onViewCreated, so it already exists when the
     * RecyclerView is given it.
     */
    private ListAdapter listAdapter;
    /**
     * Read only in request; it must be set before the view is created, or a null type is sent.
     */
    private String type;
    /**
     * Last list shown; null until a reply with code 0 and a non-null list arrives.
     */
    private List<DatailsList> mlist;

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listAdapter = new ListAdapter(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, before onViewCreated calls request, so the subscription is in place
        // before any query is sent.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setAdapter(listAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), RecyclerView.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        request();
    }

    public void request(){
        D.showMsgDialog(getActivity(), "请稍后", 10);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(date);
        // Calendar.add carries into larger fields, so on the last day of a month tomorrow moves
        // into the next month, and into the next year at year's end, rather than to an invalid
        // day.
        tomorrow.add(Calendar.DAY_OF_MONTH ,1);
        date = tomorrow.getTime();
        String tmw = simpleDateFormat.format(date);
        // calendar was taken before tomorrow. Both come from the current time, so today and tmw
        // are one day apart, except if midnight passes in between.
        String today = simpleDateFormat.format(calendar.getTime());
        Type replyType = new TypeToken<BaseResult<ListDetails>>(){}.getType();
        JYHttpDS.MBuilder builder = new JYHttpDS.MBuilder()
                .setType(replyType)
                .setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL);
        builder.build().selectListDetails(Cons.mobilenum,type, today,tmw,"1000","1");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent event) {
        // Every MsgEvent posted on the default EventBus reaches all subscribers, including the
        // other list fragments; this check keeps only events tagged with the sign set in request.
        if (event.msg == CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL) {
            D.dismissMsgDialog();
            BaseResult<ListDetails> result = (BaseResult<ListDetails>) event.eventObj;
            if (result!=null&&result.getCode()==0){
                List<DatailsList> list = result.getData().getList();
                if (list!=null) {
                    // On the first reply mlist takes the reply's list object itself; after that
                    // its contents are replaced in place, so the adapter is given the same list
                    // each time.
                    if (mlist == null ){
                        mlist = list;
                    }else {
                        mlist.clear();
                        mlist.addAll(list);
                    }
                    listAdapter.setData(mlist);
                }
            }else {
                Toast.makeText(getContext(),result==null?"网络连接失败":result.getMsg(),Toast.LENGTH_LONG).show();
            }


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
