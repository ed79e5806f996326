package org.fenlador.carguide.activities;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.adapters.SavedCalculationsAdapter;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.objects.SavedCalculation;
import org.fenlador.carguide.utils.CarActivitiesUtils;
import org.fenlador.carguide.views.PinnedHeaderListView;

/**
 * The saved loan and lease calculations under their section headers. A tap opens one in the
 * calculators; a long press starts selecting, and the selection can be deleted.
 */
public class SavedCalculationsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ActionMode.Callback {

    /**
     * Keeps the selection across a restart, so the action mode comes back in onStart.
     */
    private static final String KEY_SELECTED_CALCULATIONS = CarConstants.PACKAGE_NAME + ".selected_calculations";

    private SavedCalculationsAdapter mAdapter;
    private ActionMode mActionMode;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        mMenuEnabled = true;
        mHomeAsUpEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_calculations);
        setActionBarTitle(R.string.nav_saved_calculations);

        mAdapter = new SavedCalculationsAdapter(this);
        PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.list_saved_calculations);
        listView.setEmptyView(findViewById(R.id.text_saved_calculations_empty));
        listView.setAdapter(mAdapter);
        // The adapter, as scroll listener, keeps the pinned header on the visible section.
        listView.setOnScrollListener(mAdapter);
        listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.pinned_saved_calc_header, listView, false));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Only the selection is restored here. onStart loads the items and reopens the action
        // mode.
        if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_SELECTED_CALCULATIONS) != null) {
            mAdapter.setSelectedCalculations((List<SavedCalculation>) savedInstanceState.getSerializable(KEY_SELECTED_CALCULATIONS));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read again each time, as calculations are saved on the calculators' screen.
        mAdapter.setItems(SharedPreferencesHelper.getInstance().getSavedCalculations());
        // Starts the action mode only when none is running, e.g. after a restored selection.
        if (mAdapter.hasSelected() && mActionMode == null) {
            mActionMode = startSupportActionMode(this);
            updateActionMode();
        }

        FlurryHelper.trackSavedCalculationsListViewed();
        SiteCatalystHelper.trackSavedCalculationsListViewed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a new ArrayList, which is Serializable, whatever list type the adapter
        // returns.
        outState.putSerializable(KEY_SELECTED_CALCULATIONS, new ArrayList<>(mAdapter.getSelectedCalculations()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows the adapter marks unselectable do nothing on a tap.
        if (!mAdapter.isItemSelectable(position)) {
            return;
        }
        // While selecting, a tap toggles the row instead of opening it.
        if (mActionMode != null) {
            mAdapter.toggleSelection(position);
            updateActionMode();
        } else {
            CarActivitiesUtils.goCalculatorsActivity(this, (SavedCalculation) mAdapter.getItem(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mAdapter.isItemSelectable(position)) {
            // An unselectable row leaves the long press unhandled.
            return false;
        }
        mAdapter.toggleSelection(position);
        if (mActionMode == null) {
            mActionMode = startSupportActionMode(this);
        }
        updateActionMode();
        return true;
    }

    /**
     * Shows the number selected; the last one deselected ends the selection.
     */
    private void updateActionMode() {
        if (mActionMode == null) {
            return;
        }
        if (mAdapter.hasSelected()) {
            mActionMode.setTitle(getString(R.string.saved_calculations_selected, mAdapter.getSelectedCount()));
        } else {
            // Finishing the mode runs onDestroyActionMode, which clears mActionMode.
            mActionMode.finish();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Delete is the only item, so onActionItemClicked does not check which item was tapped.
        menu.add(R.string.saved_calculations_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false means the menu is never changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Deletes the selected calculations, and finishing the mode then clears the selection.
        mAdapter.deleteSelected();
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Every way the mode ends (Back, Done, Delete or the last row deselected) clears the
        // selection.
        mActionMode = null;
        mAdapter.deselectAll();
    }
}
