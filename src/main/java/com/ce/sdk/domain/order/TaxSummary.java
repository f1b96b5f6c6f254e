/*
 * Holds a total tax amount and the list of individual Tax entries, and carries both across a
 * Parcel: the int first, then the typed list.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Details of applied taxes
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaxSummary implements Parcelable
{
    /**
     * Stored and parcelled as given; nothing here checks it against the taxes list.
     */
    private int            totalTaxes;
    private List<Tax>      taxes;
    
    public static final Creator<TaxSummary> CREATOR = new Creator<TaxSummary>()
    {
        @Override
        public TaxSummary createFromParcel(Parcel in)
        {
            return new TaxSummary(in);
        }
        
        @Override
        public TaxSummary[] newArray(int size)
        {
            return new TaxSummary[size];
        }
    };
    
    public TaxSummary()
    {
        
    }
    
    /**
     * Reads totalTaxes before the list, matching writeToParcel. The list is rebuilt through
     * Tax.CREATOR and is null if null was written.
     */
    protected TaxSummary(Parcel in)
    {
        this.totalTaxes = in.readInt();
        this.taxes = in.createTypedArrayList(Tax.CREATOR);
    }
    
    public int getTotalTaxes()
    {
        return totalTaxes;
    }
    
    public void setTotalTaxes(int totalTaxes)
    {
        this.totalTaxes = totalTaxes;
    }
    
    public List<Tax> getTaxes()
    {
        return taxes;
    }
    
    public void setTaxes(List<Tax> taxes)
    {
        this.taxes = taxes;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int arg1)
    {
        // The int must precede the list, because the constructor reads in that order.
        parcel.writeInt(this.totalTaxes);
        parcel.writeTypedList(this.taxes);
    }
}
