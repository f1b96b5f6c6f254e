/*
 * Holds the money figures of an order as whole-number amounts, plus separate double display
 * copies. It also holds nested tax and charge summaries and a free-form string map, so the values
 * can be bound from JSON and passed between Android components as a Parcel. The Parcel constructor
 * and writeToParcel must handle the fields in the same sequence: nine int or nested values, then
 * six doubles, then a count followed by key/value string pairs. No figure is computed here; each
 * value is whatever a caller or deserializer set.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Jackson skips unknown JSON properties instead of failing, so extra fields in a payload do not
 * break binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderTotal implements Parcelable
{
	/**
	 * Integer subtotal before any discount; its display counterpart is displayPreDiscountSubtotal,
	 * which is set separately.
	 */
	private int preDiscountSubtotal;
	
	// The various taxes applied
	private TaxSummary taxSummary;
	
	// The particulars of charges (eg delivery) if it is applied
	private ChargeSummary chargeSummary;
	
	/**
	 * Integer subtotal after discounts, paired with displaySubtotal.
	 */
	private int subtotal;
	
	// The gratuity/tip
	private int gratuity;
	
	// Grand total
	private int total;
	
	// The sum total of the line items each multiplied by the quantity.This does
	// not include tax/charges/discounts.
	private int optionsTotal;
	
	// The sum of item discounts and order discount
	private int totalDiscountApplied;
	// The applied Discount
	private int appliedDiscount;
	
	// pre discount subtotal after converting to display
	private double displayPreDiscountSubtotal;
	
	// Total after discounts after converting to display
	private double displaySubtotal;
	
	//totalDiscountApplied after converting to display
	private double displayTotalDiscountApplied;
	
	/**
	 * Display values of appliedDiscount and gratuity; nothing here derives them from the int
	 * fields, so they must be set on their own.
	 */
	private double displayAppliedDiscount;
	private double displayGratuity;
	
	/**
	 * Display value of total; setTotal never updates it.
	 */
	private double displayTotal;
	// Space for additional attributes which UI/SDK might need to show
	private Map<String, String> additionalAttributes = new HashMap<String, String>(0);
	
    /**
     * Factory Android uses to rebuild OrderTotal instances from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Creator<OrderTotal> CREATOR = new Creator<OrderTotal>()
    {
        @Override
        public OrderTotal createFromParcel(Parcel in)
        {
            return new OrderTotal(in);
        }
        
        @Override
        public OrderTotal[] newArray(int size)
        {
            return new OrderTotal[size];
        }
    };
    
    public OrderTotal()
    {
        super();
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either side alone
     * shifts every later value. The nested summaries are read with their own class loaders and
     * come back null when null was written.
     */
    protected OrderTotal(Parcel in)
    {
    	this.preDiscountSubtotal = in.readInt();
    	this.taxSummary = in.readParcelable(TaxSummary.class.getClassLoader());
    	this.chargeSummary = in.readParcelable(ChargeSummary.class.getClassLoader());
    	this.subtotal = in.readInt();
    	this.gratuity = in.readInt();
    	this.total = in.readInt();
    	this.optionsTotal = in.readInt();
    	this.totalDiscountApplied = in.readInt();
    	this.appliedDiscount = in.readInt();
    	// The doubles start with displayAppliedDiscount, not displayPreDiscountSubtotal, following
    	// the write order rather than the field declaration order.
    	this.displayAppliedDiscount = in.readDouble();
    	this.displayPreDiscountSubtotal = in.readDouble();

    	this.displayGratuity = in.readDouble();
    	this.displayTotal = in.readDouble();

    	this.displaySubtotal = in.readDouble();
    	this.displayTotalDiscountApplied = in.readDouble();

        // The map is always rebuilt as a fresh HashMap, so a null map, written as count 0, comes
        // back empty rather than null. Example: a two-entry map is written as 2 followed by two
        // key/value pairs, and read back by two put calls.
        int size = in.readInt();
        this.additionalAttributes = new HashMap<>();
        for(int i = 0; i < size; i++) {
        	// Java evaluates arguments left to right, so the key is read before its value,
        	// mirroring the key-then-value writes.
        	additionalAttributes.put(in.readString(), in.readString());
        }
    }
    
    public int getTotalDiscountApplied() {
		return totalDiscountApplied;
	}

	public void setTotalDiscountApplied(int totalDiscountApplied) {
		this.totalDiscountApplied = totalDiscountApplied;
	}

	public int getOptionsTotal() {
		return optionsTotal;
	}

	public void setOptionsTotal(int optionsTotal) {
		this.optionsTotal = optionsTotal;
	}

	public int getPreDiscountSubtotal() {
		return preDiscountSubtotal;
	}

	public void setPreDiscountSubtotal(int preDiscountSubtotal) {
		this.preDiscountSubtotal = preDiscountSubtotal;
	}

	public TaxSummary getTaxSummary() {
		return taxSummary;
	}

	public void setTaxSummary(TaxSummary taxSummary) {
		this.taxSummary = taxSummary;
	}

	public ChargeSummary getChargeSummary() {
		return chargeSummary;
	}

	public void setChargeSummary(ChargeSummary chargeSummary) {
		this.chargeSummary = chargeSummary;
	}

	public int getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(int subtotal) {
		this.subtotal = subtotal;
	}

	public int getGratuity() {
		return gratuity;
	}

	public void setGratuity(int gratuity) {
		this.gratuity = gratuity;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Returns the live map, not a copy; changes made by callers show up in later parcels.
	 */
	public Map<String, String> getAdditionalAttributes() {
		return additionalAttributes;
	}

	/**
	 * Accepts null; writeToParcel then writes a zero count, and the reader produces an empty map.
	 */
	public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
		this.additionalAttributes = additionalAttributes;
	}

	public int getAppliedDiscount() {
		return appliedDiscount;
	}

	public void setAppliedDiscount(int appliedDiscount) {
		this.appliedDiscount = appliedDiscount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in the order the Parcel constructor reads them; arg1 is passed to the nested
	 * summaries as their write flags.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeInt(this.preDiscountSubtotal);
		parcel.writeParcelable(this.taxSummary, arg1);
		parcel.writeParcelable(this.chargeSummary, arg1);
		parcel.writeInt(this.subtotal);
		parcel.writeInt(this.gratuity);
		parcel.writeInt(this.total);
		parcel.writeInt(this.optionsTotal);
		parcel.writeInt(this.totalDiscountApplied);
		parcel.writeInt(this.appliedDiscount);
	    // Same order as read in the Parcel constructor
	    parcel.writeDouble(this.displayAppliedDiscount);
	    parcel.writeDouble(this.displayPreDiscountSubtotal);
	    parcel.writeDouble(this.displayGratuity);
	    parcel.writeDouble(this.displayTotal);
	    parcel.writeDouble(this.displaySubtotal);
	    parcel.writeDouble(this.displayTotalDiscountApplied);

        // A null map is still written as a zero count, so the reader always finds a size before
        // any pairs.
        if(this.additionalAttributes != null) {
        	parcel.writeInt(additionalAttributes.size());
        	Set<String> keys = additionalAttributes.keySet();
    		// Each key is written directly before its value, which is the pairing the
    		// constructor's loop expects.
    		for(String key: keys) {
    			parcel.writeString(key);
    			parcel.writeString(additionalAttributes.get(key));
    		}
        } else {
        	parcel.writeInt(0);
        }
	}

	/**
	 * The display getters and setters store doubles independently of the int fields; for example,
	 * setTotal(1500) leaves displayTotal unchanged.
	 */
	public double getDisplayTotal() {
		return displayTotal;
	}

	public void setDisplayTotal(double displayTotal) {
		this.displayTotal = displayTotal;
	}

	public double getDisplaySubtotal() {
		return displaySubtotal;
	}

	public void setDisplaySubtotal(double displaySubtotal) {
		this.displaySubtotal = displaySubtotal;
	}

	public double getDisplayAppliedDiscount() {
		return displayAppliedDiscount;
	}

	public void setDisplayAppliedDiscount(double displayAppliedDiscount) {
		this.displayAppliedDiscount = displayAppliedDiscount;
	}

	public double getDisplayTotalDiscountApplied() {
		return displayTotalDiscountApplied;
	}

	public void setDisplayTotalDiscountApplied(double displayTotalDiscountApplied) {
		this.displayTotalDiscountApplied = displayTotalDiscountApplied;
	}

	public double getDisplayGratuity() {
		return displayGratuity;
	}

	public void setDisplayGratuity(double displayGratuity) {
		this.displayGratuity = displayGratuity;
	}

	public double getDisplayPreDiscountSubtotal() {
		return displayPreDiscountSubtotal;
	}

	public void setDisplayPreDiscountSubtotal(double displayPreDiscountSubtotal) {
		this.displayPreDiscountSubtotal = displayPreDiscountSubtotal;
	}
}
