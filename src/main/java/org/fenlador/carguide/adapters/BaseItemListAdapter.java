/*
 * Adapts a list of BaseItem to simple text rows, and shows one pull-to-refresh message row when
 * the list is null or empty. getCount, getItem, getItemId and isEnabled all treat that placeholder
 * row the same way. Subclasses reuse this logic and supply their own row views.
 */
package org.fenlador.carguide.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.BaseItem;

public class BaseItemListAdapter extends BaseAdapter {
    private List<? extends BaseItem> mList;

    protected Context mContext;

    public BaseItemListAdapter(Context context, List<? extends BaseItem> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null or empty list still counts as 1, so the placeholder row appears.
        return mList != null && mList.size() > 0 ? mList.size() : 1;
    }

    @Override
    public BaseItem getItem(int position) {
        return mList != null && mList.size() > 0 ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The placeholder row, which has no item, gets ID -1.
        return getItem(position) != null ? getItem(position).getId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_simple_text, parent, false);
            holder = new ItemViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        BaseItem item = getItem(position);

        if (item != null) {
            holder.name.setText(item.getName());
            holder.id = item.getId();
            convertView.setTag(holder);
        }

        else {
            // Row 0 of an empty list becomes the message view, inflated fresh instead of reusing
            // the recycled row.
            if (position == 0) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_message_view, parent, false);
            } else {
                convertView = null;
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // False only for the placeholder, that is a null item at position 0 when the count is 1,
        // so the message row can't be tapped.
        return getItem(position) != null || getCount() != 1 || position != 0;
    }

    static class ItemViewHolder {
        TextView name;
        long id;
    }
}
