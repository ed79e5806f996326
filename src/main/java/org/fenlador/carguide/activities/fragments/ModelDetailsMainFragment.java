/*
 * Shows the main details of one model year from a serialized ModelYearResponse passed in the
 * fragment arguments. If the response, its model year, make or model is missing, it closes the
 * host activity; otherwise it sets the action bar title to make and model, then fills the sections
 * one by one. Those sections are basic name and MSRP, a collapsible summary, highs and lows, a
 * road test link, a collapsible best-version text and an optional alert block. Each section looks
 * up its own views through the shared scroll view and hides its container with GONE when it has no
 * text.
 */
package org.fenlador.carguide.activities.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.BaseActivity;
import org.fenlador.carguide.activities.ModelDetailsActivity;
import org.fenlador.carguide.activities.RoadTextActivity;
import org.fenlador.carguide.newapi.models.ModelYear;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.objects.AlertExpandableItem;
import org.fenlador.carguide.views.CarScrollView;
import org.fenlador.carguide.views.CarsFontHtmlTextView;
import org.fenlador.carguide.views.CarsFontTextView;

public class ModelDetailsMainFragment extends Fragment
{
    /**
     * Set only from the fragment arguments in onViewCreated; it stays null when the arguments or
     * the key are missing, which makes setupViews finish the host activity.
     */
    private ModelYearResponse mModelYearResponse;
    /**
     * Root scroll container; every section lookup and the scroll-back after collapsing go through
     * it, so it must be assigned before setupViews runs.
     */
    private CarScrollView     mScrollView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_model_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read before setupViews because every section reads mModelYearResponse.
        if (getArguments() != null)
        {
            if (getArguments().containsKey(ModelDetailsActivity.KEY_MODEL_YEAR_RESPONSE))
            {
                mModelYearResponse = (ModelYearResponse) getArguments().getSerializable(ModelDetailsActivity.KEY_MODEL_YEAR_RESPONSE);
            }
        }
        mScrollView = (CarScrollView) view.findViewById(R.id.scroll_content);
        setupViews();
    }

    private void setupViews()
    {
        // The title needs both the make name and the model name, and the sections need the model
        // year, so any missing part finishes the activity and returns before any section is
        // touched.
        if (mModelYearResponse == null || mModelYearResponse.getModelYear() == null ||
                mModelYearResponse.getMake() == null || mModelYearResponse.getModel() == null)
        {
            getActivity().finish();
            return;
        }
        ((BaseActivity) getActivity()).setActionBarTitle(mModelYearResponse.getMake().getMakeName() +
                " " + mModelYearResponse.getModel().getModelName());

        // Each setup method hides only its own container when its text is empty, so an empty
        // section leaves the others unaffected.
        setupBasic();
        setupSummary();
        setupHighsAndLows();
        setupRoadTextLink();
        setupBestVersionToGet();
        LinearLayout linearLayout = (LinearLayout) mScrollView.findViewById(R.id.linear_alert_container);
        // A layout without the alert container simply skips the alert block; otherwise the block
        // is shown only when the model year reports an autonomous alert, and it is collapsed with
        // GONE when it does not.
        if (linearLayout != null)
        {
            if (mModelYearResponse.getModelYear().hasAutonomousAlert())
            {
                linearLayout.setVisibility(View.VISIBLE);
                new AlertExpandableItem(null).prepareView(linearLayout, 0);
            }
            else
            {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setupBasic()
    {
        // Name and price are looked up inside the basic container, not the whole scroll view; a
        // missing name or price view is skipped silently.
        LinearLayout container = (LinearLayout) mScrollView.findViewById(R.id.linear_basic);
        TextView nameView = (TextView) container.findViewById(R.id.text_model_name);
        TextView priceView = (TextView) container.findViewById(R.id.text_model_msrp);
        if (nameView != null)
        {
            nameView.setText(mModelYearResponse != null ? mModelYearResponse.getComposedModelDisplayName() : "");
        }
        ModelYear year = mModelYearResponse != null ? mModelYearResponse.getModelYear() : null;
        if (priceView != null)
        {
            // The price line is the msrp_uc label, a colon and a space, then the range text; a
            // null model year or an empty range hides the price view instead of showing a bare
            // label.
            if (year != null && !StringUtils.isEmpty(year.getBaseMSRPRangeDisplayText()))
            {
                priceView.setText(String.format("%s: %s", getString(R.string.msrp_uc), year.getBaseMSRPRangeDisplayText()));
            }
            else
            {
                priceView.setVisibility(View.GONE);
            }
        }
    }

    private void setupSummary()
    {
        final LinearLayout summaryLinear = (LinearLayout) mScrollView.findViewById(R.id.linear_summary);
        String summaryString = null;
        if (mModelYearResponse != null && mModelYearResponse.getModelYear() != null)
        {
            summaryString = mModelYearResponse.getModelYear().getSummaryTextLong();
        }
        // Null or empty long summary hides the whole section and returns before the click listener
        // is set, so the hidden section is never made clickable.
        if (StringUtils.isEmpty(summaryString))
        {
            summaryLinear.setVisibility(View.GONE);
            return;
        }
        final CarsFontHtmlTextView summaryText = (CarsFontHtmlTextView) mScrollView.findViewById(R.id.trim_details_road_test_summary_value);

        final CarsFontTextView readMoreLess = (CarsFontTextView) mScrollView.findViewById(R.id.text_read_more_less);

        // The section starts collapsed: four lines, toggle unselected, read_more label. The
        // toggle's selected state is the only record of whether the text is expanded, and the
        // click handler below reads it.
        summaryLinear.setClickable(true);
        readMoreLess.setSelected(false);
        readMoreLess.setText(R.string.read_more);
        summaryText.setMaxLines(4);
        summaryText.setHtml(summaryString);

        summaryLinear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Selected means expanded, so this branch collapses back to four lines.
                if (readMoreLess.isSelected())
                {
                    summaryText.setMaxLines(4);
                    readMoreLess.setSelected(false);
                    readMoreLess.setText(R.string.read_more);

                    final int top = summaryLinear.getTop();
                    // The scroll target is the smaller of the current scroll and the section's
                    // top. Example: scrolled to 900 with the section's top at 600 gives 600, so
                    // the view jumps back to the section; scrolled to 300 with top 600 keeps 300.
                    final int scrollTo = mScrollView.getScrollY() <= top ? mScrollView.getScrollY() : top;

                    // Posting the scroll lets it run after the layout change from the shorter
                    // text; the scroll goes to the target plus one pixel.
                    summaryLinear.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mScrollView.scrollTo(0, scrollTo + 1);
                        }
                    });
                }
                else
                {
                    // Expanding removes the line limit entirely by using Integer.MAX_VALUE.
                    summaryText.setMaxLines(Integer.MAX_VALUE);
                    readMoreLess.setSelected(true);
                    readMoreLess.setText(R.string.read_less);
                }
                summaryLinear.invalidate();
            }
        });
    }

    private void setupHighsAndLows()
    {
        LinearLayout linearLayout = (LinearLayout) mScrollView.findViewById(R.id.linear_pros_cons);
        String highsAndLowsString = null;
        if (mModelYearResponse != null && mModelYearResponse.getModelYear() != null)
        {
            highsAndLowsString = mModelYearResponse.getModelYear().getHighsAndLowsText();
        }
        // Empty or null highs-and-lows text hides the pros and cons container; otherwise the text
        // is rendered as HTML inside it.
        if (StringUtils.isEmpty(highsAndLowsString))
        {
            linearLayout.setVisibility(View.GONE);
        }
        else
        {
            CarsFontHtmlTextView textView = (CarsFontHtmlTextView) linearLayout.findViewById(R.id.text_highs_lows);
            textView.setHtml(highsAndLowsString);
        }
    }

    private void setupRoadTextLink()
    {
        View view = mScrollView.findViewById(R.id.text_road_test_link);
        // The link is kept only when the model year has road test text or first drive text; a
        // click opens RoadTextActivity with the whole response as an extra.
        if (mModelYearResponse != null && mModelYearResponse.getModelYear() != null &&
                (mModelYearResponse.getModelYear().hasRoadTestText() ||
                        mModelYearResponse.getModelYear().hasFirstDriveText()))
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), RoadTextActivity.class);
                    intent.putExtra(RoadTextActivity.KEY_MODEL_YEAR, mModelYearResponse);
                    startActivity(intent);
                }
            });
        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }

    private void setupBestVersionToGet()
    {
        final LinearLayout bestToGetLinear = (LinearLayout) mScrollView.findViewById(R.id.linear_best_to_get);
        String bestModelToGetString = null;
        if (mModelYearResponse != null && mModelYearResponse.getModelYear() != null)
        {
            bestModelToGetString = mModelYearResponse.getModelYear().getBestModelToGetText();
        }
        // Same pattern as the summary with its own text and toggle views: an empty text hides the
        // section before the listener is attached.
        if (StringUtils.isEmpty(bestModelToGetString))
        {
            bestToGetLinear.setVisibility(View.GONE);
            return;
        }
        final CarsFontHtmlTextView bestToGetText = (CarsFontHtmlTextView) mScrollView.findViewById(R.id.text_html_best_to_get);

        final CarsFontTextView readMoreLess = (CarsFontTextView) mScrollView.findViewById(R.id.text_best_to_get_read_more_less);

        bestToGetLinear.setClickable(true);
        readMoreLess.setSelected(false);
        readMoreLess.setText(R.string.read_more);
        bestToGetText.setMaxLines(4);
        bestToGetText.setHtml(bestModelToGetString);

        bestToGetLinear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Collapse restores four lines and scrolls back with the same smaller-of rule as
                // the summary; expanding lifts the limit.
                if (readMoreLess.isSelected())
                {
                    bestToGetText.setMaxLines(4);
                    readMoreLess.setSelected(false);
                    readMoreLess.setText(R.string.read_more);

                    final int top = bestToGetLinear.getTop();
                    final int scrollTo = mScrollView.getScrollY() <= top ? mScrollView.getScrollY() : top;

                    bestToGetLinear.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mScrollView.scrollTo(0, scrollTo + 1);
                        }
                    });
                }
                else
                {
                    bestToGetText.setMaxLines(Integer.MAX_VALUE);
                    readMoreLess.setSelected(true);
                    readMoreLess.setText(R.string.read_less);
                }
                bestToGetLinear.invalidate();
            }
        });
    }
}
