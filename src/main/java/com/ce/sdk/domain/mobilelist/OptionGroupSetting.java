/*
 * Holds the selection settings of one option group as a plain data object that Jackson fills from
 * JSON and Android can pass as a Parcelable. The settings are the default and mandatory item ids,
 * whether a selection is required, the selection type, the min and max counts, and the order types
 * that apply. writeToParcel and the protected Parcel constructor must handle the nine fields in
 * the same order and with the same types. CREATOR links the two so that Android can rebuild
 * instances and arrays.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * POJO for Option Group Setting
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionGroupSetting implements Parcelable {

    private String optionGroupId;

    private boolean inheritGroupSettings;

    private List<String> defaultSelectedItemIds;

    private List<String> mandatoryItemIds;

    private boolean selectionMandatory;

    private String selectionType;

    private int maxItemSelections;

    private int minItemSelections;

    /**
     * Kept as plain strings rather than OrderType constants, so values are neither checked nor
     * converted when parcelled or deserialized.
     */
    private List<String> applicableOrderTypes;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the
     * properties.
     */
    public OptionGroupSetting() {

        // Users can use the default empty constructor
    }

    public String getOptionGroupId() {

        return optionGroupId;
    }

    public void setOptionGroupId(String optionGroupId) {

        this.optionGroupId = optionGroupId;
    }

    public boolean isInheritGroupSettings() {

        return inheritGroupSettings;
    }

    public void setInheritGroupSettings(boolean inheritGroupSettings) {

        this.inheritGroupSettings = inheritGroupSettings;
    }

    public List<String> getDefaultSelectedItemIds() {

        return defaultSelectedItemIds;
    }

    public void setDefaultSelectedItemIds(List<String> defaultSelectedItemIds) {

        this.defaultSelectedItemIds = defaultSelectedItemIds;
    }

    public List<String> getMandatoryItemIds() {

        return mandatoryItemIds;
    }

    public void setMandatoryItemIds(List<String> mandatoryItemIds) {

        this.mandatoryItemIds = mandatoryItemIds;
    }

    public boolean isSelectionMandatory() {

        return selectionMandatory;
    }

    public void setSelectionMandatory(boolean selectionMandatory) {

        this.selectionMandatory = selectionMandatory;
    }

    public String getSelectionType() {

        return selectionType;
    }

    public void setSelectionType(String selectionType) {

        this.selectionType = selectionType;
    }

    public int getMaxItemSelections() {

        return maxItemSelections;
    }

    public void setMaxItemSelections(int maxItemSelections) {

        this.maxItemSelections = maxItemSelections;
    }

    public int getMinItemSelections() {

        return minItemSelections;
    }

    public void setMinItemSelections(int minItemSelections) {

        this.minItemSelections = minItemSelections;
    }

    public List<String> getApplicableOrderTypes() {

        return applicableOrderTypes;
    }

    public void setApplicableOrderTypes(List<String> applicableOrderTypes) {

        this.applicableOrderTypes = applicableOrderTypes;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {

        // Returns 0 because none of the fields hold file descriptors.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write sequence must match the read sequence in OptionGroupSetting(Parcel); any
        // change on one side must be made on the other.
        dest.writeString(optionGroupId);
        // Each boolean is stored as the byte 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte)(inheritGroupSettings ? 1 : 0));
        // writeStringList marks a null list, and createStringArrayList reads that mark back as
        // null, so null lists survive the round trip as null.
        dest.writeStringList(defaultSelectedItemIds);
        dest.writeStringList(mandatoryItemIds);
        dest.writeByte((byte)(selectionMandatory ? 1 : 0));
        dest.writeString(selectionType);
        dest.writeInt(maxItemSelections);
        dest.writeInt(minItemSelections);
        dest.writeStringList(applicableOrderTypes);
    }

    /**
     * Creating Option Group Setting object from parcelable.
     */
    public static final Parcelable.Creator<OptionGroupSetting> CREATOR = new Parcelable.Creator<OptionGroupSetting>() {

        // Android calls this with a Parcel that writeToParcel filled. It delegates to the
        // protected constructor.
        @Override
        public OptionGroupSetting createFromParcel(Parcel source) {

            return new OptionGroupSetting(source);
        }

        @Override
        public OptionGroupSetting[] newArray(int size) {

            return new OptionGroupSetting[size];
        }
    };

    /**
     * Reads the nine values back in the order writeToParcel wrote them: id, flag, two id lists,
     * flag, type, max, min, order types.
     */
    protected OptionGroupSetting(Parcel in) {

        this.optionGroupId = in.readString();
        this.inheritGroupSettings = in.readByte() != 0;
        this.defaultSelectedItemIds = in.createStringArrayList();
        this.mandatoryItemIds = in.createStringArrayList();
        this.selectionMandatory = in.readByte() != 0;
        this.selectionType = in.readString();
        this.maxItemSelections = in.readInt();
        this.minItemSelections = in.readInt();
        // Reads the last value written, so nothing is left unread in this object's part of the
        // Parcel.
        this.applicableOrderTypes = in.createStringArrayList();
    }
}
