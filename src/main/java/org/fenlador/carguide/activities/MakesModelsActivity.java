package org.fenlador.carguide.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.fragments.MakesModelsListFragment;
import org.fenlador.carguide.interfaces.BaseFragmentListActivity;

/**
 * The models of one body type: MakesModelsListFragment with this intent's extras ("type" =
 * MODELS_BY_BODY and "body_type", as the body type list sends them) as its arguments. A model opens
 * ModelDetailsActivity from the fragment.
 */
public class MakesModelsActivity extends BaseLoginCheckActivity implements BaseFragmentListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mMenuEnabled = false;
        mHomeAsUpEnabled = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_makes_models);

        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            final Fragment fragment = new MakesModelsListFragment();
            // The intent's extras become the fragment's arguments unchanged.
            fragment.setArguments(getIntent().getExtras());
            // The first fragment is not put on the back stack, so Back leaves the activity instead
            // of showing an empty frame.
            commitFragment(fragment, false);
        }
    }

    /**
     * Shows the fragment in the content frame; true puts the change on the back stack.
     */
    @Override
    public void commitFragment(Fragment fragment, boolean addToBackStack) {
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Enter and exit, then the pop enter and pop exit used when Back reverses a stacked
        // change.
        transaction.setCustomAnimations(R.animator.right_slide_in, R.animator.right_slide_out, R.animator.left_slide_in, R.animator.left_slide_out);
        // The fragment is tagged, and its back stack entry named, with
        // MakesModelsListFragment.TAG.
        transaction.replace(R.id.content, fragment, MakesModelsListFragment.TAG);
        if (addToBackStack) transaction.addToBackStack(MakesModelsListFragment.TAG);
        transaction.commit();
    }
}
