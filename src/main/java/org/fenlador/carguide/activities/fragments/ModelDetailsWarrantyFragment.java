/*
 * Shows the make's warranty terms, basic, powertrain and rust-through, as three rows in a
 * rating-style section that stays hidden until it is filled. The data is taken from
 * ModelDetailsActivity in onActivityCreated, and the rows container is found in onViewCreated.
 * Both callbacks call displayWarrantyInfo, which does nothing until the view and the response with
 * its make are both present. Each row is inflated separately and its value gets the light
 * typeface.
 */
package org.fenlador.carguide.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.ModelDetailsActivity;
import org.fenlador.carguide.newapi.models.Make;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.objects.Rating;
import org.fenlador.carguide.utils.CarTypefaces;
import org.fenlador.carguide.views.CarsFontTextView;

public class ModelDetailsWarrantyFragment extends AnimatedFragment {

	/**
	 * Stays null when the host is not ModelDetailsActivity, so the section never becomes visible.
	 */
	private ModelYearResponse mModelYearResponse;
	/**
	 * Captured in onCreateView because addRow needs it to inflate rows.
	 */
	private LayoutInflater mInflater;

	private LinearLayout mWarrantyLayout;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getActivity() != null && getActivity() instanceof ModelDetailsActivity) {
			mModelYearResponse = ((ModelDetailsActivity)getActivity()).getNewModelYearResponse();
		}
		displayWarrantyInfo();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		return inflater.inflate(R.layout.fragment_expandable_rating, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mWarrantyLayout = (LinearLayout) view.findViewById(R.id.ratings_container);
		// Hidden until displayWarrantyInfo adds the rows, so missing data shows nothing instead of
		// an empty header.
		view.setVisibility(View.GONE);
		displayWarrantyInfo();
	}
	
	private void displayWarrantyInfo() {
		// The layout is cleared first, so a second call for the same view does not repeat the rows.
		if(getView() == null || mModelYearResponse == null || mModelYearResponse.getMake() == null) {
			return;
		}
		mWarrantyLayout.removeAllViews();
		((CarsFontTextView) getView().findViewById(R.id.text_section_header)).setText(getString(R.string.section_header_warranty));
		Make make = mModelYearResponse.getMake(); 
		addRow(getString(R.string.warranty_name_basic), make.getBasicWarrantyDisplayValue());
		addRow(getString(R.string.warranty_name_powertrain), make.getDriveTrainWarrantyDisplayValue());
		addRow(getString(R.string.warranty_name_rust), make.getRustThroughWarrantyDisplayValue());
		getView().setVisibility(View.VISIBLE);
		getView().invalidate();
	}
	
	private void addRow(String name, String value) {
		// The container is passed for layout params only; the row is attached later by addView.
		View row = mInflater.inflate(R.layout.rating_row, mWarrantyLayout, false);
		Rating rating = new Rating();
		rating.setIsBlobRating(false);
		rating.setName(name);
		rating.setValue(value);
		// prepareView puts the name and value into the row's own text views.
		rating.prepareView(row);
        CarsFontTextView valText = (CarsFontTextView) row.findViewById(rating.getRatingTextValueId());
        // Looked up for each row; if no typeface is returned, the value keeps its default font.
        Typeface tf = CarTypefaces.getTypefaceByAssetsPath(CarBuyerApplication.getContext(), R.string.path_typeface_roboto_light);
        if(tf != null) {
            valText.setCustomTypeface(tf);
        }
		mWarrantyLayout.addView(row);
	}
	
	@Override
	public int getSectionHeaderStringResourceId() {
		return R.string.section_header_mileage;
	}
	
	@Override
	public int getAnimatedContainerID() {
		// Id of the view inside this layout that the animation is applied to.
		return R.id.animated_container;
	}
	
}
