/*
 * Lists the generation years of one model, one row per year, and supplies a pinned section header
 * naming a row's generation. getView fills each row's year and shows the generation name only on
 * row 0 or on a row whose year equals its generation's last year. onScroll passes the first
 * visible position to the PinnedHeaderListView. The PinnedHeaderAdapter methods here answer which
 * header state and title apply at a position. Every lookup reads the model's generation-year list
 * at call time, and a null list counts as empty.
 */
package org.fenlador.carguide.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.newapi.models.GenerationYear;
import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.views.CarsFontTextView;
import org.fenlador.carguide.views.PinnedHeaderAdapter;
import org.fenlador.carguide.views.PinnedHeaderListView;

public class UsedModelYearsListAdapter extends BaseAdapter implements PinnedHeaderAdapter, AbsListView.OnScrollListener{

	private ModelItem mModelItem;
	
	public UsedModelYearsListAdapter(ModelItem modelItem) {
		mModelItem = modelItem;
	}
	
	@Override
	public int getCount() {
		 return mModelItem.getGenerationYears() != null ? mModelItem.getGenerationYears().size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return mModelItem.getGenerationYears() != null ? mModelItem.getGenerationYears().get(index) : null;
	}

	@Override
	public long getItemId(int index) {
		return mModelItem.getGenerationYears() != null ? mModelItem.getGenerationYears().get(index).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UsedYearViewHolder holder;
        // A new row gets a fresh holder bound to its inflated views. The tag is set once, after
        // binding, for both branches.
        if (convertView == null) {
            holder = new UsedYearViewHolder();
			convertView = LayoutInflater.from(CarBuyerApplication.getContext()).inflate(R.layout.list_item_used_year, parent, false);
			holder.yearText = (CarsFontTextView) convertView.findViewById(R.id.text_used_year_name);
			holder.generationText = (CarsFontTextView) convertView.findViewById(R.id.list_item_used_year_selector_header);

        } else {
            holder = (UsedYearViewHolder) convertView.getTag();
        }
        
        // Year, generation name and header flag are computed into the holder before the views are
        // filled from it.
        findGenerationForPosition(holder, position);
        holder.yearText.setText(String.valueOf(holder.year));
        holder.generationText.setText(holder.generationName);
        // GONE rather than INVISIBLE, so rows without a header give up the header's space.
        holder.generationText.setVisibility(holder.isGenerationPosition ? View.VISIBLE : View.GONE);
       
        convertView.setTag(holder);

        return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		( (PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// A model with no generations never shows a pinned header.
		if(mModelItem.getModelGenerations() == null || mModelItem.getModelGenerations().isEmpty()) {
			return PINNED_HEADER_GONE;
		}
		
        
        // Example: a row of year 2015 under a generation ending 2015 passes the first test. If the
        // next row is 2014 under that same generation, the state is VISIBLE. If the next row is
        // 2012 and its generation ends in 2012, the state is PUSHED_UP, so the next section pushes
        // the header away.
        if(!isSomePreviousPositionAGeneration(position)) {
          return PINNED_HEADER_GONE;  
        } else if(!isNextPositionAGeneration(position + 1)) {
            return PINNED_HEADER_VISIBLE;
        } else {
            return PINNED_HEADER_PUSHED_UP;
        }
	}

	@Override
	public void configurePinnedHeader(View v, int position, int alpha) {
		// The title is null only when the year list is empty, and then the header keeps its
		// previous text.
		String title = getHeaderTitleForPosition(position);
        if (title != null) {
            ((CarsFontTextView) v).setText(title);
        }
	}

	@Override
	public String getHeaderTitleForPosition(int position) {
		return getNameForGeneration(position);
	}
	
	private boolean isSomePreviousPositionAGeneration(int position){
		List<GenerationYear> years = mModelItem.getGenerationYears();
		if(years == null || mModelItem.getGenerationYears().isEmpty()) {
			return false;
		}
		GenerationYear generationYear = mModelItem.getGenerationYears().get(position);
		
		// The position must lie within 0 to getCount()-1, because get is called without a bounds
		// check. A last year of 0 passes for any year; otherwise the row's year must not exceed
		// its generation's last year.
		return generationYear.getModelGeneration().getLastYear() == 0 || generationYear.getYear() <= generationYear.getModelGeneration().getLastYear();
	}
	
	private boolean isNextPositionAGeneration(int position){
		List<GenerationYear> years = mModelItem.getGenerationYears();
		// The bound check makes the final row answer false, so getPinnedHeaderState returns
		// VISIBLE there instead of reading past the end.
		if(years == null || mModelItem.getGenerationYears().isEmpty() || position >= getCount()) {
			return false;
		}	
		
		GenerationYear generationYear = mModelItem.getGenerationYears().get(position);
		
		return generationYear.getYear() == generationYear.getModelGeneration().getLastYear();
	}
	
	private String getNameForGeneration(int position){
		return (mModelItem.getGenerationYears() == null || mModelItem.getGenerationYears().isEmpty()) ? null : mModelItem.getGenerationYears().get(position).getModelGeneration().getName();
	}
	
	private void findGenerationForPosition(UsedYearViewHolder holder, int position){
		List<GenerationYear> years = mModelItem.getGenerationYears();
		if(years == null || mModelItem.getGenerationYears().isEmpty()) {
			holder.isGenerationPosition = false;
			return;
		}	
		
		GenerationYear generationYear = mModelItem.getGenerationYears().get(position);
		holder.generationName = getNameForGeneration(position);
		// Row 0 always shows a header. Any other row shows one only when it holds its generation's
		// last year, for example the 2015 row of a generation ending in 2015.
		holder.isGenerationPosition = position == 0  || generationYear.getYear() == generationYear.getModelGeneration().getLastYear();
		holder.year = generationYear.getYear();
	}
	
	/**
	 * The two views are bound once per row; the other fields are recomputed on every getView.
	 */
	static class UsedYearViewHolder {
        CarsFontTextView yearText;
        CarsFontTextView generationText;
        String generationName;
        int year;
        boolean isGenerationPosition;
    }
	
}
