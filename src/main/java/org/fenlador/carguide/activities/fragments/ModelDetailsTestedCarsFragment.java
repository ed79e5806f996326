/*
 * Lists the tested and in-test cars of the host activity's model year as child fragments. In
 * onViewCreated it reads the response from ModelDetailsActivity; missing data or no tested or
 * in-test cars hides the view and turns off the entry animation. Otherwise each usable car becomes
 * a TestedCarView: in-test cars carry only names, and tested cars also carry a score and a rating
 * list. Each view is passed in arguments to its own child fragment, added in one transaction, and
 * a click on a tested car opens TrimDetailsActivity with its data.
 */
package org.fenlador.carguide.activities.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.ModelDetailsActivity;
import org.fenlador.carguide.activities.TrimDetailsActivity;
import org.fenlador.carguide.newapi.helpers.RatingsHelper;
import org.fenlador.carguide.newapi.models.Car;
import org.fenlador.carguide.newapi.models.Make;
import org.fenlador.carguide.newapi.models.Model;
import org.fenlador.carguide.newapi.models.ModelYear;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.objects.Rating;
import org.fenlador.carguide.objects.ReliabilitySatisfactionRating;
import org.fenlador.carguide.objects.RoadTestScoreRating;
import org.fenlador.carguide.objects.SubparCrashTestRating;
import org.fenlador.carguide.objects.TestedCarView;

public class ModelDetailsTestedCarsFragment extends AnimatedFragment implements View.OnClickListener
{
    private static final String TAG = ModelDetailsTestedCarsFragment.class.getSimpleName();

    private LinearLayout mCarsLayout;
    private ModelYear mModelYear;
    private Model mModel;
    private Make mMake;
    /**
     * Default true; set false whenever onViewCreated hides the view, and returned by
     * needToAnimate.
     */
    private boolean mNeedToAnimate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_trim_model_details_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mCarsLayout = (LinearLayout) view.findViewById(R.id.linear_tested_cars);

        ModelYearResponse modelYearResponse = null;

        if (getActivity() != null)
        {
            modelYearResponse = ((ModelDetailsActivity) getActivity()).getNewModelYearResponse();
        }

        // Model year, model and make are all needed later to fill each TestedCarView, so any
        // missing one hides the whole section.
        if (modelYearResponse == null || modelYearResponse.getModelYear() == null ||
                modelYearResponse.getModel() == null || modelYearResponse.getMake() == null)
        {
            view.setVisibility(View.GONE);
            mNeedToAnimate = false;
            return;
        }
        mModelYear = modelYearResponse.getModelYear();

        if (!mModelYear.hasTestedOrInTestCars())
        {
            view.setVisibility(View.GONE);
            mNeedToAnimate = false;
            return;
        }

        mModel = modelYearResponse.getModel();
        mMake = modelYearResponse.getMake();

        buildChildren();
    }

    @Override
    public boolean needToAnimate()
    {
        return mNeedToAnimate;
    }

    private void buildChildren()
    {
        ArrayList<TestedCarView> testedCarViews = new ArrayList<>();

        for (Car car : mModelYear.getCars())
        {
            // Null cars and cars marked as not tested get no entry.
            if (car == null || car.isNotTested()) continue;
            TestedCarView testedCarView = new TestedCarView();
            testedCarView.car = car;
            testedCarView.modelYear = mModelYear;
            testedCarView.model = mModel;
            testedCarView.make = mMake;
            // The display name is make name, a space, then model name; it is the same for every
            // car of this model year.
            testedCarView.modelName = mMake.getMakeName() + " " + mModel.getModelName();
            testedCarView.trimName = car.getTrimName();
            testedCarView.isRecommended = mModelYear.isRecommended();
            // In-test cars are added without a score or ratings.
            if (car.isInTest())
            {
                testedCarViews.add(testedCarView);
            }
            else
            {
                // A tested car without test ratings is dropped entirely.
                if (car.getTestRatings() == null) continue;
                testedCarView.overallScore = car.getTestRatings().getOverallTestScore();
                testedCarView.ratings = new ArrayList<>();
                // Ratings are added in a fixed order: road test score, overall MPG, predicted
                // reliability, owner satisfaction. The two reliability entries come from the
                // model, so they repeat for each car.
                testedCarView.ratings.add(RoadTestScoreRating.buildAsSimpleRating(car));
                testedCarView.ratings.add(RatingsHelper.buildOverallMPG(new Rating(),
                        car.getTestRatings().getOverallMPGValue()));

                testedCarView.ratings.add(RatingsHelper.getPredictedReliability(
                        new ReliabilitySatisfactionRating(), mModel.getPredictedReliabilityScore()));

                testedCarView.ratings.add(RatingsHelper.getOwnerSatisfaction(new ReliabilitySatisfactionRating(),
                        mModel.getOwnerSatisfactionBlobValue()));

                // A fifth subpar crash test rating is appended only when the model year is flagged
                // for it.
                if (mModelYear.isSubparCrashTest())
                {
                    testedCarView.ratings.add(SubparCrashTestRating.buildAsSimpleRating(true));
                }

                testedCarViews.add(testedCarView);
            }
        }
        displayTestedCars(testedCarViews);
    }

    private void displayTestedCars(List<TestedCarView> testedCarViews)
    {
        // An empty list clears the container, hides the view, stops loading and removes this
        // fragment from its manager.
        if (testedCarViews == null || testedCarViews.isEmpty())
        {
            mCarsLayout.removeAllViews();
            if (getView() != null)
            {
                getView().setVisibility(View.GONE);
            }
            stopLoading();
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mCarsLayout.removeAllViews();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment fragment;
        for (TestedCarView car : testedCarViews)
        {
            // Each view's own isInTest picks the child type; only tested-car fragments get this
            // fragment as their click listener.
            if (car.isInTest())
            {
                fragment = new InTestCarFragment();
            }
            else
            {
                fragment = new TestedCarFragment();
                ((TestedCarFragment) fragment).addClickListener(this);
            }
            Bundle args = new Bundle();
            // Both child types receive the view under TestedCarFragment's key.
            args.putSerializable(TestedCarFragment.KEY_TESTED_CAR_VIEW, car);
            fragment.setArguments(args);
            // Each child is added to the cars container, tagged with the view's toString.
            ft.add(mCarsLayout.getId(), fragment, car.toString());
        }
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        ft.commitAllowingStateLoss();

        if (getView() != null)
        {
            getView().setVisibility(View.VISIBLE);
            getView().invalidate();
        }

        stopLoading();
    }

    @Override
    public void onClick(View v)
    {
        // The clicked view's tag is expected to hold its TestedCarView; the trim screen opens only
        // when the car, model, model year and make are all present, otherwise a short "Error"
        // toast appears.
        TestedCarView testedCarView = (TestedCarView) v.getTag();
        if (testedCarView != null && testedCarView.car != null && testedCarView.model != null &&
                testedCarView.modelYear != null && testedCarView.make != null)
        {
            Intent intent = new Intent(getActivity(), TrimDetailsActivity.class);
            intent.putExtra(TrimDetailsActivity.KEY_TESTED_CAR_VIEW, testedCarView);
            startActivity(intent);
        }
        else
        {
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getSectionHeaderStringResourceId()
    {
        return R.string.section_header_tested_cars;
    }
}
