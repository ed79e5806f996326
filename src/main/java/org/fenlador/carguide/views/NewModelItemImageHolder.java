package org.fenlador.carguide.views;

import android.view.View;
import android.widget.TextView;

import org.fenlador.carguide.R;

/**
 * Views of a new model row (list_item_model): the image row plus price, MPG and the overall
 * score block.
 */
public class NewModelItemImageHolder extends ModelItemImageViewHolder {
    public TextView baseMsrp;
    public TextView overallMpg;
    public TextView overallDescription;
    public View overallScoreContainer;
    public View overallFailedDashes;
    public TextView overallInTestText;
    public CROverallProgressBar overallProgressBar;

    public NewModelItemImageHolder(View root) {
        // Called first so that name, icon and progress are filled from ids that list_item_model
        // shares.
        super(root);

        baseMsrp = (TextView) root.findViewById(R.id.text_model_base_msrp);
        overallMpg = (TextView) root.findViewById(R.id.text_model_overall_mpg);
        overallDescription = (TextView) root.findViewById(R.id.text_model_overall_description);
        overallScoreContainer = root.findViewById(R.id.linear_model_overall_score);
        overallFailedDashes = root.findViewById(R.id.text_model_overall_failed_dashes);
        overallInTestText = (TextView) root.findViewById(R.id.text_model_overall_in_test);
        // Throws ClassCastException if the view with this id in the layout is not a
        // CROverallProgressBar.
        overallProgressBar = (CROverallProgressBar) root.findViewById(R.id.progress_model_overall_score);
    }

    /**
     * Puts the recommended mark at the right of the text view, or takes it away.
     */
    public void toggleRecommended(boolean recommended, TextView textView) {
        // Only the right slot is set, but the left, top and bottom drawables are cleared as well;
        // 0 leaves the right slot empty.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, recommended ? R.drawable.icn_recommended : 0, 0);
    }
}
