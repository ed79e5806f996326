/*
 * Describes one trim, or style, keyed by styleId and carrying its MSRP, invoice price and
 * build-and-buy flags. Make, model and year context is set through setters and joined into
 * getMiDisplayName. The price strings round the stored doubles and format them as US dollars.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.objects.BaseItem;

public class NewChromeTrim extends BaseItem {

	private long styleId;
	private String styleNameWoTrim;
	private String trim;
	private double invoice;
	private double msrp;

	private TrueCarBuildAndBuy trueCarBuildNBuy;

	private int makeId;
	private String makeName;
	private int modelId;
	private String modelName;
	private int modelYearId;
	private int modelYear;

	@Override
	public long getId() {
		return styleId;
	}

	@Override
	public String getName() {
		// Either part may be missing, and trim removes the space left behind. For example, "LX"
		// and "4dr Sedan" give "LX 4dr Sedan", and "LX" alone gives "LX".
		return String.format(Locale.US, "%s %s",
				StringUtils.isNotEmpty(trim) ? trim : "",
				(StringUtils.isNotEmpty(styleNameWoTrim) ? styleNameWoTrim : "")
		).trim();
	}

	public int getInvoice() {
		// Math.round rounds half up to a long before the cast to int, so 24999.5 becomes 25000.
		return (int)Math.round(invoice);
	}

	public int getMsrp() {
		return (int)Math.round(msrp);
	}

	public int getMakeId() {
		return makeId;
	}

	public int getModelYear() {
		return modelYear;
	}

	public void setModelYear(int year) {
		this.modelYear = year;
	}

	public void setMakeId(int makeId) {
		this.makeId = makeId;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public int getModelYearId() {
		return modelYearId;
	}

	public void setModelYearId(int modelYearId) {
		this.modelYearId = modelYearId;
	}

	public String getMakeName() {
		return makeName;
	}

	public void setMakeName(String makeName) {
		this.makeName = makeName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getMiDisplayName() {
		// trim removes only outer spaces. A missing model name leaves two spaces between the make
		// and the trim, as in "Make  LX".
		return String.format(Locale.US, "%s %s %s",
				getMakeName() == null ? "" : getMakeName(),
				getModelName() == null? "" : getModelName(),
				getName() == null ? "" : getName())
				.trim();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NewChromeTrim && getId() == ((NewChromeTrim)o).getId();
	}

	public String getBasePriceString() {
		// The US dollar symbol comes first, then a space and the amount grouped in the US style,
		// so an MSRP of 25000 shows as 25,000 after the symbol.
		return Currency.getInstance(Locale.US).getSymbol() + " " +
				NumberFormat.getInstance(Locale.US).format(getMsrp());
	}

	public String getInvoicePriceString() {
		return Currency.getInstance(Locale.US).getSymbol() + " " +
				NumberFormat.getInstance(Locale.US).format(getInvoice());
	}

	public boolean hasBuildAndBuy() {
		return trueCarBuildNBuy != null && trueCarBuildNBuy.hasBNB();
	}

	/**
	 * Both flags must be "Y", in any letter case, for hasBNB to report true, and a null flag
	 * counts as no.
	 */
	private class TrueCarBuildAndBuy implements Serializable {

		private String hasInvoicePrice;
		private String hasBuildNBuy;

		private boolean hasBNB() {
			return hasBuildNBuy != null && hasInvoicePrice != null &&
					hasBuildNBuy.equalsIgnoreCase("Y") && hasInvoicePrice.equalsIgnoreCase("Y");
		}

	}

}
