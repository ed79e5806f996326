/*
 * Holds ownership cost data as named components, each with four cumulative period values kept as
 * strings. getCostComponent finds a component by comparing its name, ignoring case, with the
 * localized display name of a CostComponentType. getValue and isValueNA map a ValueType onto one
 * of the four string fields before parsing or testing it.
 */
package org.fenlador.carguide.objects;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;

public class OwnerCost extends BaseItem 
{
	private List<CostComponent> costComponents;
	
	/**
	 * Returns the first component whose name matches, or null when the list is null, empty or has
	 * no match. Because the key is a localized string, matching depends on the device language.
	 */
	public CostComponent getCostComponent(CostComponentType type){
		if( costComponents==null || costComponents.isEmpty() ) return null;
		for( CostComponent costComp : costComponents ){
			if( costComp.name.equalsIgnoreCase(type.getDisplayName()) ){
				return costComp;
			}
		}
		return null;
	}
	
	public class CostComponent implements Serializable 
	{
		public String dataPresentationFormat;
		public String name;
		public Values values;	
		
		/**
		 * Any unusable value yields -1, whether there is no values object, an unknown type or a
		 * non-numeric string.
		 */
		public double getValue(ValueType valueType){
			if( values==null ) return -1;
			switch( valueType ){
				case YEAR_ONE:			      return values.getValueAsDouble(values.Year1);
				case YEAR_ONE_TO_THREE:		  return values.getValueAsDouble(values.Year1To3);
				case YEAR_ONE_TO_FIVE: 		  return values.getValueAsDouble(values.Year1To5);
				case YEAR_ONE_TO_EIGHT: 	  return values.getValueAsDouble(values.Year1To8);
				default: 				      return -1;
			}
		}
		
		public boolean isValueNA(ValueType valueType){
			// Missing values count as not available.
			if( values==null )
				return true;
			switch( valueType ){
				case YEAR_ONE:			      return values.isValueNA(values.Year1);
				case YEAR_ONE_TO_THREE:		  return values.isValueNA(values.Year1To3);
				case YEAR_ONE_TO_FIVE: 		  return values.isValueNA(values.Year1To5);
				case YEAR_ONE_TO_EIGHT: 	  return values.isValueNA(values.Year1To8);
				default: 				      return true;
			}		
		}
	}
	
	public enum CostComponentType {
		OWNER_COST,
		MAINTENANCE_REPAIR,
		INSURANCE,
		FUEL,
		DEPRECATION;

		public String getDisplayName(){
			Context context = CarBuyerApplication.getContext();
			switch( this ){
				case OWNER_COST: 		    return context.getString(R.string.cost_owner_cost_rating);
				case MAINTENANCE_REPAIR: 	return context.getString(R.string.cost_maintenance_repair);
				case INSURANCE: 			return context.getString(R.string.cost_insurance);
				case FUEL: 					return context.getString(R.string.cost_fuel);
				case DEPRECATION: 			return context.getString(R.string.cost_deprecation);
				default: 					return null;
			}
		}
	}
	
	public enum ValueType {
		YEAR_ONE,
		YEAR_ONE_TO_THREE,
		YEAR_ONE_TO_FIVE,
		YEAR_ONE_TO_EIGHT;
		
		public String getDisplayName(){
			Context context = CarBuyerApplication.getContext();
			switch( this ){
				case YEAR_ONE: 			      return context.getString(R.string.cost_value_name_year_one);
				case YEAR_ONE_TO_THREE:  	  return context.getString(R.string.cost_value_name_year_one_to_three);
				case YEAR_ONE_TO_FIVE: 		  return context.getString(R.string.cost_value_name_year_one_to_five);
				case YEAR_ONE_TO_EIGHT: 	  return context.getString(R.string.cost_value_name_year_one_to_eight);
				default: 				      return null;
			}
		}
	}
	
	public class Values implements Serializable 
	{
		public String Year1;
		public String Year1To3;
		public String Year1To5;
		public String Year1To8;	
		
		/**
		 * For example, "1234.5" gives 1234.5, while null, "n/a" or "--" give -1.
		 */
		public double getValueAsDouble(String strVal){
			double value;
			if( NumberUtils.isNumber(strVal) )
				value = Double.valueOf(strVal);
			else
				value = -1;	// cannot calculate  N/A
			return value;
		}
		
		public boolean isValueNA(String strVal){
			// The test ignores case, so "N/A", "NA" and "na" all count. A string such as "--" is
			// not NA here, even though getValueAsDouble returns -1 for it.
			return strVal==null || strVal.isEmpty() || strVal.equalsIgnoreCase("n/a") || strVal.equalsIgnoreCase("na");
		}
	}

}
