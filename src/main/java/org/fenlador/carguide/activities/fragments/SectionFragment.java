/*
 * Base fragment for page sections. It fills an optional header text from the subclass's string
 * resource and brackets loading with calls to the hosting BaseActivity. isStarted pairs the calls,
 * so stopLoading reaches the activity only after a matching startLoading, and repeated stops do
 * nothing.
 */
package org.fenlador.carguide.activities.fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.BaseActivity;
import org.fenlador.carguide.utils.AsyncTaskExecutor;
import org.fenlador.carguide.utils.CarLog;
import org.fenlador.carguide.views.CarsFontTextView;

public abstract class SectionFragment extends Fragment {

    public abstract int getSectionHeaderStringResourceId();

    private static final String TAG = "SectionFragment";
    private CarsFontTextView mSectionHeader;
    private boolean isStarted = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is looked up in onViewCreated, which runs earlier; layouts without it skip
        // the text.
        if (mSectionHeader != null)
            mSectionHeader.setText(getString(getSectionHeaderStringResourceId()));
    }

    protected <T> void executeTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        AsyncTaskExecutor.executeTask(asyncTask, params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSectionHeader = (CarsFontTextView) view.findViewById(R.id.text_section_header);
    }

    public View getSectionHeader() {
        return mSectionHeader;
    }

    protected void startLoading() {
        // The instanceof check is also false for a detached fragment with no activity, so no call
        // is made then.
        if (getActivity() instanceof BaseActivity) {
            CarLog.d(TAG, "Start loading: " + this.getClass().getSimpleName());
            isStarted = true;
            ((BaseActivity) getActivity()).waitForMePlease();
        }
    }

    protected void stopLoading() {
        if (getActivity() instanceof BaseActivity && isStarted) {
            CarLog.d(TAG, "Stop loading: " + this.getClass().getSimpleName());
            isStarted = false;
            ((BaseActivity) getActivity()).imHereAndWeCanProceed();
        }
    }
}
