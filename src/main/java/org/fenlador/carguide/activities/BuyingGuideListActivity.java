package org.fenlador.carguide.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.fenlador.carguide.R;
import org.fenlador.carguide.adapters.BuyingGuideListAdapter;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.objects.BuyingGuide;
import org.fenlador.carguide.utils.CarActivitiesUtils;

/**
 * The buying guides, one row each; a row opens its guide.
 */
public class BuyingGuideListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mMenuEnabled = true;
        mHomeAsUpEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buying_guide_list);
        setActionBarTitle(R.string.nav_buying_guide);

        ListView listView = (ListView) findViewById(R.id.list_buying_guides);
        listView.setAdapter(new BuyingGuideListAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracked on every start, so coming back from a guide counts again.
        FlurryHelper.trackBuyingGuideList();
        SiteCatalystHelper.trackBuingGuideList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row holds a BuyingGuide, as the adapter supplies them.
        CarActivitiesUtils.goBuyingGuideDetailsActivity(this, (BuyingGuide) parent.getItemAtPosition(position));
    }
}
