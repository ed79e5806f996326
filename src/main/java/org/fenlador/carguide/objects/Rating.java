package org.fenlador.carguide.objects;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang.math.NumberUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;

/**
 * One rating row: either a text value or a blob icon with a 0..5 score.
 */
public class Rating implements Serializable
{
    /**
     * Positions pair with BLOB_TEXT_VALUES, so both arrays must keep the same length and order.
     */
    static final Integer[] BLOB_VALUES = {0,1,2,3,4,5}; // VALUES "NA" INCLUDED
    static final String[] BLOB_TEXT_VALUES = {"N/A", "Poor", "Fair", "Good", "Very Good", "Excellent"}; // VALUES "NA" INCLUDED
    private String mName;
    private String mValue;
    private boolean mIsBlobRating;
    private boolean mIsBlobWithValueRating;
    private String mBlobValue;

    /**
     * Return name of current rating
     * @return name of rating
     */
    public String getDisplayName() {
        return mName;
    }

    /**
     * Sets the name of the rating
     * @param name
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Returns Value for current rating Can be empty line, "--" or exact digit or word
     * @return value
     */
    public String getDisplayValue() {
        return mValue;
    }

    /**
     * Sets value for current rating. Can be empty line, "--" or exact digit or word
     * @param value
     */
    public void setValue(String value) {
        this.mValue = value;
    }

    /**
     * Sets value for blob
     * @param value value to be set
     */
    public void setBlobValue(String value){
        this.mBlobValue = value;
    }

    /**
     * @return Value for blob rating
     */
    public String getBlobValue() {
        return mBlobValue;
    }

    /**
     * Tells if rating is blob, or text
     * @return TRUE - if rating is blob, FALSE if text
     */
    public boolean isBlobRating(){
        return mIsBlobRating;
    }

    /**
     * Sets rating type. Blob or text
     * @param blobRating
     */
    public void setIsBlobRating(boolean blobRating) {
        this.mIsBlobRating = blobRating;
    }

    /**
     * Indicates that blob rating has to display value. Makes sense only for Blob ratings.
     * @return true if rating is blob and will be blob with value under it. Accelerate, Brake, Handling
     */
    public boolean isBlobWithValueRating(){
        return mIsBlobWithValueRating;
    }

    /**
     * Means that blob rating will be displayed with digital rating info, for example 9.
     * Otherwise text indication will be displayed. For example Poor
     * @param blobWithValueRating
     */
    public void setBlobWithValueRating(boolean blobWithValueRating){
        this.mIsBlobWithValueRating = blobWithValueRating;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // BLOB ONLY
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Checks and returns name of drawable corresponding to blob value
     * @return name of drawable resource
     */
    public String getBlobIconName(){
        // Returns null for text ratings. An unsupported or unparsable blob value is reset to "0"
        // as a side effect, so later reads see 0.
        String iconName = null;
        if(isBlobRating()){
            int blobValue = integerBlobValue();
            if(Arrays.asList(BLOB_VALUES).contains(blobValue)){
                iconName = "ic_blob_" + blobValue; // Create drawable name
            }
            else{ // if Blob value is not supported we will show ic_blob_0
                iconName = "ic_blob_" + "0"; // "0" as default value
                mBlobValue = "0";
            }
        }
        return iconName;
    }

    /**
     * Returns blob Rating Description. Caution: Blob value should be checked first
     * If blob rating is supported returns description, otherwise null.
     * @return null if blob is not valid
     */
    public String getRatingDescription(){
        // Calling getBlobIconName first also normalizes a bad blob value, so the lookup below
        // finds a description.
        if(getBlobIconName() == null) //If Blob will not present (due incorrect Blob value) we will not show description
            return null;
        return getRatingDescription(integerBlobValue());
    }

    /**
     * Will return text of Blob rating description
     * @param rate integer value of Blob rating Value
     * @return list description. null if not found
     */
    public static String getRatingDescription(int rate){
        String description = null;
        if(Arrays.asList(BLOB_VALUES).contains(rate))
            description = BLOB_TEXT_VALUES[Arrays.asList(BLOB_VALUES).indexOf(rate)]; // index will be same
        return description;
    }

    /**
     * Returns integer value of Blob value. If value is not provided or corrupted returns -1
     * @return value of blob rating or -1
     */
    protected int integerBlobValue(){
        // Only plain digits parse, so "-1", "3.5" or null give -1; a very long digit string would
        // make parseInt throw.
        return (NumberUtils.isDigits(mBlobValue)) ? Integer.parseInt(mBlobValue) : -1;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // RATING ROW TAGS and VIEW ID
    // ----------------------------------------------------------------------------------------------------------------

    public int getRowLayoutId() {
        return R.layout.rating_row;
    }
    public int getRatingBlobId(){
        return R.id.rating_blob;
    }
    public int getRatingDescriptionTextId(){
        return R.id.rating_description;
    }
    public int getRatingTextValueId(){
        return R.id.rating_text_value;
    }
    public int getNameViewId(){
        return R.id.text_rating_name;
    }
    public int getDividerLineId(){
        return R.id.rating_divider;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // View Builder for rating. Blob or digit or blob with value
    // ----------------------------------------------------------------------------------------------------------------

    public View prepareView(View view){
        // Fills the value part first, then the name; the name view must exist and be a TextView.
        if(isBlobRating()){
            prepareBlobRatingView(view);
        }else {
            prepareTextRatingView(view);
        }
        // View will throw exception if it is not a textView and null if not found
        TextView textName = (TextView) view.findViewById(getNameViewId());
        textName.setText(getDisplayName());
        return view;
    }

    /*
     * Builds rating view as double text number row. Example 9.4
     */
    private View prepareTextRatingView(View view){
        // The blob and description views are looked up without a null check, so the row layout
        // must contain them.
        if(getRatingBlobId()!=0)
            view.findViewById(getRatingBlobId()).setVisibility(View.GONE);
        if(getRatingDescriptionTextId()!=0)
            view.findViewById(getRatingDescriptionTextId()).setVisibility(View.GONE);

        TextView textValue = (TextView) view.findViewById(getRatingTextValueId());
        textValue.setVisibility(View.VISIBLE);
        // Null or empty values show as "--".
        if(getDisplayValue() != null && !getDisplayValue().isEmpty())
            textValue.setText(getDisplayValue());
        else
            textValue.setText("--");

        return view;
    }

    /*
     * Builds rating view as blob view row. Example: Good
     */
    private View prepareBlobRatingView(View view){
        // Starts from a reset state so a recycled row keeps nothing from an earlier rating.
        TextView textDescription = (TextView) view.findViewById(getRatingDescriptionTextId());
        TextView textValue = (TextView) view.findViewById(getRatingTextValueId());
        ImageView imageBlob = (ImageView) view.findViewById(getRatingBlobId());

        if(textDescription!=null)
            textDescription.setVisibility(View.GONE);
        if(imageBlob!=null)
            imageBlob.setVisibility(View.INVISIBLE);
        if(textValue!=null){
            textValue.setText("--");
            textValue.setVisibility(View.VISIBLE);
        }
        if(getBlobIconName() != null){ // check if Blob resource exists
            // Icon name is resolved at run time, so drawables ic_blob_0 to ic_blob_5 must exist
            // under these exact names.
            int blobIconResourceId = CarBuyerApplication.getContext().getResources().getIdentifier(getBlobIconName(), "drawable", CarBuyerApplication.getContext().getPackageName());
            if(blobIconResourceId>0){
                imageBlob.setImageResource(blobIconResourceId);
                imageBlob.setVisibility(View.VISIBLE);
                imageBlob.setTag(integerBlobValue());
                if(isBlobWithValueRating()){
                    if(textValue!=null)
                        textValue.setText(getDisplayValue());
                    // textDescription and imageBlob are used here without null checks; the layout
                    // has to supply them.
                    textDescription.setVisibility(View.GONE);
                } else {
                    if(textValue!=null)
                        textValue.setVisibility(View.GONE);
                    textDescription.setText(getRatingDescription().toUpperCase(Locale.US));
                    textDescription.setVisibility(View.VISIBLE);
                }
            }
            else {
                // No drawable found: value-style ratings keep their space and show the number,
                // others collapse the icon.
                textDescription.setVisibility(View.GONE);
                if(isBlobWithValueRating()){
                    imageBlob.setVisibility(View.INVISIBLE);
                    if(textValue!=null)
                        textValue.setText(getDisplayValue());
                } else {
                    imageBlob.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }


}
