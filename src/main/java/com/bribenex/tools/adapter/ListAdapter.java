/*
 * RecyclerView adapter for DatailsList rows. setData copies the rows into the adapter's own list.
 * Each row inflates item_list, and a RecyclerHolder caches its six text views so binding avoids
 * repeated lookups.
 */
package com.bribenex.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribenex.tools.R;
import com.bribenex.tools.bean.DatailsList;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.RecyclerHolder> {
    private List<DatailsList> dataList = new ArrayList<>();

    private Context mContext;
    public ListAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the rows are copied, so later
     * changes to the caller's list do not show until setData runs again. notifyDataSetChanged
     * redraws every row.
     */
    public void setData(List<DatailsList> list) {
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }


    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_list,parent,false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        // Every field is set on each bind because holders are recycled; a skipped field would keep
        // the text of an earlier row.
        holder.mac.setText(dataList.get(position).getMac());
        holder.sncode.setText(dataList.get(position).getSn_code());
        holder.time.setText(dataList.get(position).getCreate_time());
        if(dataList.get(position).getPts()==null || dataList.get(position).getPts().equals("")){
            // A null or empty pts becomes a run of spaces, and the else branch overwrites it, so
            // recycled rows never keep a stale value.
            holder.pts.setText("                                  ");
        }else {
            holder.pts.setText(dataList.get(position).getPts());
        }
        holder.mname.setText(dataList.get(position).getMname());
        holder.mcode.setText(dataList.get(position).getMdcode());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {

        TextView mname;
        TextView mcode;
        TextView mac;
        TextView sncode;
        TextView time;
        TextView pts;
        private RecyclerHolder(View itemView) {
            super(itemView);
            mname=itemView.findViewById(R.id.mname);
            mcode=itemView.findViewById(R.id.mcode);
            mac=itemView.findViewById(R.id.mac);
            sncode=itemView.findViewById(R.id.sn_code);
            time=itemView.findViewById(R.id.time);
            pts=itemView.findViewById(R.id.pts);
        }
    }
}
