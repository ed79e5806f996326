/*
 * Shows a pricing link for the current car model and enables it only once a background request
 * finds trims for that model. In onActivityCreated a NewChromeModel is filled from whichever host
 * activity is present, either the model-year response or the tested car view, and then the loader
 * task starts. onViewCreated runs earlier in the fragment lifecycle, so the link already shows its
 * disabled loading state when the request begins. The task's result moves the link to active or
 * inactive through updateLinkState. A click passes the same model object on to the make/model
 * pricing screen.
 */
package org.fenlador.carguide.activities.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.BaseActivity;
import org.fenlador.carguide.activities.MILandingActivity;
import org.fenlador.carguide.activities.ModelDetailsActivity;
import org.fenlador.carguide.activities.TrimDetailsActivity;
import org.fenlador.carguide.helpers.CarHttpRequest;
import org.fenlador.carguide.helpers.ResponseEntity;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.newapi.models.NewChromeModel;
import org.fenlador.carguide.newapi.models.NewChromeTrim;
import org.fenlador.carguide.objects.TestedCarView;
import org.fenlador.carguide.utils.CarActivitiesUtils;
import org.fenlador.carguide.utils.CarUtils;
import org.fenlador.carguide.views.CarsFontTextView;

public class ModelDetailsTrimDetailsPricingLinkFragment extends AnimatedFragment implements View.OnClickListener {

	private CarsFontTextView mLink;
	private LoaderTask mLoaderTask;

	/**
	 * Stays an empty model when the host is neither activity type, and becomes null if reading the
	 * host's data throws.
	 */
	private NewChromeModel mNewChromeModel;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mNewChromeModel = new NewChromeModel();
		// Any exception here, such as a missing nested make or model, clears the model, so
		// runLoaderTask shows the link as unavailable instead of leaving it loading.
		try {
			if (getActivity() instanceof ModelDetailsActivity) {
				ModelYearResponse modelYearResponse = ((ModelDetailsActivity) getActivity()).getNewModelYearResponse();
				mNewChromeModel.setId(modelYearResponse.getModel().getModelId());
				mNewChromeModel.setName(modelYearResponse.getModel().getModelName());
				mNewChromeModel.setMakeId((int) modelYearResponse.getMake().getId());
				mNewChromeModel.setMakeName(modelYearResponse.getMake().getName());
				mNewChromeModel.setModelYearId(modelYearResponse.getModelYear().getModelYearId());
				mNewChromeModel.setModelYear(modelYearResponse.getModelYear().getYear());
			} else if (getActivity() instanceof TrimDetailsActivity) {
				TestedCarView testedCarView = ((TrimDetailsActivity) getActivity()).getTestedCarView();
				mNewChromeModel.setId(testedCarView.model.getModelId());
				mNewChromeModel.setName(testedCarView.model.getModelName());
				mNewChromeModel.setMakeId((int) testedCarView.make.getId());
				mNewChromeModel.setMakeName(testedCarView.make.getName());
				mNewChromeModel.setModelYearId(testedCarView.modelYear.getModelYearId());
				mNewChromeModel.setModelYear(testedCarView.modelYear.getYear());
			}
		} catch (Exception ex) {
				mNewChromeModel = null;
      }

    runLoaderTask();
	}

	@Override
	public boolean needToAnimate() {
		// Animation is skipped only inside TrimDetailsActivity; with no activity attached yet this
		// returns true.
		return (getActivity() == null) || !(getActivity() instanceof TrimDetailsActivity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chrome_pricing_link_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLink = (CarsFontTextView) view.findViewById(R.id.text_pricing_link);
		if (mLink != null) {
			mLink.setOnClickListener(this);
			// The link starts disabled with the loading text, so it cannot be clicked before the
			// trims are known.
			updateLinkState(false, true);
		}
	}

  private void runLoaderTask() {
	  if (mNewChromeModel != null) {
		  // A task that is still running is kept and no second request is made; a finished or
		  // cancelled task is replaced by a new one given the model as its only parameter.
		  if (mLoaderTask != null && mLoaderTask.getStatus() == AsyncTask.Status.RUNNING) {
			  return;
		  }
		  mLoaderTask = new LoaderTask(getActivity());
		  executeTask(mLoaderTask, mNewChromeModel);
	  } else {
		  updateLinkState(false, false);
	  }
  }
	
  @Override
  public void onDestroyView() {
  	super.onDestroyView();
  	if (mLoaderTask != null) {
  		// cancel(true) interrupts the worker thread and makes the task end in onCancelled instead
  		// of onPostExecute.
  		mLoaderTask.cancel(true);
  		mLoaderTask = null;
  	}
  }

	@Override
	public void onClick(View view) {
		// The link is enabled only after trims were found, and that needs a non-null model, so
		// mNewChromeModel is set whenever this runs.
		CarActivitiesUtils.goChromeMakeModel((BaseActivity) getActivity(), mNewChromeModel,
				MILandingActivity.StartedFrom.MAKE_MODEL);
	}
	
	/**
	 * active=true gives the active text whatever loading is; false/true gives the loading text;
	 * false/false gives the unavailable text. Only the active state enables clicks, and the
	 * selected flag follows loading.
	 */
	private void updateLinkState(boolean active, boolean loading) {
		if (mLink == null) {
			return;
		}
		if (active) {
			mLink.setText(R.string.pricing_link_active);
		} else {
			if (loading) {
				mLink.setText(R.string.pricing_link_loading);
			} else {
				mLink.setText(R.string.pricing_link_unactive);
			}
		}
		updateDrawables(active);
		mLink.setEnabled(active);
		mLink.setSelected(loading);
	}

	private void updateDrawables(boolean active) {
		if (getActivity() == null) {
			return;
		}
		// Bounds are set by hand because setCompoundDrawables draws with the drawable's current
		// bounds, which would otherwise be empty.
		Drawable drawableRight = CarUtils.getDrawableByResId(R.drawable.ic_next);
		if (drawableRight != null) {
			drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
		}
		
		// The arrow icon appears only for an active link.
		mLink.setCompoundDrawables(null, null, active ? drawableRight : null, null);
	}
	

	@Override
	public int getSectionHeaderStringResourceId() {
		// Zero means this section gives no header string resource.
		return 0;
	}
	
	/**
	 * Reports true only when the trims response for the model has a non-empty body.
	 */
	private class LoaderTask extends AsyncTask<NewChromeModel, Void, Boolean> {
    
	  /**
	   * Kept as a field so onCancelled can cancel the request that is still pending.
	   */
	  private CarHttpRequest<ResponseEntity<List<NewChromeTrim>>> mChromeTrimsRequest;
	  private Context mContext;
    
		public LoaderTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected Boolean doInBackground(NewChromeModel... models) {
			Boolean result = false;
			mChromeTrimsRequest = HttpHelper.getChromeTrimsRequest(models[0], true);
			 // The request runs synchronously on the worker thread and is built from the first
			 // model passed to execute.
			 ResponseEntity<List<NewChromeTrim>> response = mChromeTrimsRequest.executeRequest();
			List<NewChromeTrim> body = response.getBody();
			// A null body and an empty list both leave the result false, so the link becomes
			// unavailable.
			if (body != null && !body.isEmpty()) {
				result = true;
			}
			return result;
		}
		 
		@Override
		protected void onPostExecute(Boolean result) {
		  super.onPostExecute(result);
			// Runs on the main thread, so the link views can be changed here directly.
			updateLinkState(result, false);
		}
		
		@Override
		protected void onCancelled() {
		  super.onCancelled();
			updateLinkState(false, false);
			if (mChromeTrimsRequest != null) {
				mChromeTrimsRequest.cancelRequest();
			}
		}
	}
}
