/*
 * Shows one step of a drill-down list of vehicle makes, models, body types and trims, where the
 * Type in the fragment arguments picks what is fetched, which adapter draws it and what a tap
 * opens. onViewCreated reads the arguments, sets the action bar title and starts a ListLoaderTask.
 * The task fetches on a background thread through HttpHelper requests, or, for brand model lists,
 * blocks until the hosting ModelsByBrandActivity hands over models through the
 * ModelsLoadingInterface callbacks. onPostExecute installs the adapter, restores the saved scroll
 * position and may raise a server or network alert. Taps either commit a new instance of this
 * fragment with narrower arguments or start another activity, and swipe-to-refresh reloads with
 * the cache bypassed.
 */
package org.fenlador.carguide.activities.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.BaseActivity;
import org.fenlador.carguide.activities.BrandsTypesActivity;
import org.fenlador.carguide.activities.MILandingActivity;
import org.fenlador.carguide.activities.MakesModelsActivity;
import org.fenlador.carguide.activities.MakesModelsChromeTrimsActivity;
import org.fenlador.carguide.activities.ModelDetailsActivity;
import org.fenlador.carguide.activities.ModelsByBrandActivity;
import org.fenlador.carguide.adapters.BaseItemListAdapter;
import org.fenlador.carguide.adapters.BodyTypeListAdapter;
import org.fenlador.carguide.adapters.MakesListAdapter;
import org.fenlador.carguide.adapters.ModelByBodyTypeListAdapter;
import org.fenlador.carguide.adapters.ModelListAdapter;
import org.fenlador.carguide.adapters.UsedModelListAdapter;
import org.fenlador.carguide.helpers.CarHttpRequest;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.ResponseEntity;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.interfaces.BaseFragmentListActivity;
import org.fenlador.carguide.interfaces.ModelsLoadingInterface;
import org.fenlador.carguide.interfaces.ModelsLoadingStarter;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.models.CarByType;
import org.fenlador.carguide.newapi.models.Make;
import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.newapi.models.NewChromeMake;
import org.fenlador.carguide.newapi.models.NewChromeModel;
import org.fenlador.carguide.newapi.models.NewChromeTrim;
import org.fenlador.carguide.newapi.utils.Utils;
import org.fenlador.carguide.objects.BaseItem;
import org.fenlador.carguide.objects.BodyType;
import org.fenlador.carguide.utils.AsyncTaskExecutor;
import org.fenlador.carguide.utils.CarActivitiesUtils;
import org.fenlador.carguide.utils.CarLog;
import org.fenlador.carguide.utils.CarUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Each instance handles exactly one Type for its whole life; moving deeper creates a new instance
 * rather than reloading this one.
 */
public class MakesModelsListFragment extends ListFragmentWithPostNotifications
		implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	
	public static final String TAG = "MakesModelsListFragment";

	/**
	 * These keys name both fragment arguments and, for the BODY tap, intent extras for
	 * MakesModelsActivity.
	 */
	public static final String KEY_TYPE = "type";
	public static final String KEY_BODY_TYPE = "body_type";
	public static final String KEY_BASE_ITEM = "base_item";
	public static final String KEY_CHROME_MAKE = "make_chrome";
    public static final String KEY_CHROME_MODEL = "model_chrome";
    /**
     * Holds an already loaded response that the first load uses instead of fetching; only the
     * MODELS and USED_MODELS_BY_BRAND paths read it.
     */
    public static final String KEY_ALL_MODELS = "all_models_response";

	/**
	 * Result code that model details returns, checked in onActivityResult.
	 */
	public static final int RESULT_ERROR = 404;
	public static final int REQUEST_CODE_MODEL_DETAILS = 102;


    /**
     * Stays null until the first successful load, so onItemClick ignores taps before then.
     */
    private BaseItemListAdapter mListAdapter;
	/**
	 * The type decides the request in doInBackground, the adapter in getAdapter and the action in
	 * onItemClick.
	 */
	public enum Type {
		MAKES, MODELS, CHROME_MAKES, CHROME_MODELS, CHROME, BODY, MODELS_BY_BODY, USED_MODELS_BY_BRAND;

		/**
		 * Each of the eight constants has its own case, so the default branch is not reached;
		 * makes and models share a tag with their Chrome counterparts.
		 */
		public String getTagForList(Context context) {
            switch (this) {
                case MAKES:
                case CHROME_MAKES:
                    return context.getString(R.string.tag_fragment_makes_list);
                case MODELS:
                case CHROME_MODELS:
                    return context.getString(R.string.tag_fragment_models_list);
                case CHROME:
                    return context.getString(R.string.tag_fragment_chrome_list);
                case BODY:
                    return context.getString(R.string.tag_fragment_body_type_list);
                case MODELS_BY_BODY:
                    return context.getString(R.string.tag_fragment_models_by_body_type_list);
                case USED_MODELS_BY_BRAND:
                    return context.getString(R.string.tag_fragment_used_model_list);
                default:
                    return null;
            }
		}
	}

	/**
	 * Filled from arguments by setTitleOrDie; CHROME_MODELS needs mNewChromeMake, CHROME needs
	 * mNewChromeModel and MODELS_BY_BODY needs mBodyType, or the load dereferences null.
	 */
	private Type mType;
	private BodyType mBodyType;
	private BaseItem mBaseItem;
	private NewChromeMake mNewChromeMake;
    private NewChromeModel mNewChromeModel;
	/**
	 * The only live loader; restartTask cancels it before replacing it so two tasks never fill the
	 * list.
	 */
	private ListLoaderTask mTask;

	private ResponseEntity<List<? extends BaseItem>> mBaseItemResponseEntity;

	private View mContentView, mProgressView;
	/**
	 * Index of the first visible row and its top offset in pixels, written by saveListPosition and
	 * applied after each load.
	 */
	private int mFirstVisibleItem, mFirstVisibleTop;
	/**
	 * Set in onAttach from the host activity's class.
	 */
	private boolean isMiFlow = false;
	

	private SwipeRefreshLayout mSwipeRefreshLayout;
	
	@Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here because the fragment manager adds the returned view itself.
		View view = inflater.inflate(R.layout.fragment_makes_models_list, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.setBackgroundColor(getResources().getColor(android.R.color.white));

		// Order matters: the swipe layout must exist before restartTask reads its refreshing
		// state, and setTitleOrDie must set mType before the tag is taken from it.
		setupSwipeToRefresh( view);
		setTitleOrDie(getArguments());
		getListView().setOnItemClickListener(this);
		getListView().setTag(mType.getTagForList(CarBuyerApplication.getContext()));

		mContentView = view.findViewById(R.id.swipe_refresh_container);
		mProgressView = view.findViewById(R.id.frame_progress_container);
		// The first load receives the preloaded response, which may be null and then means a fresh
		// fetch.
		restartTask(mBaseItemResponseEntity);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		isMiFlow =  context instanceof  MakesModelsChromeTrimsActivity;
	}

	/**
	 * The title comes from the first non-null of base item, body type, Chrome make and Chrome
	 * model; for example a CHROME_MODELS fragment opened from a make tap carries KEY_CHROME_MAKE
	 * and shows that make's name.
	 */
	private void setTitleOrDie(Bundle args) {
        mType = (Type) args.get(KEY_TYPE);
        mBodyType = (BodyType) args.get(KEY_BODY_TYPE);
        mBaseItem = (BaseItem) args.get(KEY_BASE_ITEM);
        mNewChromeMake = (NewChromeMake) args.get(KEY_CHROME_MAKE);
        mNewChromeModel = (NewChromeModel) args.get(KEY_CHROME_MODEL);
        // If the argument is not a ResponseEntity the ClassCastException is caught and the field
        // keeps its earlier value.
        try {
		mBaseItemResponseEntity = (ResponseEntity<List<? extends BaseItem>>) args.get(KEY_ALL_MODELS);
        } catch (Exception e) {
        }
        // Without a type nothing can be loaded, so the host activity is closed.
        if (mType == null) {
            getActivity().finish();
        } else if (mBaseItem != null) {
			BaseActivity baseActivity = (BaseActivity) getActivity();
			baseActivity.setActionBarTitle(mBaseItem.getName());
        } else if (mBodyType != null) {
			BaseActivity baseActivity = (BaseActivity) getActivity();
			baseActivity.setActionBarTitle(mBodyType.getDisplayName());
		} else if (mNewChromeMake != null) {
			BaseActivity baseActivity = (BaseActivity) getActivity();
			baseActivity.setActionBarTitle(mNewChromeMake.getName());
		} else if (mNewChromeModel != null) {
			BaseActivity baseActivity = (BaseActivity) getActivity();
			baseActivity.setActionBarTitle(mNewChromeModel.getName());
		}
        else if (!(getActivity() instanceof MakesModelsActivity || getActivity() instanceof BrandsTypesActivity)) {
			BaseActivity baseActivity = (BaseActivity) getActivity();
			baseActivity.setActionBarTitle(R.string.title_mi_landing);
        } else {
			BaseActivity baseActivity = (BaseActivity) getActivity();
			baseActivity.setActionBarTitle(R.string.title_makes_activty);
        }


    }


	private void setupSwipeToRefresh(View rootView) {

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.
				findViewById(R.id.swipe_refresh_container);

		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.pull_refresh_color1, R.color.pull_refresh_color2,
				R.color.pull_refresh_color3, R.color.pull_refresh_color4);
	}

	/////////////////////////////////////////////////////
	///// REFRESH METHODS
	////////////////////////////////////////////////////
	@Override
	public void onStart() {
		super.onStart();
        // Only two cases report to the analytics helpers: a models list whose base item is a Make,
        // and a body type list with a body type; this runs on every start, including a return from
        // a later screen.
        switch (mType) {
            case MODELS:
                if (mBaseItem != null) {
                    if (mBaseItem instanceof Make) {
                    /*Tracking code*/
                        FlurryHelper.trackModelsListByMakeViewed(mBaseItem.getName());
                        SiteCatalystHelper.trackModelsListByMakeViewed(mBaseItem.getName());
                    }
                }
                break;
            case MODELS_BY_BODY:
                if (mBodyType != null) {
					FlurryHelper.trackCarTypeSelected(mBodyType.getDisplayName());
                    SiteCatalystHelper.trackCarTypeSelected(mBodyType.getDisplayName());
                }
                break;

            case CHROME:
                break;
            case CHROME_MAKES:
                break;
            case CHROME_MODELS:
                break;
            case BODY:
                break;
            case MAKES:
                break;
            case USED_MODELS_BY_BRAND:
                break;
        }
	}
	@Override
	public void onRefresh() {
		// The position is saved first so the reloaded list reopens at the same row; null skips the
		// preloaded response, and because the layout is refreshing the new task ignores the cache.
		saveListPosition();
		restartTask(null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saved on pause so a reload after returning lands on the same row.
		saveListPosition();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the background thread, which also ends the wait in
		// doModelsByBrandJob, and makes onCancelled run instead of onPostExecute.
		if (mTask != null) mTask.cancel(true);
	}
	/////////////////////////////////////////////////////
	///// ON ITEM CLICK BEHAVIOR
	////////////////////////////////////////////////////
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListAdapter == null) return;
		Intent intent;
        Fragment nextFragment;
        Bundle args;
        BaseFragmentListActivity listActivity;
		// Each case casts the adapter item to the model class that doInBackground loaded for that
		// type.
		switch (mType) {
			case MAKES:
				BaseItem clickedMake = mListAdapter.getItem(position);
				// Under BrandsTypesActivity a make opens ModelsByBrandActivity; any other host
				// gets a new MODELS fragment committed in place.
				if (getActivity() instanceof BrandsTypesActivity) {
					intent = new Intent(getActivity(), ModelsByBrandActivity.class);
					intent.putExtra(ModelsByBrandActivity.KEY_BASE_ITEM, clickedMake);
					startActivity(intent);
				} else {
					nextFragment = new MakesModelsListFragment();
					args = new Bundle();
					args.putSerializable(KEY_TYPE, Type.MODELS);
					args.putSerializable(KEY_BASE_ITEM, clickedMake);
					nextFragment.setArguments(args);
					listActivity = (BaseFragmentListActivity) getActivity();
					listActivity.commitFragment(nextFragment, true);
				}
				break;
			case CHROME_MAKES:
				NewChromeMake clickedChromeMake = (NewChromeMake) mListAdapter.getItem(position);
				nextFragment = new MakesModelsListFragment();
				args = new Bundle();
				args.putSerializable(KEY_TYPE, Type.CHROME_MODELS);
				args.putSerializable(KEY_CHROME_MAKE, clickedChromeMake);
				nextFragment.setArguments(args);
				listActivity = (BaseFragmentListActivity) getActivity();
				listActivity.commitFragment(nextFragment, true);
				break;
			case MODELS:
				// A models tap does something only when the host is ModelsByBrandActivity.
				if (getActivity() instanceof ModelsByBrandActivity) {
					ModelItem modelItemClicked = (ModelItem) mListAdapter.getItem(position);
					intent = new Intent(getActivity(), ModelDetailsActivity.class);
					intent.putExtra(ModelDetailsActivity.KEY_MODEL_ITEM, modelItemClicked);
					// Model details opens on the new cars tab from the brand list. Used models open on
					// the used cars tab (see goToModelDetailsPage).
					intent.putExtra(ModelDetailsActivity.KEY_DEFAULT_FRAGMENT, ModelDetailsActivity.TAB_POSITION_NEW_CARS);
					startActivityForResult(intent, REQUEST_CODE_MODEL_DETAILS);
				}
				break;
            case CHROME_MODELS:
                NewChromeModel clickedChromeModel = (NewChromeModel) mListAdapter.getItem(position);
                nextFragment = new MakesModelsListFragment();
                args = new Bundle();
                args.putSerializable(KEY_TYPE, Type.CHROME);
                args.putSerializable(KEY_CHROME_MODEL,clickedChromeModel);
                nextFragment.setArguments(args);
                listActivity = (BaseFragmentListActivity) getActivity();
                listActivity.commitFragment(nextFragment, true);
                break;
			case CHROME:
				NewChromeTrim chromeTrimClicked = (NewChromeTrim) mListAdapter.getItem(position);

				// The trims activity starts the landing page itself; other hosts go through
				// CarActivitiesUtils with NAVIGATION as the origin.
				if (getActivity() != null && getActivity() instanceof MakesModelsChromeTrimsActivity){
					MakesModelsChromeTrimsActivity makesChromeTrim = (MakesModelsChromeTrimsActivity) getActivity();
					makesChromeTrim.startMILandingPage(chromeTrimClicked);
				}
				else {
					BaseActivity baseActivity = (BaseActivity) getActivity();
					CarActivitiesUtils.goMILandingActivity(baseActivity, chromeTrimClicked, MILandingActivity.StartedFrom.NAVIGATION);
				}
				break;
			case BODY:
				BodyType bodyTypeClicked = (BodyType) mListAdapter.getItem(position);
				intent = new Intent(getActivity(), MakesModelsActivity.class);
				// The body type list opens a new activity instead of a fragment, passing the type
				// and body type under the same keys the fragment reads.
				intent.putExtra(KEY_TYPE, Type.MODELS_BY_BODY);
				intent.putExtra(KEY_BODY_TYPE, bodyTypeClicked);
				startActivity(intent);
				break;
			case MODELS_BY_BODY:
				CarByType carClicked = (CarByType) mListAdapter.getItem(position);
				intent = new Intent(getActivity(), ModelDetailsActivity.class);
				intent.putExtra(ModelDetailsActivity.KEY_CAR_BY_TYPE_ITEM, carClicked);
				intent.putExtra(ModelDetailsActivity.KEY_DEFAULT_FRAGMENT, ModelDetailsActivity.TAB_POSITION_NEW_CARS);
				startActivityForResult(intent, REQUEST_CODE_MODEL_DETAILS);
				break;
		    case USED_MODELS_BY_BRAND:
			    goToModelDetailsPage(mListAdapter.getItem(position));
				break;
		}
	}

	/**
	 * Items that are not ModelItem are ignored, and the used cars tab is preselected, unlike the
	 * MODELS tap.
	 */
	private void goToModelDetailsPage(BaseItem item) {
		ModelItem modelItem;
		if (!(item instanceof ModelItem)) return;
		modelItem = (ModelItem) item;
		Intent intent = new Intent(getActivity(), ModelDetailsActivity.class);
		intent.putExtra(ModelDetailsActivity.KEY_MODEL_ITEM, modelItem);
		intent.putExtra(ModelDetailsActivity.KEY_DEFAULT_FRAGMENT, ModelDetailsActivity.TAB_POSITION_USED_CARS);
		startActivityForResult(intent, REQUEST_CODE_MODEL_DETAILS);
	}
	
	/////////////////////////////////////////////////////
	///// HANDLE DATA LOADING 
	////////////////////////////////////////////////////

	private void restartTask(ResponseEntity<List<? extends BaseItem>> entity) {
		// The refreshing state decides the cache flag: true only when the load comes from a
		// pull-to-refresh.
		if (mTask != null) mTask.cancel(true);
		mTask = new ListLoaderTask(getActivity(), getListView(), mSwipeRefreshLayout.isRefreshing());
		// The entity travels as the single task parameter, read back as params[0] in
		// doInBackground.
		AsyncTaskExecutor.executeTask(mTask, new ResponseEntity[]{entity});
	}
	
	/**
	 * During a pull-to-refresh the swipe spinner already shows progress, so the content and
	 * progress views are crossfaded only for other loads.
	 */
	private void showUpdateIndicator() {
		if (!mSwipeRefreshLayout.isRefreshing()) {
			Utils.animateViewAlphaAppearance(mContentView, 1, 0);
			Utils.animateViewAlphaAppearance(mProgressView, 0, 1);
		}
	}
	
	/**
	 * The mirror of showUpdateIndicator; for a pull-to-refresh it instead stops the swipe spinner.
	 */
	private void hideUpdateIndicator() {
		if (!mSwipeRefreshLayout.isRefreshing()) {
			Utils.animateViewAlphaAppearance(mProgressView, 1, 0);
			Utils.animateViewAlphaAppearance(mContentView, 0, 1, 200);
		} else {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}
	
	/**
	 * Child 0 is the first visible row; for example, row 12 scrolled 40 pixels above the top gives
	 * 12 and -40, which setSelectionFromTop later restores; an empty list gives offset 0.
	 */
	private void saveListPosition() {
		mFirstVisibleItem = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		mFirstVisibleTop = (v == null) ? 0 : v.getTop();
	}
	
	/**
	 * Runs one load for the fragment's current type and also receives models from
	 * ModelsByBrandActivity through the ModelsLoadingInterface callbacks.
	 */
	private class ListLoaderTask extends AsyncTask<ResponseEntity<List<? extends BaseItem>>, Void, ResponseEntity<List<? extends BaseItem>>> implements ModelsLoadingInterface {

		private Context mContext;
		private ListView mListView;
		private boolean mIgnoreCache;
		/**
		 * Kept so onCancelled can cancel the request still in flight.
		 */
		private CarHttpRequest<?> mRequest;

		// variables for waiting model loading
		private ResponseEntity<List<ModelItem>> mModelItemsResponse;
		/**
		 * Set by the callbacks from another thread and checked, together with isCancelled, in the
		 * wait loop under this task's monitor.
		 */
		private boolean isLoadingFinished;
		private boolean isLoadingCanceled;
		private Thread mTaskThread;


		public ListLoaderTask(Context context, ListView lv, boolean ignoreCache) {
			mContext = context;
			mListView = lv;
			mIgnoreCache = ignoreCache;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showUpdateIndicator();
		}
		
		/**
		 * Any IllegalArgumentException, including the one for an unknown type, is logged and
		 * leaves the result null, which onPostExecute turns into the failure dialog.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected ResponseEntity<List<? extends BaseItem>> doInBackground(ResponseEntity<List<? extends BaseItem>>... params) {
			ResponseEntity<List<? extends BaseItem>> entity = null;
			try {
				switch (mType) {
					case MAKES:
						mRequest = HttpHelper.getAllMakesRequest(mIgnoreCache);
						entity = (ResponseEntity<List<? extends BaseItem>>) mRequest.executeRequest();
						break;
					case CHROME_MAKES:
						mRequest = HttpHelper.getChromeMakesRequest(mIgnoreCache);
						entity = (ResponseEntity<List<? extends BaseItem>>) mRequest.executeRequest();
						break;
				case MODELS:
					// restartTask always passes a one-element array, so params[0] is the preloaded
					// response or null.
					entity = doModelsByBrandJob(params != null? params[0]: null, true);
					break;
					case CHROME_MODELS:

						// Models already held by the make are used unless the list is empty or the
						// user asked to refresh.
						if (mNewChromeMake.getNewChromeModels() != null && !mNewChromeMake.getNewChromeModels().isEmpty() && !mIgnoreCache) {
							List<NewChromeModel> newChromeModels = mNewChromeMake.getNewChromeModels();
							entity = new ResponseEntity<>(newChromeModels, ResponseEntity.HttpStatus.OK);
						}
						else {
							// The make id is narrowed to int for the request.
							mRequest = HttpHelper.getChromeModelsRequest(mIgnoreCache, (int) mNewChromeMake.getId());
							entity = (ResponseEntity<List<? extends BaseItem>>) mRequest.executeRequest();
						}
						break;
					case CHROME:
						mRequest = HttpHelper.getChromeTrimsRequest(mNewChromeModel, mIgnoreCache);
						entity = (ResponseEntity<List<? extends BaseItem>>) mRequest.executeRequest();
						break;
				case BODY:
					mRequest = HttpHelper.getAllTypesRequest(mIgnoreCache);
					entity = (ResponseEntity<List<? extends BaseItem>>) mRequest.executeRequest();
					break;
				case MODELS_BY_BODY:
					mRequest = HttpHelper.getCarsListByTypeRequest((int) mBodyType.getId(), mIgnoreCache);
					entity = (ResponseEntity<List<? extends BaseItem>>) mRequest.executeRequest();
					break;
				case USED_MODELS_BY_BRAND:
					entity = doModelsByBrandJob(params != null? params[0]: null, false);
					break;
				default:
					throw new IllegalArgumentException("invalid type");
				}
			} catch (IllegalArgumentException e) {
				CarLog.e(TAG, e.getMessage(), e);
			}
			return entity;
		}
	@Override
		protected void onPostExecute(ResponseEntity<List<? extends BaseItem>> entity) {
			super.onPostExecute(entity);

			// A null entity means the load failed or was abandoned. The list is left as it is, the
			// progress is hidden and the dialog is shown.
			if (entity == null) {
				hideUpdateIndicator();
				Runnable dialogRunnable = new Runnable() {
					@Override
					public void run() {
						if (!CarUtils.createFailedServerDialog(getActivity()).isShowing())
							CarUtils.createFailedServerDialog(getActivity()).show();
					}
				};
				if (getUserVisibleHint())
					dialogRunnable.run();
				else postRunnable(dialogRunnable);
				return;
			}

			List<? extends BaseItem> list = entity.getBody();
			// The adapter is stored before anything else so taps on the new rows find it.
			mListAdapter = getAdapter(list);
			hideUpdateIndicator();
			if (mListView != null) {
				mListView.setAdapter(mListAdapter);
				mListAdapter.notifyDataSetChanged();
				// Reapplies the position saved before the reload.
				mListView.setSelectionFromTop(mFirstVisibleItem, mFirstVisibleTop);

				// An empty list hides dividers by making them transparent.
				if (list == null || list.isEmpty()) {
					mListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
				} else {
					mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.cars_nav_divider)));
				}

				// The failure dialog is checked first, so at most one of the two alerts appears
				// per load.
				if (showFailCarAlert(entity)) {
					Runnable dialogRunnable = new Runnable() {
						@Override
						public void run() {
							if (!CarUtils.createFailedServerDialog(getActivity()).isShowing())
								CarUtils.createFailedServerDialog(getActivity()).show();
						}
					};
					if (getUserVisibleHint())
						dialogRunnable.run();
					else postRunnable(dialogRunnable);
				} else if (showBadNetworkAlert(entity)) {
					Runnable oopsAlertRunnable = new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null && getActivity() instanceof BaseActivity)
								((BaseActivity)getActivity()).showOopsNetworkAlert();
						}
					};
					if (getUserVisibleHint())
						oopsAlertRunnable.run();
					else postRunnable(oopsAlertRunnable);
				}

				// The divider height is reset here because setDivider above replaces the drawable.
				mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));

			} 
			else CarLog.d(TAG, "listview is nil, this is weird");
		}

		/**
		 * NO_ITEMS_HERE never alerts; otherwise a null body while offline, or a response marked as
		 * an exception, shows the network alert.
		 */
		private boolean showBadNetworkAlert(ResponseEntity<List<? extends BaseItem>> entity) {
			if (entity.getCode() == ResponseEntity.HttpStatus.NO_ITEMS_HERE) {
				return false;
			} else if (entity.isNullBody() && !CarBuyerApplication.isOnline()) {
				CarLog.d(TAG, "no network connection or unable to reach server");
				return true;
			} else if (entity.isException()) {
				CarLog.d(TAG, "encountered error while connecting to server");
				return true;
			}
			return false;
		}

		/**
		 * An error response or an OK response with an empty body asks for the failure dialog; for
		 * example OK with zero items shows it, while NO_ITEMS_HERE with zero items just shows the
		 * empty list.
		 */
		private boolean showFailCarAlert(ResponseEntity<List<? extends BaseItem>> entity) {
			if (entity.getCode() == ResponseEntity.HttpStatus.NO_ITEMS_HERE) {
				return false;
			} else if (entity.isError()) {
				CarLog.d(TAG, "Error in server response. ie httpstatus is not 200 or encountered a JsonSyntaxException ");
				return true;
			} else if (entity.isOk() && (entity.isNullBody() || entity.getBody().size() == 0)) {
				CarLog.d(TAG, "No error in server response but data is empty");
				return true;
			}

			return false;
		}
	@SuppressWarnings({"unchecked", "unused"})
		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				
			if (mTaskThread != null)mTaskThread.notify();

			} catch (IllegalMonitorStateException ignored) {}
			// The indicator is hidden here because onPostExecute will not run after cancellation.
			hideUpdateIndicator();

			// Stops the HTTP request this task started, if one was started.
			if (mRequest != null) mRequest.cancelRequest();
		}
		
		/**
		 * A null body becomes an empty list so an adapter always exists; CHROME_MODELS and CHROME
		 * use the plain base adapter.
		 */
		private BaseItemListAdapter getAdapter(List<? extends BaseItem> items) {
			if (items == null) items = new ArrayList<BaseItem>();
			
			switch (mType) {
			case MAKES:
			case CHROME_MAKES:
				return new MakesListAdapter(mContext, items);
			case MODELS:
				return new ModelListAdapter(mContext, (List<? extends ModelItem>) items);
			case BODY:
				return new BodyTypeListAdapter((List) items, mContext);
			case MODELS_BY_BODY:
				return new ModelByBodyTypeListAdapter(mContext, (List) items, mBodyType);
			case USED_MODELS_BY_BRAND:
				return new UsedModelListAdapter(mContext, items);
			default:
				return new BaseItemListAdapter(mContext, items);
			}
		}

		@Override
		public void loadingFinished(ResponseEntity<List<ModelItem>> entity) {
			// The response is stored before the flag and the notify, so the woken thread sees it
			// once the flag is true.
			mModelItemsResponse = entity;
			isLoadingFinished = true;
			synchronized (this) {
				notify();
			}
		}
		
		@Override
		public void loadingCanceled() {
			// A canceled load makes doModelsByBrandJob return null, which ends in the failure
			// dialog.
			isLoadingCanceled  = true;
			synchronized (this) {				
				notify();
			}
		}
		
		/**
		 * With a preloaded response it only filters; otherwise it registers with
		 * ModelsByBrandActivity, starts loading and blocks until a callback or cancellation,
		 * returning null when the host is not that activity.
		 */
		private ResponseEntity<List<? extends BaseItem>> doModelsByBrandJob(ResponseEntity<List<? extends BaseItem>> params, boolean isNew) {
			ResponseEntity<List<? extends BaseItem>> entity = null;
			List<ModelItem> list;
			ModelsLoadingStarter modelsLoader = null;
			try {

				if (params != null) {
					// A null body is returned untouched so the alert checks judge it and
					// buildCorrectList never gets null.
					if (params.isNullBody()) return params;
					list = (List<ModelItem>) params.getBody();
					entity = new ResponseEntity<List<? extends  BaseItem>>(buildCorrectList(list, isNew), params.getCode());
				}
				else {
					if (getActivity() != null && getActivity() instanceof ModelsByBrandActivity) {
						modelsLoader = ((ModelsByBrandActivity)getActivity()).registerModelsLoadingInterface(this);
					}

					if (modelsLoader == null) return null;
					mTaskThread = Thread.currentThread();
					modelsLoader.startLoading();

					// block until the activity reports the models or the task is cancelled
					synchronized (this) {
						// The loop rechecks after every wake, so a spurious wake or an interrupt
						// from cancel(true) does not end the wait early unless a stop condition is
						// true.
						while (!isLoadingFinished && !isLoadingCanceled && !isCancelled()) {
							try {
								this.wait();
							} catch (InterruptedException e) { }
						}
					}

					if (!isLoadingCanceled && !isCancelled() && mModelItemsResponse != null) {
						entity = new ResponseEntity<List<? extends  BaseItem>>(mModelItemsResponse.getBody(), mModelItemsResponse.getCode());
						// As with the preloaded path, a null body is returned unfiltered.
						if (mModelItemsResponse.isNullBody()) return entity;
						entity = new ResponseEntity<List<? extends  BaseItem>>(buildCorrectList(mModelItemsResponse.getBody(), isNew), entity.getCode());
					}
					else return null;
				}

			} finally {
				// Runs on every exit, including the early returns, so the activity never keeps
				// calling a finished task.
				if (modelsLoader != null) modelsLoader.unregisterListener(this);
			}
			return entity;
		}


		/**
		 * New car lists keep items with a newer model year, used lists items with an old one; for
		 * example, of one null item, one with only an old year and one with only a newer year,
		 * each list keeps one.
		 */
		private List<ModelItem> buildCorrectList(List<ModelItem> modelItems, boolean isNewCars) {
			final List<ModelItem> outputList = new ArrayList<>();
			for (ModelItem item: modelItems) {
				if (item != null
						&& ((isNewCars && item.getNewerModelYearItem() != null) || (!isNewCars && item.getOldModelYearItem() != null))) {
					outputList.add(item);
				}
			}
			return outputList;
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Model details reporting an error leads to the network alert only while offline; when
		// online nothing is shown.
		if (requestCode == REQUEST_CODE_MODEL_DETAILS && resultCode == RESULT_ERROR) {
			if (!CarBuyerApplication.isOnline()) {

				if (getActivity() != null && getActivity() instanceof BaseActivity)
					((BaseActivity)getActivity()).showOopsNetworkAlert();
			}
		}
	}

}
