/*
 * ListView-style adapter over SelectContext rows. getView reuses convertView when one is passed in
 * and inflates select_item only when it is null, then fills five text views from the row at that
 * position.
 */
package com.bribenex.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribenex.tools.R;
import com.bribenex.tools.bean.SelectContext;

import java.util.List;

public class SelectAdapter extends BaseAdapter {
    private Context context;
    private List<SelectContext> list;
    public SelectAdapter(Context context, List<SelectContext> list){
        this.context=context;
        // The list is kept by reference, not copied, so the caller's later edits affect getCount
        // and getView.
        this.list=list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.select_item,parent,false);
        }

        TextView devName=convertView.findViewById(R.id.dev_name);
        TextView devNumber=convertView.findViewById(R.id.dev_number);
        TextView devCode=convertView.findViewById(R.id.dev_code);
        TextView rigestTime=convertView.findViewById(R.id.rigest_time);
        TextView timeMin=convertView.findViewById(R.id.time_min);

        devCode.setText(list.get(position).getMdcode());
        devName.setText(list.get(position).getMname());
        devNumber.setText(list.get(position).getCount());
        rigestTime.setText(list.get(position).getLast_time());
        // Shows the first ten characters of last_time. A 19-character value keeps its first 10; a
        // shorter value, or null, is shown as it is.
        String lastTime = list.get(position).getLast_time();
        timeMin.setText(lastTime != null && lastTime.length() > 10 ? lastTime.substring(0,10) : lastTime);
        return convertView;
    }
}
