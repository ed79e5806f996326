/*
 * Shows the details of one used-car generation year passed in through the launching intent. A
 * progress layout is shown while a background loader fetches three things: the model year, its
 * images, and the videos that match cars from every year of the generation. The loader writes
 * mModelYearResponse on a background thread, and postLoading reads it on the main thread
 * afterwards, so the details layout appears only once every fetch has finished or been skipped.
 * The activity also acts as the image gallery data source and hands a second, video-only source to
 * the used video gallery fragment. Destroying the activity cancels the loader, which cancels its
 * pending requests.
 */
package org.fenlador.carguide.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.fragments.UsedModelVideoGalleryFragment;
import org.fenlador.carguide.helpers.CarHttpRequest;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.interfaces.ModelImageGalleryInterface;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.models.Car;
import org.fenlador.carguide.newapi.models.GenerationYear;
import org.fenlador.carguide.newapi.models.ImagesResponse;
import org.fenlador.carguide.newapi.models.ModelYear;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.newapi.utils.Utils;
import org.fenlador.carguide.objects.Video;
import org.fenlador.carguide.utils.AsyncTaskExecutor;
import org.fenlador.carguide.utils.CarUtils;
import org.fenlador.carguide.views.CarsFontTextView;

// Used Model Details
public class UsedModelDetailsActivity extends BaseScrollActivity
    implements ModelImageGalleryInterface {

  /**
   * Intent extra key whose value must be a Serializable GenerationYear; without it the activity
   * finishes at once.
   */
  public static final String KEY_GENERATION_YEAR_ITEM = "generation_year_item";

  private static final String TAG = UsedModelDetailsActivity.class.getSimpleName();

  /**
   * Set once in onCreate; getModelId and setBasicValues rely on it being non-null, which holds
   * because onCreate returns before starting the loader when it is missing.
   */
  private GenerationYear mGenerationYear;
  private UsedModelAsyncLoader mUsedModelAsyncLoader;
  /**
   * Filled by the loader on its background thread, then read on the main thread in postLoading and
   * by gallery callers. It stays null, or has no model year, when the first request fails or the
   * loader gets no input.
   */
  private ModelYearResponse mModelYearResponse;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate runs, so they already hold these values during the base
    // class's creation steps.
    mMenuEnabled = true;
    mHomeAsUpEnabled = false;
    super.onCreate(savedInstanceState);
    // A missing extra and a null extra both finish the activity, but only the null case below
    // shows a toast.
    if (!getIntent().hasExtra(KEY_GENERATION_YEAR_ITEM)) {
      finish();
      return;
    }
    // Placeholder progress layout, kept until postLoading swaps in the details layout.
    setContentView(R.layout.frame_dummy_progress);
    setActionBarTitle("");
    mGenerationYear = (GenerationYear) getIntent().getSerializableExtra(KEY_GENERATION_YEAR_ITEM);

    if (mGenerationYear == null) {
      finish();
      Toast.makeText(this, "Cannot load selected year.", Toast.LENGTH_SHORT).show();
      return;
    }
    setActionBarTitle(mGenerationYear.getFullModelYearDisplayName());

    // Kept in a field so onDestroy can cancel it.
    mUsedModelAsyncLoader = new UsedModelAsyncLoader();
    AsyncTaskExecutor.executeTask(mUsedModelAsyncLoader, mGenerationYear);
  }

  @Override
  protected void onStart() {
    super.onStart();
    FlurryHelper.trackUsedModelDetailsPageViewed();
    SiteCatalystHelper.trackUsedModelDetailsPageViewed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so postLoading never
    // runs on a destroyed activity, and the loader cancels its HTTP requests.
    if (mUsedModelAsyncLoader != null) {
      mUsedModelAsyncLoader.cancel(true);
      mUsedModelAsyncLoader = null;
    }
  }

  public ModelYearResponse getModelYearResponse() {
    return mModelYearResponse;
  }

  private void preLoading() {

  }

  /**
   * Runs on the main thread after doInBackground returns. Only a missing model year closes the
   * screen; failed image or video fetches still let the details show.
   */
  private void postLoading() {
    if (mModelYearResponse == null || mModelYearResponse.getModelYear() == null) {
      finish();
      Toast.makeText(this, "Cannot load selected year.", Toast.LENGTH_SHORT).show();
      return;
    }

    // Must come before setBasicValues and initOwnerReviews, because both look up views in this
    // layout.
    setContentView(R.layout.activity_used_model_details);
    setBasicValues();
    initOwnerReviews();
  }

  /**
   * Fills the reliability row first, then the satisfaction row, and wires the section info icon to
   * a tooltip dialog.
   */
  private void initOwnerReviews() {
    ModelYear modelYear = mModelYearResponse != null ? mModelYearResponse.getModelYear() : null;
    setupReliabilityRow(modelYear);
    setupSatisfactionRow(modelYear);
    View imageInfoOwnersReviews = findViewById(R.id.image_info_owners_reviews);
    if (imageInfoOwnersReviews != null) {
      imageInfoOwnersReviews.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CarUtils.createTooltipDialog(R.string.used_model_details_tooltip_title,
              R.string.used_model_details_tooltip_text, UsedModelDetailsActivity.this).show();
        }
      });
    }
  }

  /**
   * Shows the satisfaction percentage only for values from 1 to 100. For example, 87 becomes
   * "87%", while 0, 150 or the -1 default used when there is no model year becomes "--". The blob
   * image is always hidden in this row.
   */
  private void setupSatisfactionRow(ModelYear modelYear) {
    View includeOwnerSatisfactionRow = findViewById(R.id.include_ownr_sat_row);
    if (includeOwnerSatisfactionRow != null) {
      View imageInfoIcon = includeOwnerSatisfactionRow.findViewById(R.id.image_ownr_rew_info_icon);
      if (imageInfoIcon != null) {
        imageInfoIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            CarUtils.createTooltipDialog(R.string.used_model_satisfaction_section_head,
                R.string.used_model_satisfaction_section_description,
                UsedModelDetailsActivity.this).show();
          }
        });
      }
      CarsFontTextView textOwnrRewName = (CarsFontTextView) includeOwnerSatisfactionRow.findViewById(R.id.text_ownr_rew_name);
      if (textOwnrRewName != null) {
        textOwnrRewName.setText(R.string.used_details_ownr_row_satisfaction_name);
      }
      View imageOwnrRewBlobValue = includeOwnerSatisfactionRow.findViewById(R.id.image_ownr_rew_blob_value);
      if (imageOwnrRewBlobValue != null) {
        imageOwnrRewBlobValue.setVisibility(View.GONE);
      }
      CarsFontTextView textOwnrRewTextValue = (CarsFontTextView) includeOwnerSatisfactionRow.findViewById(R.id.text_ownr_rew_text_value);
      if (textOwnrRewTextValue != null) {
        int ownerSatisfactionRatingPercent = -1;
        if (modelYear != null) {
          ownerSatisfactionRatingPercent = modelYear.getOwnerSatisfactionRatingPercent();
        }
        String satisfactionValue;
        if (ownerSatisfactionRatingPercent > 0 && ownerSatisfactionRatingPercent <= 100) {
          satisfactionValue = ownerSatisfactionRatingPercent + "%";
        } else {
          satisfactionValue = "--";
        }
        textOwnrRewTextValue.setText(satisfactionValue);

        CarsFontTextView textOwnrRewValueDesc = (CarsFontTextView) includeOwnerSatisfactionRow.findViewById(R.id.text_ownr_rew_value_desc);
        if (textOwnrRewValueDesc != null) {
          textOwnrRewValueDesc.setText(R.string.not_enough_data);
          // Visibility is decided by reading back the text just set, so the not-enough-data note
          // shows exactly when the "--" placeholder was used.
          textOwnrRewValueDesc.setVisibility(
              textOwnrRewTextValue.getText().toString().equalsIgnoreCase("--") ? View.VISIBLE : View.GONE);
        }
      }
    }
  }

  /**
   * A positive reliability value is turned into a drawable name; 3 looks up ic_blob_3, for
   * example. If that drawable exists, the image shows and the text value is hidden; otherwise the
   * image is hidden and the text value shows. The description text comes from
   * getBlobDescriptionResource independently, so a value such as 6 gets the not-enough-data text
   * but still tries ic_blob_6.
   */
  private void setupReliabilityRow(ModelYear modelYear) {
    View includeReliabilityRow = findViewById(R.id.include_reliability_row);
    if (includeReliabilityRow != null) {
      View imageInfoIcon = includeReliabilityRow.findViewById(R.id.image_ownr_rew_info_icon);
      if (imageInfoIcon != null) {
        imageInfoIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            CarUtils.createTooltipDialog(R.string.used_model_reliability_section_head,
                R.string.used_model_reliability_section_description,
                UsedModelDetailsActivity.this).show();
          }
        });
      }
      CarsFontTextView textOwnrRewName = (CarsFontTextView) includeReliabilityRow.findViewById(R.id.text_ownr_rew_name);
      if (textOwnrRewName != null) {
        textOwnrRewName.setText(R.string.used_details_ownr_row_reliability);
      }

      // 0 when there is no model year, which gives no image and the not-enough-data description.
      int reliabilityOverallBlob = modelYear != null ? modelYear.getReliabilityRatingBlob() : 0;
      int blobResId = 0;
      CarsFontTextView textOwnrRewValueDesc = (CarsFontTextView) includeReliabilityRow.findViewById(R.id.text_ownr_rew_value_desc);
      if (textOwnrRewValueDesc != null) {
        textOwnrRewValueDesc.setVisibility(View.VISIBLE);
        textOwnrRewValueDesc.setText(getBlobDescriptionResource(reliabilityOverallBlob));
      }
      if (reliabilityOverallBlob > 0) {
        String blobResName = "ic_blob_" + reliabilityOverallBlob;
        // getIdentifier returns 0 when no drawable has that name, which leaves blobResId at 0.
        blobResId = getResources().getIdentifier(blobResName, "drawable", CarBuyerApplication.getContext().getPackageName());
      }

      ImageView imageOwnrRewBlobValue = (ImageView) includeReliabilityRow.findViewById(R.id.image_ownr_rew_blob_value);
      if (imageOwnrRewBlobValue != null) {
        imageOwnrRewBlobValue.setVisibility(blobResId > 0 ? View.VISIBLE : View.GONE);
        if (blobResId > 0) {
          imageOwnrRewBlobValue.setImageResource(blobResId);
        }
      }
      CarsFontTextView textOwnrRewTextValue = (CarsFontTextView) includeReliabilityRow.findViewById(R.id.text_ownr_rew_text_value);
      if (textOwnrRewTextValue != null) {
        textOwnrRewTextValue.setVisibility(blobResId > 0 ? View.GONE : View.VISIBLE);
      }
    }
  }

  /**
   * Dereferences mModelYearResponse and its model year without checks; postLoading has already
   * verified both before calling.
   */
  private void setBasicValues() {
    CarsFontTextView textUsedModelTitle = (CarsFontTextView) findViewById(R.id.text_used_model_title);
    if (textUsedModelTitle != null) {
      textUsedModelTitle.setText(mGenerationYear.getFullModelYearDisplayName());
    }

    CarsFontTextView textUsedModelMPGValue = (CarsFontTextView) findViewById(R.id.text_used_model_mpg_value);
    if (textUsedModelMPGValue != null) {
      textUsedModelMPGValue.setMainText(mModelYearResponse.getModelYear().getUsedModelMPG());
    }
  }

  @Override
  public ModelYearResponse getNewModelYearResponse() {
    return mModelYearResponse;
  }

  @Override
  public int getModelId() {
    // Safe only after onCreate has set mGenerationYear, which happens before any layout containing
    // the galleries is shown.
    return mGenerationYear.getModelId();
  }

  @Override
  public boolean showImages() {
    return true;
  }

  @Override
  public boolean showVideos() {
    return false;
  }

  @Override
  public int getCarScrollContentId() {
    return R.id.scroll_content;
  }

  @Override
  public void onScroll(ScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    // Scroll position is not tracked here.
  }

  /**
   * This source supplies no generation year id list and no model year id; callers receive null and
   * 0.
   */
  @Override
  public List<Integer> getCurrentGenerationModelYearsIds() {
    return null;
  }

  @Override
  public int getNewAPIModelYearId() {
    return 0;
  }

  @Override
  public ModelImageGalleryInterface getImageGalleryInterface() {
    return this;
  }

  /**
   * Chooses the data source by caller type. The used video gallery fragment gets the video-only
   * source, and every other caller gets this activity, which offers images only.
   */
  @Override
  public ModelImageGalleryInterface getImageGalleryInterface(Object caller) {
    if (caller instanceof UsedModelVideoGalleryFragment) {
      return mImageGalleryInterfaceForUsedVideos;
    } else {
      return this;
    }
  }

  /**
   * Shares the activity's response and model id but flips the flags to videos only. As a field
   * initializer, it exists before any fragment can ask for it.
   */
  private ModelImageGalleryInterface mImageGalleryInterfaceForUsedVideos = new ModelImageGalleryInterface() {
    @Override
    public ModelYearResponse getNewModelYearResponse() {
      return mModelYearResponse;
    }

    @Override
    public int getModelId() {
      return mGenerationYear.getModelId();
    }

    @Override
    public boolean showImages() {
      return false;
    }

    @Override
    public boolean showVideos() {
      return true;
    }

    @Override
    public List<Integer> getCurrentGenerationModelYearsIds() {
      return null;
    }

    @Override
    public int getNewAPIModelYearId() {
      return 0;
    }
  };

  /**
   * Maps ratings 1 through 5 to their description strings. Any other value, including the 0 used
   * when there is no model year, maps to not_enough_data.
   */
  private int getBlobDescriptionResource(int value) {
    switch (value) {
      case 1:
        return R.string.reliability_1_rating;
      case 2:
        return R.string.reliability_2_rating;
      case 3:
        return R.string.reliability_3_rating;
      case 4:
        return R.string.reliability_4_rating;
      case 5:
        return R.string.reliability_5_rating;
      default:
        return R.string.not_enough_data;
    }
  }

  /**
   * Takes one GenerationYear and reports no progress or result; all loaded data goes into the
   * outer mModelYearResponse.
   */
  private class UsedModelAsyncLoader extends AsyncTask<GenerationYear, Void, Void> {

    private CarHttpRequest<ModelYearResponse> mModelYearRequest;
    private CarHttpRequest<ImagesResponse> mImagesResponseRequest;
    private CarHttpRequest<List<Video>> mVideosRequest;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      preLoading();
    }

    @Override
    protected Void doInBackground(GenerationYear... generationYears) {
      // With no input, mModelYearResponse stays null, so postLoading closes the screen.
      if (generationYears == null || generationYears[0] == null) {
        return null;
      }

      GenerationYear generationYear = generationYears[0];

      mModelYearRequest = HttpHelper.getModelYearByIdResponseRequest((int) generationYear.getId());
      if (mModelYearRequest != null && !isCancelled()) {
        mModelYearResponse = mModelYearRequest.executeRequest();
      }

      // Images are requested only after the model year has loaded, because the request needs its
      // model year id.
      if (mModelYearResponse != null && mModelYearResponse.getModelYear() != null) {
        mImagesResponseRequest = HttpHelper.getImagesByModelYearIdRequest(mModelYearResponse.getModelYear().getModelYearId());
        if (!isCancelled() && mModelYearResponse != null && mImagesResponseRequest != null) {
          mModelYearResponse.setImages(mImagesResponseRequest.executeRequest());
        }
      }

      // Videos are fetched only when the generation lists year ids. Each year in the generation is
      // then fetched again to collect its car ids, and the videos are matched against them. For
      // example, years with cars {1, 2} and {3} give allCarIds [1, 2, 3].
      if (generationYear.getModelGeneration() != null
          && Utils.isListNotEmpty(generationYear.getModelGeneration().getYearIdsForGeneration())) {
        mVideosRequest = HttpHelper.getBrightcoveVideoByModelIdRequest(generationYear.getModelId());
        if (mModelYearResponse != null && mVideosRequest != null && !isCancelled()) {
          List<Video> allVideos = mVideosRequest.executeRequest();

          List<Integer> allCarIds = new ArrayList<Integer>();
          for (int usedYearId : generationYear.getModelGeneration().getYearIdsForGeneration()) {
            // Checked before each per-year request, since this loop issues one network call per
            // year and can run long.
            if (isCancelled()) {
              return null;
            }
            // Reuses the mModelYearRequest field so that onCancelled cancels whichever per-year
            // request is in flight.
            mModelYearRequest = HttpHelper.getModelYearByIdResponseRequest(usedYearId);
            ModelYearResponse usedYearResponse = mModelYearRequest.executeRequest();
            if (usedYearResponse != null
                && usedYearResponse.getModelYear() != null
                && usedYearResponse.getModelYear().getCars() != null) {
              for (Car car : usedYearResponse.getModelYear().getCars()) {
                allCarIds.add(car.getCarId());
              }
            }
          }
          // Stores the videos that Utils.pickVideosByCarsIds selects from the full list using the
          // collected car ids.
          mModelYearResponse.setVideosList(Utils.pickVideosByCarsIds(allVideos, allCarIds));
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      postLoading();
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      // Passes all three request fields, some of which may never have been assigned if
      // cancellation came early.
      Utils.cancelRequests(mModelYearRequest, mVideosRequest, mImagesResponseRequest);
    }

  }
}
