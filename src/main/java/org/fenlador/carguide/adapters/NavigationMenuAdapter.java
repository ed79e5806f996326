/*
 * Feeds the navigation drawer from the NavigationMenu enum, listing only entries whose isVisible
 * is true. countItems maps each shown position to the enum ordinal it stands for and counts the
 * shown entries. getItem, getItemId, getView and isEnabled all translate positions through that
 * map. The map is built lazily on the first getCount and rebuilt on every notifyDataSetChanged, so
 * a change in visibility appears only after that call.
 */
package org.fenlador.carguide.adapters;

import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.NavigationMenu;

public class NavigationMenuAdapter extends BaseAdapter {

    /**
     * Maps a shown position to an enum ordinal. A position with no entry is read as itself through
     * get(position, position).
     */
    private SparseIntArray mModifiedIndexes = new SparseIntArray();
    /**
     * -1 means not yet counted, and getCount runs countItems in that case.
     */
    private int mTotalCount = -1;

    @Override
    public int getCount() {
        if (mTotalCount < 0) {
            countItems();
        }
        return mTotalCount;
    }

    @Override
    public Object getItem(final int position) {
        final int correctIndex = mModifiedIndexes.get(position, position);
        return NavigationMenu.values()[correctIndex];
    }

    @Override
    public long getItemId(final int position) {
        final int correctIndex = mModifiedIndexes.get(position, position);
        NavigationMenu[] navigationMenuArray = NavigationMenu.values();

        // The id is the enum ordinal, so an entry keeps its id when hidden entries shift its
        // position.
        return navigationMenuArray[correctIndex].ordinal();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int correctIndex = mModifiedIndexes.get(position, position);
        final NavigationMenu item = NavigationMenu.values()[correctIndex];

        final boolean isGroup = item.isGroup();
        TextView titleTextView;
        // convertView is never reused: a fresh group or item layout is inflated on every call.
        if (isGroup) {
            convertView = LayoutInflater.from(CarBuyerApplication.getContext())
                    .inflate(R.layout.nav_group_item, parent, false);
            titleTextView = (TextView) convertView.findViewById(R.id.text_nav_group_title);
        } else {
            convertView = LayoutInflater.from(CarBuyerApplication.getContext())
                    .inflate(R.layout.nav_menu_item, parent, false);
            titleTextView = (TextView) convertView.findViewById(R.id.text_nav_item_title);

            // An icon resource of 0 means no icon, so the icon view is hidden. Otherwise the
            // resource's entry name is stored as the icon's tag.
            if (item.getIconResource() != 0) {
                ImageView icon = (ImageView) convertView.findViewById(R.id.nav_item_icon);
                icon.setImageResource(item.getIconResource());
                icon.setTag(CarBuyerApplication.getContext().getResources().getResourceEntryName(item.getIconResource()));
            } else {
                convertView.findViewById(R.id.nav_item_icon).setVisibility(View.GONE);
            }
        }

        applyText(titleTextView, item);

        // The item's four padding values are added to the layout's own padding in left, top,
        // right, bottom order.
        convertView.setPadding(convertView.getPaddingLeft() + item.getTotalItemPaddings()[0],
                convertView.getPaddingTop() + item.getTotalItemPaddings()[1],
                convertView.getPaddingRight() + item.getTotalItemPaddings()[2],
                convertView.getPaddingBottom() + item.getTotalItemPaddings()[3]);


        convertView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private void applyText(final TextView textView, final NavigationMenu item) {
        if (item.hasSelfTextWorkaround()) {
            // the menu item fills in its own text
            item.applyText(textView);
        } else {
            // Other items get their title, colour and text size in sp, plus extra text padding
            // added in left, top, right, bottom order.
            textView.setText(item.getTitle());
            textView.setTextColor(item.getTextColor());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
            textView.setPadding(textView.getPaddingLeft() + item.getTextPaddings()[0],
                    textView.getPaddingTop() + item.getTextPaddings()[1],
                    textView.getPaddingRight() + item.getTextPaddings()[2],
                    textView.getPaddingBottom() + item.getTextPaddings()[3]);
        }
    }

    @Override
    public boolean isEnabled(final int position) {
        final int correctIndex = mModifiedIndexes.get(position, position);
        return NavigationMenu.values()[correctIndex].isEnabled();
    }

    @Override
    public void notifyDataSetChanged() {
        countItems();
        // Recounting before the super call lets the list read the new count and map when it
        // refreshes.
        super.notifyDataSetChanged();
    }

    /**
     * Example: entries A visible, B hidden, C visible give a count of 2 and a map of 0→0 and 1→2.
     * offset counts the hidden entries seen so far and is subtracted from each visible ordinal to
     * get its position.
     */
    private void countItems() {
        mModifiedIndexes = new SparseIntArray();
        mTotalCount = 0;
        int offset = 0;
        for (NavigationMenu nm : NavigationMenu.values()) {
            if (nm.isVisible()) {
                mTotalCount++;
                mModifiedIndexes.put(nm.ordinal() - offset, nm.ordinal());
            } else {
                offset++;
            }
        }
    }
}
