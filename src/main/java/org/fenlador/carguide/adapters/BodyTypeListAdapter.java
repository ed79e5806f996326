/*
 * Shows body types as rows with a display name and an icon loaded from bundled assets by type ID.
 * Count, item lookup and the empty-list placeholder come from BaseItemListAdapter; only the row
 * building is replaced. After loading, each icon view is tagged with the file name of the image it
 * ends up showing.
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
import org.fenlador.carguide.objects.BodyType;

public class BodyTypeListAdapter extends BaseItemListAdapter {
    private static final String FILE_LOAD_URL_PATTERN = "assets://bodyTypeIcons/type_%d-silver.png";
    public static final String TYPE_DEFAULT_PNG = "type_default.png";
    public static final String TYPE_NAME_FORMAT = "type_%d-silver.png";
    protected Context mContext;


    public BodyTypeListAdapter(List<BodyType> list, Context context) {
        super(context, list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BodyTypeViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_car_type, parent, false);
            holder = new BodyTypeViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.text_make_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_make_icon);
            convertView.setTag(holder);
        } else {
            holder = (BodyTypeViewHolder) convertView.getTag();
        }

        // The cast holds because the constructor accepts only a List of BodyType.
        BodyType item = (BodyType) getItem(position);

        if (item != null) {
            holder.name.setText(item.getDisplayName());
            loadImageForBodyType(holder, item);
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
     * The image loader reports the outcome through the listener. On success the icon is tagged
     * with the expected file name; on failure it falls back to the default drawable and
     * TYPE_DEFAULT_PNG. Start and cancel leave the tag as it was. Locale.US keeps the formatted ID
     * in ASCII digits whatever the device locale.
     */
    private void loadImageForBodyType(final BodyTypeViewHolder holder, BodyType type) {
        final String tag = String.format(Locale.US, TYPE_NAME_FORMAT, type.getId());

        CarBuyerApplication.getImageLoader().displayImage(
                String.format(Locale.US, FILE_LOAD_URL_PATTERN, type.getId()),
                holder.icon,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        //Do nothing.
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        ((ImageView) view).setImageResource(R.drawable.type_default);
                        view.setTag(TYPE_DEFAULT_PNG);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        view.setTag(tag);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        //Do nothing.
                    }
                }
        );
    }

    static class BodyTypeViewHolder {
        TextView name;
        ImageView icon;
    }
}
