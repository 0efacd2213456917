/*
 * Shows four record lists as tabs of a ViewPager, built from a list of titles and a list of
 * fragments whose positions correspond one to one inside ViewPageAdapter. Each fragment receives
 * its own type string before the adapter is created. The right-hand title text refreshes every
 * page through refresh().
 */
package com.bribenex.tools.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bribenex.tools.R;
import com.bribenex.tools.adapter.ViewPageAdapter;
import com.bribenex.tools.fragment.ListFragment;
import com.bribenex.tools.fragment.ListRightFragment;
import com.bribenex.tools.fragment.ResetFragment;
import com.bribenex.tools.fragment.UntyingFragment;

import java.util.ArrayList;
import java.util.List;

public class MyAccountActivity extends AppCompatActivity{
    /**
     * The position of each fragment matters: refresh() casts each entry by index, so the order set
     * in onCreate must not change.
     */
    List<Fragment> fragments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("生产记录");
        TextView right = (TextView) findViewById(R.id.right);
        right.setText("刷新");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAccountActivity.this.refresh();
            }
        });
        TextView left = (TextView) findViewById(R.id.left_title);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAccountActivity.this.finish();
            }
        });
        TabLayout tabLayout=findViewById(R.id.tablayout);
        ViewPager mViewPager=findViewById(R.id.mViewPager);
        List<String> data=new ArrayList<>();
        data.add("今日生产");
        data.add("今日检测");
        data.add("今日解绑");
        data.add("今日重置");
        fragments = new ArrayList<>();
        ListFragment listFragment = new ListFragment();
        fragments.add(listFragment);
        ListRightFragment listRightFragment = new ListRightFragment();
        fragments.add(listRightFragment);
        UntyingFragment untyingFragment = new UntyingFragment();
        untyingFragment.setType("0");
        fragments.add(untyingFragment);
        listFragment.setType("1");
        listRightFragment.setType("2");
        ResetFragment resetFragment = new ResetFragment();
        resetFragment.setType("3");
        fragments.add(resetFragment);
        // Title i labels fragment i, so the titles list must stay in the same order as the
        // fragments list.
        ViewPageAdapter mAdapter = new ViewPageAdapter(getSupportFragmentManager(), fragments,data);
        mViewPager.setAdapter(mAdapter);
        // With four pages, keeping up to four pages on either side keeps every fragment alive, so
        // refresh() reaches all of them.
        mViewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Calls request() on every page, including pages that are not on screen, with each cast
     * matching the order built in onCreate.
     */
    private void refresh() {
        ((ListFragment)fragments.get(0)).request();
        ((ListRightFragment)fragments.get(1)).request();
        ((UntyingFragment)fragments.get(2)).request();
        ((ResetFragment)fragments.get(3)).request();
    }


}
