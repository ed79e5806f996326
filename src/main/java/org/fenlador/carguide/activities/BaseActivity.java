package org.fenlador.carguide.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.adapters.NavigationMenuAdapter;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.interfaces.ModelImageGalleryInterface;
import org.fenlador.carguide.objects.NavigationMenu;
import org.fenlador.carguide.utils.CarActivitiesUtils;

/**
 * Base of every screen: the action bar with its own up/menu button and title, the navigation
 * drawer around the content that subclasses set after super.onCreate, a progress indicator shown
 * while someone waits, and the shared error dialog.
 */
public abstract class BaseActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {

    /**
     * An activity class to open once this screen is up.
     */
    public static final String KEY_FLAG_GOTO_ACTIVITY = CarConstants.PACKAGE_NAME + ".goto_activity";

    /**
     * Set by subclasses before super.onCreate, or after it followed by setupAbar().
     */
    protected boolean mMenuEnabled;
    protected boolean mHomeAsUpEnabled;
    protected Drawable mActionBarDrawable;

    private ImageView mAbarUp;
    private TextView mAbarTitle;
    private DrawerLayout mDrawerLayout;
    private ViewGroup mContentFrame;
    private View mProgressView;
    protected NavigationMenuAdapter mNavigationMenuAdapter;
    private AlertDialog mErrorDialog;
    /**
     * Number of loads still pending. It never goes below zero.
     */
    private int mWaitingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so setActionBarDrawableAlpha changes the same drawable that the bar
        // shows.
        mActionBarDrawable = new ColorDrawable(getResources().getColor(R.color.cars_action_bar_background));
        // Reads mMenuEnabled and mHomeAsUpEnabled, so subclasses that set them after
        // super.onCreate must call setupAbar again.
        setupAbar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Class<?> gotoActivity = (Class<?>) getIntent().getSerializableExtra(KEY_FLAG_GOTO_ACTIVITY);
        if (gotoActivity != null) {
            // Removed before starting, so a later onPostCreate with the same intent does not open
            // the target a second time.
            getIntent().removeExtra(KEY_FLAG_GOTO_ACTIVITY);
            startActivity(new Intent(this, gotoActivity));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SiteCatalystHelper.startSiteCatalystLifecycle();
        // Cancels the hour-long timer started in onPause. If it has already fired, the screen goes
        // back to the splash screen.
        CarConstants.stopDeInitProcedure();
        if (CarConstants.isInstanceIsOutdated()) {
            CarActivitiesUtils.startSplashScreen(this);
        }
        if (mNavigationMenuAdapter != null) {
            // Drawer items can depend on state that changed while the screen was paused, such as
            // the subscription.
            mNavigationMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SiteCatalystHelper.pauseSiteCatalystLifecycle();
        // Started on every pause and stopped on every resume, so only an app left in the
        // background for the full hour marks the configuration outdated.
        CarConstants.startDeInitProcedure();
    }

    /**
     * Puts the layout into the screen's frame, inside the navigation drawer; a second call
     * replaces the content.
     */
    @Override
    public void setContentView(int layoutResID) {
        // The base layout is set only once. Later calls empty the frame and refill it, keeping the
        // drawer and the progress view.
        if (mContentFrame == null) {
            super.setContentView(R.layout.activity_base);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.base_drawer_layout);
            mContentFrame = (ViewGroup) findViewById(R.id.base_content);
            mProgressView = findViewById(R.id.base_progress);
            // Loads that started before the first setContentView show their progress now.
            mProgressView.setVisibility(mWaitingCount > 0 ? View.VISIBLE : View.GONE);
            setupNavigationMenu();
        } else {
            mContentFrame.removeAllViews();
        }
        getLayoutInflater().inflate(layoutResID, mContentFrame, true);
        updateDrawerLock();
    }

    private void setupNavigationMenu() {
        ListView menuList = (ListView) findViewById(R.id.base_nav_list);
        mNavigationMenuAdapter = new NavigationMenuAdapter();
        menuList.setAdapter(mNavigationMenuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closed before navigating, so the menu is not left open behind the next screen.
                closeNavMenuIfOpened();
                onNavigationMenuItem((NavigationMenu) parent.getItemAtPosition(position));
            }
        });
    }

    private void onNavigationMenuItem(NavigationMenu item) {
        switch (item) {
            case ITEM_RESEARCH_CAR:
                CarActivitiesUtils.goBrandsTypesActivity(this);
                break;
            case ITEM_BUYING_GUIDE:
                CarActivitiesUtils.goBuyingGuideActivity(this);
                break;
            case ITEM_PRICE_YOUR_CAR:
                CarActivitiesUtils.goChromeMakeModel(this, null, MILandingActivity.StartedFrom.NAVIGATION);
                break;
            case ITEM_CALCULATORS:
                CarActivitiesUtils.goCalculatorsActivity(this);
                break;
            case ITEM_SAVED_CALCULATIONS:
                CarActivitiesUtils.goSavedCalculationsActivity(this);
                break;
            case ITEM_BUILD_AND_BUY:
                CarActivitiesUtils.goBuildAndButInterPage(this);
                break;
            case ITEM_HOW_WE_TEST:
                CarActivitiesUtils.goHowWeTestActivity(this);
                break;
            case ITEM_PRIVACY_POLICY:
            // Both items go to the same screen, which receives the item to tell them apart.
            case ITEM_EULA:
                CarActivitiesUtils.goPoliciesActivity(this, item);
                break;
            case ITEM_MANAGE_SUBSCRIPTIONS:
                CarActivitiesUtils.goAndroidPlayStore(this);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the menu and up flags to the action bar and the drawer.
     */
    protected void setupAbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setBackgroundDrawable(mActionBarDrawable);
        // The custom view is inflated on the first call only. Later calls just reapply the flags.
        if (mAbarUp == null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            View customView = getLayoutInflater().inflate(R.layout.abar_custom_view, null);
            actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mAbarTitle = (TextView) customView.findViewById(R.id.abar_title);
            mAbarUp = (ImageView) customView.findViewById(R.id.abar_up);
            mAbarUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu takes precedence over up when both flags are set. With neither
                    // flag, the button is hidden and does nothing.
                    if (mMenuEnabled && mDrawerLayout != null) {
                        if (!closeNavMenuIfOpened()) {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                    } else if (mHomeAsUpEnabled) {
                        onBackPressed();
                    }
                }
            });
        }
        mAbarUp.setImageResource(mMenuEnabled ? R.drawable.abar_ic_menu : R.drawable.abar_ic_up);
        // INVISIBLE rather than GONE keeps the button's space in the bar.
        mAbarUp.setVisibility(mMenuEnabled || mHomeAsUpEnabled ? View.VISIBLE : View.INVISIBLE);
        updateDrawerLock();
    }

    private void updateDrawerLock() {
        if (mDrawerLayout != null) {
            // Without the menu, the drawer also cannot be swiped open.
            mDrawerLayout.setDrawerLockMode(mMenuEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED
                    : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void setActionBarTitle(int titleResId) {
        // 0 clears the title.
        setActionBarTitle(titleResId == 0 ? "" : getString(titleResId));
    }

    public void setActionBarTitle(String title) {
        if (mAbarTitle != null) {
            mAbarTitle.setText(title);
        }
    }

    public void setActionBarDrawableAlpha(int alpha) {
        // Fades the action bar background, since it is this same drawable. The value runs from 0
        // to 255.
        mActionBarDrawable.setAlpha(alpha);
    }

    public void setActionBarUpIconTint(int color) {
        if (mAbarUp != null && mAbarUp.getDrawable() != null) {
            // mutate keeps the tint off other users of the same icon. The next setupAbar sets the
            // image resource again and drops the tint.
            Drawable icon = DrawableCompat.wrap(mAbarUp.getDrawable().mutate());
            DrawableCompat.setTint(icon, color);
            mAbarUp.setImageDrawable(icon);
        }
    }

    /**
     * @return true when the menu was open and is now closed
     */
    public boolean closeNavMenuIfOpened() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (closeNavMenuIfOpened()) return;
        super.onBackPressed();
    }

    /**
     * One more load is pending; the progress shows until each has called imHereAndWeCanProceed.
     */
    public void waitForMePlease() {
        mWaitingCount++;
        updateProgress();
    }

    public void imHereAndWeCanProceed() {
        // Extra calls are ignored, so the count cannot go negative.
        if (mWaitingCount > 0) {
            mWaitingCount--;
        }
        updateProgress();
    }

    public boolean isWaitingForSomeone() {
        return mWaitingCount > 0;
    }

    private void updateProgress() {
        // Null before setContentView. The count is applied when the view is created.
        if (mProgressView != null) {
            mProgressView.setVisibility(mWaitingCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public AlertDialog getErrorDialog() {
        // One dialog is reused for every error. Each caller overwrites its message before showing
        // it.
        if (mErrorDialog == null) {
            mErrorDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.title_error)
                    .setPositiveButton(R.string.message_ok, null)
                    .create();
            // Cancelling the dialog reaches onCancel, which subclasses may override.
            mErrorDialog.setOnCancelListener(this);
        }
        return mErrorDialog;
    }

    public void showOopsNetworkAlert() {
        AlertDialog dialog = getErrorDialog();
        dialog.setMessage(getString(R.string.message_no_network));
        dialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * The detail screens that show a model's gallery return their gallery data.
     */
    public ModelImageGalleryInterface getImageGalleryInterface() {
        return null;
    }

    public ModelImageGalleryInterface getImageGalleryInterface(Object caller) {
        // Ignores the caller here; a subclass may pick the gallery by it.
        return getImageGalleryInterface();
    }
}
