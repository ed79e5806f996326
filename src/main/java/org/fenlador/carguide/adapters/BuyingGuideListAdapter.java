/*
 * Lists every BuyingGuide constant in declaration order, one row each, showing its icon, title and
 * short description. Position, item and ID all map to the same constant, and each constant decides
 * whether its row can be tapped. Rows are inflated with the application context.
 */
package org.fenlador.carguide.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.BuyingGuide;
import org.fenlador.carguide.views.CarsFontTextView;

public class BuyingGuideListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return BuyingGuide.values().length;
    }

    @Override
    public Object getItem(int position) {
        return BuyingGuide.values()[position];
    }

    @Override
    public long getItemId(int position) {
        // The ordinal equals the position, so IDs run from 0 to the count minus 1.
        return BuyingGuide.values()[position].ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is tappable only when its BuyingGuide constant reports itself enabled.
        return BuyingGuide.values()[position].isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuyingGuideViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(CarBuyerApplication.getContext()).inflate(R.layout.list_item_buying_guide, parent, false);
            holder = new BuyingGuideViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.image_guide_icon);
            holder.title = (CarsFontTextView) convertView.findViewById(R.id.text_title_guide);
            holder.shortDescription = (CarsFontTextView) convertView.findViewById(R.id.text_short_guide);
            convertView.setTag(holder);
        } else {
            holder = (BuyingGuideViewHolder) convertView.getTag();
        }

        BuyingGuide buyingGuide = BuyingGuide.values()[position];

        holder.icon.setImageResource(buyingGuide.getGuideIconResourceId());
        // The icon is tagged with its drawable's resource entry name, so the icon shown can be
        // identified from the view.
        holder.icon.setTag(CarBuyerApplication.getContext().getResources().getResourceEntryName(buyingGuide.getGuideIconResourceId()));
        holder.title.setText(buyingGuide.getGuideTitle());
        holder.shortDescription.setText(buyingGuide.getGuideShortDescription());

        return convertView;
    }


    static class BuyingGuideViewHolder {
        ImageView icon;
        CarsFontTextView title;
        CarsFontTextView shortDescription;
    }
}
