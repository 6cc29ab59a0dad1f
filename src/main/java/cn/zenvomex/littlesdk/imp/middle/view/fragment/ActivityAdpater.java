/*
 * Turns a list of NewAndInfo items into rows showing title, content and date, inflating the layout
 * id given to the constructor and finding row views by name in the context's package. Rows reuse a
 * ListItem holder kept in the view tag, and ActivityFragment reads a tapped row's data index back
 * through getItemId.
 */
package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenvomex.littlesdk.imp.middle.data.NewAndInfo;

import java.util.List;

public class ActivityAdpater extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Stored by reference, so entries the caller appends to its own list appear after
     * notifyDataSetChanged.
     */
    private List<NewAndInfo> data;
    private int view;
    private Context context;

    /**
     * Row holder stored as the row view's tag, so recycled rows skip the three identifier lookups
     * and findViewById calls.
     */
    static class ListItem {
        public TextView game;
        public TextView game_subtitle;
        public TextView time;
    }

    public ActivityAdpater(Context context, int layout, List<NewAndInfo> data) {
        super();
        this.view = layout;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers use getItemId together with their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {

        // The id equals the position, which ActivityFragment uses as an index into its data list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItem listitem = null;
        if (convertView == null) {
            convertView = inflater.inflate(view, null);
            listitem = new ListItem();
            listitem.game = (TextView) convertView.findViewById(context.getResources().getIdentifier("icon_s_list_name", "id", context.getPackageName()));
            listitem.game_subtitle = (TextView) convertView.findViewById(context.getResources().getIdentifier("icon_s_list_sub", "id", context.getPackageName()));
            listitem.time = (TextView) convertView.findViewById(context.getResources().getIdentifier("icon_s_list_time", "id", context.getPackageName()));
            convertView.setTag(listitem);
        } else {
            listitem = (ListItem) convertView.getTag();
        }

        // The holder's views are refilled on every call, so a recycled row never keeps text from
        // the entry it showed before.
        NewAndInfo gInfo = data.get(position);

        listitem.game.setText(gInfo.getTitle());
        listitem.game_subtitle.setText(gInfo.getContent());
        listitem.time.setText(gInfo.getCreateDate());

        return convertView;
    }

}
