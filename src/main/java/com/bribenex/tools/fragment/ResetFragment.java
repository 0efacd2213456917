/*
 * Fetches a list through JYHttpDS and shows it in a vertical RecyclerView inflated from
 * fragment_list. The fragment registers with EventBus in onCreate, gives the RecyclerView the
 * ListAdapter built in onAttach during onViewCreated, and then calls request. callbackEvent runs
 * on the main thread and handles a MsgEvent only if its msg matches the sign request passed to
 * setBeginSign; it then refreshes the adapter or shows a toast.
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

public class ResetFragment extends Fragment {

    /**
     * Created in onAttach, so a new one is made each time the fragment attaches to a context;
     * onViewCreated relies on it already existing.
     */
    private ListAdapter listAdapter;
    private String type;
    private List<DatailsList> mlist;

    /**
     * Must be called before the fragment's view is created, since request reads the field at that
     * point and sends null otherwise.
     */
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
        // Shown before the query starts; callbackEvent calls D.dismissMsgDialog once the tagged
        // reply arrives.
        D.showMsgDialog(getActivity(), "请稍后", 10);
        Calendar calendar = Calendar.getInstance();
        // Formats with the default locale and time zone, the same ones Calendar.getInstance uses,
        // so both strings follow the device clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(date);
        tomorrow.add(Calendar.DAY_OF_MONTH ,1);
        date = tomorrow.getTime();
        String tmw = simpleDateFormat.format(date);
        // calendar was read before tomorrow was set, so today is one day before tmw unless
        // midnight falls between those reads.
        String today = simpleDateFormat.format(calendar.getTime());
        Type replyType = new TypeToken<BaseResult<ListDetails>>(){}.getType();
        JYHttpDS.MBuilder builder = new JYHttpDS.MBuilder()
                .setType(replyType)
                .setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED_UNTYING_RESET);
        builder.build().selectListDetails(Cons.mobilenum,type, today,tmw,"1000","1");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callbackEvent(MsgEvent event) {
        if (event.msg == CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED_UNTYING_RESET) {
            D.dismissMsgDialog();
            BaseResult<ListDetails> result = (BaseResult<ListDetails>) event.eventObj;
            // A code of 0 is the only success case; any other code, or a null result, goes to the
            // toast branch.
            if (result!=null&&result.getCode()==0){
                List<DatailsList> list = result.getData().getList();
                // A successful reply without a list leaves mlist and the adapter as they were.
                if (list!=null) {
                    // The first success stores the reply's list itself; later successes empty
                    // mlist and refill it, so the adapter receives the same object each time.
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
        // Unregistering here rather than in onDestroyView keeps callbackEvent active for the
        // fragment's whole life, even after its view has been torn down.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
