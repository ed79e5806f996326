package org.fenlador.carguide.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.fenlador.carguide.R;

/**
 * Views of a model list row with a name and an image that loads with a progress spinner
 * (list_item_used_model, and list_item_model through {@link NewModelItemImageHolder}).
 */
public class ModelItemImageViewHolder {
    public TextView name;
    /**
     * Not taken from the layout; it stays 0 until whoever binds the row sets it.
     */
    public long id;
    public ImageView icon;
    public ProgressBar progress;

    /**
     * A view missing from the layout leaves its field null instead of failing here.
     */
    public ModelItemImageViewHolder(View root) {
        name = (TextView) root.findViewById(R.id.text_model_name);
        icon = (ImageView) root.findViewById(R.id.image_model_icon);
        progress = (ProgressBar) root.findViewById(R.id.progress_model_icon);
    }
}
