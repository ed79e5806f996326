/*
 * Shows the overview section of a trim: the base MSRP range from the model year and the overall
 * MPG from the car's test ratings. onViewCreated binds the layout's views into fields.
 * onActivityCreated, which Android calls after onViewCreated, then reads the tested car from
 * TrimDetailsActivity and fills those fields, so they are bound before use. The base MSRP row is
 * hidden when its text is empty, and the lows section and the highs title and value are hidden
 * unconditionally.
 */
package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.TrimDetailsActivity;
import org.fenlador.carguide.objects.TestedCarView;
import org.fenlador.carguide.views.CarsFontTextView;

public class TrimDetailsOverviewFragment extends AnimatedFragment {

	private TestedCarView mTestedCarView;

	private CarsFontTextView mBaseMsrpValueTextView;
	private CarsFontTextView mOverallMPGValueTextView;
	private CarsFontTextView mHighsValueTextView;
	private CarsFontTextView mLowsValueTextView;

	private View mBaseMsrpRow;
	private View mHighsTitle;
	private View mLowsTitle;

	private View mHighsSection;
	private View mLowsSection;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTestedCarView = ((TrimDetailsActivity) getActivity()).getTestedCarView();

		// StringUtils.isNotEmpty treats both null and "" as empty, so either case hides the whole
		// MSRP row rather than showing a blank value.
		if (StringUtils.isNotEmpty(mTestedCarView.modelYear.getBaseMSRPRangeDisplayText())) {
			mBaseMsrpValueTextView.setText(mTestedCarView.modelYear.getBaseMSRPRangeDisplayText());
		} else {
			mBaseMsrpRow.setVisibility(View.GONE);
		}

        mOverallMPGValueTextView.setText(mTestedCarView.car.getTestRatings().getOverallMPGDisplayValue());

        // These three are hidden every time; nothing in this class fills the highs or lows text.
        mLowsSection.setVisibility(View.GONE);
        mHighsTitle.setVisibility(View.GONE);
        mHighsValueTextView.setVisibility(View.GONE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_trim_details_overview, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceStateBundle) {
		super.onViewCreated(view, savedInstanceStateBundle);
		mBaseMsrpValueTextView = (CarsFontTextView) view.findViewById(R.id.trim_details_overview_base_msrp_value_text);
		mOverallMPGValueTextView = (CarsFontTextView) view.findViewById(R.id.trim_details_overview_overall_mpg_value_text);
		mHighsValueTextView = (CarsFontTextView) view.findViewById(R.id.trim_details_overview_highs_value_text);
		mLowsValueTextView = (CarsFontTextView) view.findViewById(R.id.trim_details_overview_lows_value_text);

		mBaseMsrpRow = view.findViewById(R.id.trim_details_base_msrp_row);
		mHighsTitle = view.findViewById(R.id.text_highs_title);
		mLowsTitle = view.findViewById(R.id.text_lows_title);

		mHighsSection = view.findViewById(R.id.linear_highs_section);
		mLowsSection = view.findViewById(R.id.linear_lows_section);
	}

    @Override
    public boolean needToAnimate() {
        return false;
    }

	@Override
	public int getSectionHeaderStringResourceId() {
		return R.string.trim_details_overview_section_header_label;
	}
}
