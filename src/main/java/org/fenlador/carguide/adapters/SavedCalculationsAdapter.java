/*
 * Lists saved loan and lease calculations with section headers, a pinned header and
 * multi-selection. setItems takes the list, works out where the loan and lease headers go and
 * inserts an empty SavedCalculation placeholder into that same list at each header position.
 * getView draws a header or a data row by comparing the position with the two header indexes. The
 * pinned-header methods use the same indexes to choose the title and the push-up state. Selected
 * calculations live in a separate list, and deleting removes them through SharedPreferencesHelper
 * and then reloads the whole list.
 */
package org.fenlador.carguide.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.objects.CustomTypefaceSpan;
import org.fenlador.carguide.objects.SavedCalculation;
import org.fenlador.carguide.utils.CarTypefaces;
import org.fenlador.carguide.views.CarsFontTextView;
import org.fenlador.carguide.views.PinnedHeaderAdapter;
import org.fenlador.carguide.views.PinnedHeaderListView;

public class SavedCalculationsAdapter extends BaseAdapter
        implements PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private Context mContext;
    private List<SavedCalculation> mList;
    /**
     * Selected items, checked with List.contains and List.remove, so matching follows
     * SavedCalculation's equals.
     */
    private List<SavedCalculation> mSelectedCalculations;

    /**
     * Indexes of the header rows in mList after the placeholders are inserted; -1 means that
     * section has no header.
     */
    private int mLoanHeaderPosition = -1;
    private int mLeaseHeaderPosition = -1;

    public SavedCalculationsAdapter(final Context context) {
        this.mContext = context;
        mSelectedCalculations = new ArrayList<SavedCalculation>();
    }

    /**
     * The given list is stored and changed in place, because the header placeholders are added to
     * it.
     */
    public void setItems(final List<SavedCalculation> calculations) {
        this.mList = calculations;

        calculateHeadersPositions(mList);

        // The loan header goes in first. The lease index already counts that insertion, so the two
        // adds must stay in this order.
        if (mLoanHeaderPosition != -1) {
            mList.add(mLoanHeaderPosition,
                    new SavedCalculation.Builder()
                            .build());
        }

        if (mLeaseHeaderPosition != -1) {
            mList.add(mLeaseHeaderPosition,
                    new SavedCalculation.Builder()
                            .build());
        }

        notifyDataSetChanged();
    }

    /**
     * Loans are expected before leases: a loan header is placed only when the first item is a
     * loan, and a lease header only when the last item is a lease. Example: loan, loan, lease
     * gives a loan header at 0 and a lease header at 2 + (0 + 1) = 3, so after both insertions the
     * list reads header, loan, loan, header, lease. With no loan header the offset is -1 + 1 = 0.
     */
    private void calculateHeadersPositions(final List<SavedCalculation> calculations) {
        if (calculations == null || calculations.isEmpty()) {
            mLoanHeaderPosition = -1;
            mLeaseHeaderPosition = -1;
            return;
        }

        if (calculations.get(0).getCalculationType() != SavedCalculation.TYPE_CALCULATION_LOAN) {
            mLoanHeaderPosition = -1;
        } else {
            mLoanHeaderPosition = 0;
        }

        // mList is the same list as calculations here, because setItems assigns it before calling
        // this method.
        if (calculations.get(mList.size() - 1).getCalculationType() != SavedCalculation.TYPE_CALCULATION_LEASE) {
            mLeaseHeaderPosition = -1;
        } else {
            for (int i = 0; i < calculations.size(); i++) {
                if (calculations.get(i).getCalculationType() == SavedCalculation.TYPE_CALCULATION_LEASE) {
                    mLeaseHeaderPosition = i + (mLoanHeaderPosition + 1);
                    break;
                }
            }
        }
    }

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return mList.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SavedCalculationHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_saved_calc, parent, false);
            holder = prepareHolder(convertView);
        } else {
            holder = (SavedCalculationHolder) convertView.getTag();
        }

        // A header row hides the data area and shows the section title, so the placeholder item's
        // fields are never displayed.
        toggleHeader(holder, position);

        convertView.setTag(holder);

        // Every bind sets the background, so a recycled row never keeps a stale selection colour.
        convertView.setBackgroundColor(
                mSelectedCalculations.contains(mList.get(position)) ?
                        mContext.getResources().getColor(R.color.cars_trim_card_selected_color) :
                        Color.WHITE);

        return convertView;
    }

    private SavedCalculationHolder prepareHolder(View view) {
        SavedCalculationHolder holder = new SavedCalculationHolder();
        holder.header = (CarsFontTextView) view.findViewById(R.id.text_saved_calc_header);
        holder.name = (CarsFontTextView) view.findViewById(R.id.text_saved_calc_name);
        holder.termAndRate = (CarsFontTextView) view.findViewById(R.id.text_saved_calc_term_rate);
        holder.monthPayment = (CarsFontTextView) view.findViewById(R.id.text_saved_calc_month_payment);
        holder.totalPayment = (CarsFontTextView) view.findViewById(R.id.text_saved_calc_total_payment);
        holder.data = (RelativeLayout) view.findViewById(R.id.relative_saved_calc_container);
        holder.divider = (FrameLayout) view.findViewById(R.id.saved_calc_divider);

        if (CarBuyerApplication.isPreJellyBean()) {
            holder.name.setSingleLine(true);
            holder.termAndRate.setSingleLine(true);
        }

        return holder;
    }

    public void remove(SavedCalculation item) {
        // Removing a row before the lease header moves that header up one place. The loan header
        // index is left unchanged.
        int index = mList.indexOf(item);
        // The lease header moves up with a row removed above it
        if (index != -1 && index < mLeaseHeaderPosition) mLeaseHeaderPosition--;
        mList.remove(item);
        notifyDataSetChanged();

        Toast.makeText(mContext, item.toString(), Toast.LENGTH_LONG).show();
    }

    private void toggleHeader(SavedCalculationHolder holder, int position) {
        if (position == mLoanHeaderPosition || position == mLeaseHeaderPosition) {
            holder.data.setVisibility(View.GONE);
            holder.header.setVisibility(View.VISIBLE);
            String text = mContext.getString(position == mLoanHeaderPosition ? R.string.header_loan : R.string.header_lease);
            holder.header.setText(text);
        } else {
            holder.data.setVisibility(View.VISIBLE);
            holder.header.setVisibility(View.GONE);
            SavedCalculation savedCalculation = (SavedCalculation) getItem(position);
            setData(holder, savedCalculation);
            showHideDivider(holder, position);
        }
    }

    private void setData(SavedCalculationHolder holder, SavedCalculation calculation) {
        holder.name.setText(calculation.getName());

        // The highlight spans cover the first N characters, N being the payment text's length.
        // They line up with the value only when the schema begins with it.
        String monthly = String.format(calculation.getMonthSchema(), calculation.getDisplayMonthlyPayment());
        String total = String.format(calculation.getTotalSchema(), calculation.getDisplayTotalPayment());

        holder.monthPayment.setText(makePaymentText(monthly, 0, calculation.getDisplayMonthlyPayment().length()));
        holder.totalPayment.setText(makePaymentText(total, 0, calculation.getDisplayTotalPayment().length()));

        // Term and rate show only when both exist, and trim drops the joining space if either
        // display text is empty.
        if (calculation.hasTerm() && calculation.hasRate()) {
            String termAndRate = calculation.getDisplayTerm() + " " + calculation.getDisplayRateWithAt();
            holder.termAndRate.setText(termAndRate.trim());
            holder.termAndRate.setVisibility(View.VISIBLE);
        } else {
            holder.termAndRate.setVisibility(View.GONE);
        }
    }

    private Spannable makePaymentText(String text, int from, int to) {
        Spannable spannable = new SpannableString(text);
        // Both spans share one range: the price colour and the Roboto medium typeface loaded from
        // assets.
        spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cars_mi_landing_price_text_color)), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new CustomTypefaceSpan(CarTypefaces.getTypefaceByAssetsPath(mContext, R.string.path_typeface_roboto_medium)),
                from,
                to,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    private void showHideDivider(SavedCalculationHolder holder, int position) {
        // No divider is drawn on the row just before the lease header or on the list's last row.
        if ((position == mLeaseHeaderPosition - 1) || (position == getCount() - 1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Example with the loan header at 0 and the lease header at 3: positions 0 and 1 keep the
        // header visible, position 2 (the last loan row) reports pushed up, and positions 3 onward
        // are visible again. With no lease header every position is visible.
        if (mLeaseHeaderPosition == -1 || (position >= mLoanHeaderPosition && position < mLeaseHeaderPosition - 1)) {
            return PINNED_HEADER_VISIBLE;
        } else if (mLoanHeaderPosition != -1 && position < mLeaseHeaderPosition) {
            return PINNED_HEADER_PUSHED_UP;
        } else {
            return PINNED_HEADER_VISIBLE;
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        CarsFontTextView headerTextView = (CarsFontTextView) header;
        headerTextView.setText(getHeaderTitleForPosition(position));
    }

    public String getHeaderTitleForPosition(int position) {
        // With only one section, its title is used for every position. With both sections,
        // positions from the lease header on get the lease title.
        if (mLeaseHeaderPosition == -1) {
            return mContext.getString(R.string.header_loan);
        } else if (mLoanHeaderPosition == -1) {
            return mContext.getString(R.string.header_lease);
        } else {
            return mContext.getString(position >= mLeaseHeaderPosition ? R.string.header_lease : R.string.header_loan);
        }
    }

    public boolean isItemSelectable(int position) {
        return position >= 0 &&
                position != mLoanHeaderPosition &&
                position != mLeaseHeaderPosition;
    }

    public int getSelectedCount() {
        return mSelectedCalculations.size();
    }

    public void deleteSelected() {
        // Each successful delete reloads the list from preferences through setItems, which
        // recomputes the headers. The selection is then replaced by a new empty list.
        for (SavedCalculation calculation : mSelectedCalculations) {
            deleteItem(calculation);
            FlurryHelper.trackCalculationDeleted(calculation.getName());
            SiteCatalystHelper.trackCalculationDeleted(calculation.getName());
        }
        deselectAll();
    }

    private void deleteItem(SavedCalculation calculation) {
        if (SharedPreferencesHelper.getInstance().deleteCalculation(calculation)) {
            setItems(SharedPreferencesHelper.getInstance().getSavedCalculations());
        }
    }

    public boolean isEmpty() {
        // Returns false while no list has been set, even though getCount reports 0.
        return mList != null && mList.size() == 0;
    }

    public void deselectAll() {
        mSelectedCalculations = new ArrayList<SavedCalculation>();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Flips the row's selection; selectView ignores header positions.
        selectView(position, !mSelectedCalculations.contains(mList.get(position)));
    }

    private void selectView(int position, boolean selected) {
        if (isHeader(position)) {
            return;
        }
        if (selected) {
            mSelectedCalculations.add(mList.get(position));
        } else {
            mSelectedCalculations.remove(mList.get(position));
        }
        notifyDataSetChanged();
    }

    public List<SavedCalculation> getSelectedCalculations() {
        return mSelectedCalculations;
    }

    public void setSelectedCalculations(List<SavedCalculation> mSelectedCalculations) {
        // The caller's list itself becomes the selection store, so later selection changes modify
        // it.
        this.mSelectedCalculations = mSelectedCalculations;
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        // The -1 checks stop a position of -1 from counting as a header.
        return (position == mLoanHeaderPosition && mLoanHeaderPosition != -1) ||
                (position == mLeaseHeaderPosition && mLeaseHeaderPosition != -1);
    }

    public boolean hasSelected() {
        return getSelectedCount() > 0;
    }

    static class SavedCalculationHolder {
        public CarsFontTextView header;
        public CarsFontTextView name;
        public CarsFontTextView termAndRate;
        public CarsFontTextView monthPayment;
        public CarsFontTextView totalPayment;
        public FrameLayout divider;
        public RelativeLayout data;
    }
}
