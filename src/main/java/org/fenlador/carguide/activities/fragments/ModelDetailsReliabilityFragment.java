/*
 * Loads reliability survey ratings for the host activity's model item and shows them through the
 * inherited rating list. A loader AsyncTask shows a loading message, then fetches surveys for the
 * newer model year on a background thread and turns active surveys into ratings. Inactive surveys
 * that have a score or rating can turn on the "more info" button, which switches the host to the
 * used cars tab. When no active survey is found, a single non-expandable stub rating says
 * reliability is not available.
 */
package org.fenlador.carguide.activities.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.ModelDetailsActivity;
import org.fenlador.carguide.helpers.CarHttpRequest;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.newapi.models.ReliabilitySurveyResponse;
import org.fenlador.carguide.objects.Rating;
import org.fenlador.carguide.objects.ReliabilityRating;
import org.fenlador.carguide.objects.ReliabilitySatisfactionRating;

public class ModelDetailsReliabilityFragment extends RatingsFragment implements View.OnClickListener
{
    /**
     * Taken from the host ModelDetailsActivity in onActivityCreated; when null, no load is
     * started.
     */
    private ModelItem mModelItem;
    /**
     * Kept so that a second load is not started while one is RUNNING.
     */
    private LoaderTask mLoaderTask;
    private TextView mInfoTextView;
    private TextView mMoreTextView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // onViewCreated runs before onActivityCreated in the Fragment lifecycle, so the info and
        // more-info views exist when the task's onPreExecute touches them.
        super.onActivityCreated(savedInstanceState);
        mModelItem = ((ModelDetailsActivity) getActivity()).getModelItem();
        runLoaderTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_model_reliability, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mInfoTextView = (TextView) view.findViewById(R.id.text_reliability_info);
        mMoreTextView = (TextView) view.findViewById(R.id.text_reliability_more_info);
        mMoreTextView.setOnClickListener(this);
        view.setVisibility(View.VISIBLE);
    }

    private void runLoaderTask()
    {
        if (mModelItem == null)
        {
            return;
        }

        // A new task replaces the old one unless the old one is still RUNNING; a finished task
        // cannot be executed again, so a new instance is needed.
        if (mLoaderTask == null || mLoaderTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            mLoaderTask = new LoaderTask(getActivity());
            executeTask(mLoaderTask, mModelItem);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.text_reliability_more_info &&
                getActivity() != null && getActivity() instanceof ModelDetailsActivity)
        {
            ((ModelDetailsActivity) getActivity()).selectTab(ModelDetailsActivity.TAB_POSITION_USED_CARS);
        }
    }

    @Override
    public int getSectionHeaderStringResourceId()
    {
        return R.string.section_header_reliability;
    }

    private class LoaderTask extends AsyncTask<ModelItem, Void, List<Rating>>
    {
        private Context mContext;
        private CarHttpRequest<ReliabilitySurveyResponse> mReliabilityRequest;
        /**
         * Written in doInBackground and read in onPostExecute to show the more-info button and the
         * last row's divider.
         */
        private boolean mShowMoreInfoButton = false;

        public LoaderTask(Context context)
        {
            super();
            mContext = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Before loading, the more-info button is hidden and the info text shows the loading
            // message.
            mMoreTextView.setVisibility(View.GONE);
            mInfoTextView.setVisibility(View.VISIBLE);
            mInfoTextView.setText(R.string.reliability_data_is_loading);
        }

        @Override
        protected List<Rating> doInBackground(ModelItem... params)
        {
            ModelItem currentItem = params[0];
            // Without a newer model year item, or when no request can be built, the task returns
            // null; onPostExecute then returns early and the loading message stays shown.
            if (currentItem == null || currentItem.getNewerModelYearItem() == null)
            {
                return null;
            }

            mReliabilityRequest = HttpHelper.getReliabilitySurveyByModelYearIdRequest(
                    currentItem.getNewerModelYearItem().getModelYearId());

            if (mReliabilityRequest == null)
            {
                return null;
            }

            ReliabilitySurveyResponse response = mReliabilityRequest.executeRequest();
            ArrayList<Rating> retVal = new ArrayList<>();
            if (response == null || response.getReliabilitySurveys() == null)
            {
                // do nothing
            }
            else
            {
                // Active surveys each become a rating; inactive ones add no rating.
                for (ReliabilitySurveyResponse.ReliabilitySurvey reliabilitySurvey : response.getReliabilitySurveys())
                {
                    if (reliabilitySurvey.isActive())
                    {
                        retVal.add(ReliabilitySatisfactionRating.build(reliabilitySurvey, response.getModelMakeName()));
                    }
                    else
                    {
                        // An inactive survey with neither score nor rating is ignored; otherwise
                        // the flag is set from whether the fragment's model item has older years,
                        // and later qualifying surveys set the same value.
                        if (!reliabilitySurvey.hasScore() && !reliabilitySurvey.hasRating())
                        {
                            continue;
                        }
                        mShowMoreInfoButton = mModelItem.haveOldYears();
                    }
                }
            }

            // With no active survey, including a failed or empty response, the list gets one stub
            // whose view hides the blob and makes the expand icon invisible, and which cannot
            // expand.
            if (retVal.isEmpty())
            {
                ReliabilityRating stub = new ReliabilityRating()
                {
                    @Override
                    public String getRatingDescription()
                    {
                        return getString(R.string.reliability_is_not_available);
                    }

                    @Override
                    public View prepareView(View container)
                    {
                        View view = super.prepareView(container);
                        View blob = view.findViewById(getRatingBlobId());
                        if (blob != null)
                        {
                            blob.setVisibility(View.GONE);
                        }
                        View icon = view.findViewById(getExpandIconId());
                        if (icon != null)
                        {
                            icon.setVisibility(View.INVISIBLE);
                        }
                        return view;
                    }

                    @Override
                    public boolean isCanExpand()
                    {
                        return false;
                    }
                };
                // The stub name is make name, a space, then model name, with empty parts replaced
                // by ""; for make "A" and name "B" it is "A B", and with both empty it is a single
                // space.
                stub.setName(String.format("%s %s",
                        StringUtils.isNotEmpty(mModelItem.getMakeName()) ? mModelItem.getMakeName() : "",
                        StringUtils.isNotEmpty(mModelItem.getName()) ? mModelItem.getName() : ""));
                stub.setBlobValue("1");
                stub.setIsBlobRating(true);
                stub.setBlobWithValueRating(false);
                retVal.add(stub);
            }

            return retVal;
        }

        @Override
        protected void onPostExecute(List<Rating> ratings)
        {
            super.onPostExecute(ratings);
            // Null or empty results leave the views as they were.
            if (ratings == null || ratings.isEmpty())
            {
                return;
            }
            mMoreTextView.setVisibility((mShowMoreInfoButton) ? View.VISIBLE : View.GONE);
            mInfoTextView.setVisibility(View.GONE);
            if(fillRatings(ratings))
            {
                // When fillRatings returns true, the divider in the last rating row is found with
                // the first rating's divider id and shown only together with the more-info button.
                View divider = mRatingsLayout.getChildAt(mRatingsLayout.getChildCount() - 1).findViewById(ratings.get(0).getDividerLineId());
                if (divider != null)
                {
                    divider.setVisibility(mShowMoreInfoButton ? View.VISIBLE : View.GONE);
                }
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            // Cancelling also cancels the HTTP request if doInBackground has already created one.
            if (mReliabilityRequest != null)
            {
                mReliabilityRequest.cancelRequest();
            }
        }
    }

}
