/*
 * Lists the generation years of a used model, passed in as a serialized ModelItem argument, in a
 * list with a pinned header and pull-to-refresh. The adapter is built from that ModelItem and also
 * follows the list's scrolling. Tapping a row that holds a GenerationYear opens
 * UsedModelDetailsActivity with that year, and taps on any other row do nothing.
 */
package org.fenlador.carguide.activities.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.UsedModelDetailsActivity;
import org.fenlador.carguide.adapters.UsedModelYearsListAdapter;
import org.fenlador.carguide.newapi.models.GenerationYear;
import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.views.PinnedHeaderListView;

public class UsedModelYearsSelectorFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    public static final String KEY_MODEL_ITEM = "model_item";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ModelItem mModelItem;
    private PinnedHeaderListView mListView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_used_model_years_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be set before the view is created. A missing ModelItem hides the whole
        // view and skips all list and refresh setup, so mListView and mSwipeRefreshLayout stay
        // null.
        mModelItem = (ModelItem) getArguments().getSerializable(KEY_MODEL_ITEM);

        if (mModelItem == null) {
            view.setVisibility(View.GONE);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(CarBuyerApplication.getContext());
        UsedModelYearsListAdapter listAdapter = new UsedModelYearsListAdapter(mModelItem);

        mListView = (PinnedHeaderListView) view.findViewById(R.id.list_used_years_selector);
        mListView.setAdapter(listAdapter);
        // The adapter doubles as the scroll listener, so it receives the list's scroll events
        // along with the pinned header view set next.
        mListView.setOnScrollListener(listAdapter);
        mListView.setPinnedHeaderView(inflater.inflate(R.layout.pinned_used_year_header, mListView, false));
        mListView.setOnItemClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.pull_refresh_color1,
                R.color.pull_refresh_color2,
                R.color.pull_refresh_color3,
                R.color.pull_refresh_color4);

    }

    @Override
    public void onRefresh() {
        // Refresh reloads nothing; it only ends the spinner that the pull gesture started.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up in the list's own adapter at the clicked position. Anything that
        // is not a GenerationYear is ignored, so no activity starts.
        Object item = mListView.getAdapter().getItem(position);

        if (item != null && item instanceof GenerationYear) {
            Intent intent = new Intent(getActivity(), UsedModelDetailsActivity.class);
            intent.putExtra(UsedModelDetailsActivity.KEY_GENERATION_YEAR_ITEM, (GenerationYear)item);
            startActivity(intent);
        }
    }
}
