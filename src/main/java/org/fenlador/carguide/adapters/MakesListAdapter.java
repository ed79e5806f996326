/*
 * Shows makes as rows with a name and a logo loaded from bundled assets by make ID. Count, lookup
 * and the empty-list placeholder come from BaseItemListAdapter. After loading, the logo view is
 * tagged with the file name of the image it shows, falling back to make_0 on failure.
 */
package org.fenlador.carguide.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Locale;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.BaseItem;

public class MakesListAdapter extends BaseItemListAdapter {
    private static final String FILE_LOAD_URL_PATTERN = "assets://makesIcons/make_%d.png";

    public MakesListAdapter(Context context, List<? extends  BaseItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MakeViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_make, parent, false);
            holder = new MakeViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.text_make_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_make_icon);
            convertView.setTag(holder);
        } else {
            holder = (MakeViewHolder) convertView.getTag();
        }

        BaseItem item = getItem(position);

        if (item != null) {
            holder.name.setText(item.getName());
            // The holder also keeps the ID of the make last bound to it.
            holder.id = item.getId();
            loadImageForMake(holder, item);
        }

        else {
            // Row 0 of an empty list becomes the pull-to-refresh message view, matching the parent
            // adapter's placeholder.
            if (position == 0) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_message_view, parent, false);
            } else {
                convertView = null;
            }
        }

        return convertView;
    }

    /**
     * Success tags the icon with the same ID used in the URL, such as make_42.png. Failure shows
     * the make_0 drawable and tags it make_0.png, while start and cancel change nothing. Locale.US
     * keeps the digits ASCII on any device locale.
     */
    private void loadImageForMake(final MakeViewHolder holder, BaseItem item) {
        final String tag = String.format(Locale.US, "make_%d.png", (int) item.getId());

        CarBuyerApplication.getImageLoader().displayImage(String.format(Locale.US, FILE_LOAD_URL_PATTERN, (int) item.getId()), holder.icon, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                //Do nothing.
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ((ImageView) view).setImageResource(R.drawable.make_0);
                view.setTag("make_0.png");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                view.setTag(tag);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                //Do nothing.
            }
        });
    }

    static class MakeViewHolder {
        TextView name;
        ImageView icon;
        long id;
    }
}
