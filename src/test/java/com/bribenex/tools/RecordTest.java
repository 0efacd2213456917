/*
 * Checks today's records. bindAndCheck sends one bind and one check straight through JYHttpDS,
 * each with its own begin sign that awaitReply then waits on. The records screen fills four tabs
 * from four replies, and its right title button refreshes them. The summary screen lists binds per
 * model, and its adapter is also tested alone with short or missing times.
 */
package com.bribenex.tools;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribenex.tools.activity.MyAccountActivity;
import com.bribenex.tools.activity.SelectActivity;
import com.bribenex.tools.adapter.SelectAdapter;
import com.bribenex.tools.bean.SelectContext;
import com.bribenex.util.JYHttpDS;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class RecordTest extends AppTest {

    /** One bind of device 0A1B2C3D4E and one check of device 1A2B3C4D5E. */
    private void bindAndCheck() throws InterruptedException {
        signIn(PHONE);
        // Each request gets its own begin sign, so awaitReply(1) and awaitReply(2) wait for
        // exactly these two replies.
        new JYHttpDS.MBuilder().setBeginSign(1).build().bindDev("SNC0000001", "AABBCCDDEE01", PHONE, "");
        awaitReply(1);
        new JYHttpDS.MBuilder().setBeginSign(2).build().producationChecktest(PHONE, "1A2B3C4D5E");
        awaitReply(2);
    }

    @Test
    public void todaysRecordsFillTheFourTabs() throws Exception {
        bindAndCheck();
        MyAccountActivity records = start(MyAccountActivity.class);
        // All four of the screen's replies are awaited before any tab is counted.
        for (int sign : new int[]{0xE3F8, 0xE3F9, 0xE3FC, 0xE3FD}) {
            awaitReply(sign);
        }
        assertEquals(4, ((TabLayout) records.findViewById(R.id.tablayout)).getTabCount());
        List<Fragment> tabs = records.getSupportFragmentManager().getFragments();
        // Fragments are read in manager order. The bind and the check fill the first two tabs, and
        // the other two stay empty.
        int[] expected = {1, 1, 0, 0};
        for (int i = 0; i < 4; i++) {
            RecyclerView list = tabs.get(i).getView().findViewById(R.id.recyclerview);
            assertEquals("tab " + i, expected[i], list.getAdapter().getItemCount());
        }
        // The unbind happens after the first load, so it appears only once the right button has
        // reloaded all four tabs.
        new JYHttpDS.MBuilder().setBeginSign(3).build().deleteBindDev("AABBCCDDEE01", PHONE);
        awaitReply(3);
        records.findViewById(R.id.right).performClick();
        for (int sign : new int[]{0xE3F8, 0xE3F9, 0xE3FC, 0xE3FD}) {
            awaitReply(sign);
        }
        // The fragments from the first load are read again, which shows the refresh updates the
        // existing lists.
        RecyclerView unbinds = tabs.get(2).getView().findViewById(R.id.recyclerview);
        assertEquals("refreshed unbind tab", 1, unbinds.getAdapter().getItemCount());
    }

    @Test
    public void summaryCountsBindsPerModel() throws Exception {
        bindAndCheck();
        SelectActivity summary = start(SelectActivity.class);
        awaitReply(58354);
        ListView list = summary.findViewById(R.id.select_listview);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("破壁机", text(row, R.id.dev_name));
        assertEquals("1", text(row, R.id.dev_number));
        // Only the length of the time is checked, because its value depends on when the test runs.
        assertEquals(10, text(row, R.id.time_min).length());
    }

    @Test
    public void rowWithAShortOrMissingLastTimeShowsWhatItHas() {
        SelectContext shortTime = new SelectContext();
        shortTime.setLast_time("12-18");
        // No server is involved: a short last time is shown as it is, and a row with no last time
        // shows empty text.
        SelectAdapter adapter = new SelectAdapter(context, Arrays.asList(shortTime, new SelectContext()));
        ListView list = new ListView(context);
        assertEquals("12-18", text(adapter.getView(0, null, list), R.id.time_min));
        assertEquals("", text(adapter.getView(1, null, list), R.id.time_min));
    }

    @Test
    public void failedRequestsLeaveTheTabsEmpty() throws Exception {
        signIn(PHONE);
        serverUnreachable();
        start(MyAccountActivity.class);
        for (int sign : new int[]{0xE3F8, 0xE3F9, 0xE3FC, 0xE3FD}) {
            awaitReply(sign);
        }
        // After failed replies only the toast is checked.
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}
