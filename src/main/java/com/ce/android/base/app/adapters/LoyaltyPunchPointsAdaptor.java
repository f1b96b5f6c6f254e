/*
 * Supplies list rows for loyalty point history entries, each showing the transaction date as
 * MM/dd/yy and the point amount as punches. getView builds each row once, stores it by position,
 * and on later calls reuses it and only reapplies the alternating background. Punch text comes
 * from setUpPunchContTextView, which divides points by the brand's punch constant read once in the
 * constructor.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoyaltyPunchPointsAdaptor extends BaseAdapter {

	private Context context;
	private List<PointHistory> pointHistories;
	/**
	 * Row views keyed by list position; convertView is never used, so each position keeps its own
	 * view for the adapter's lifetime.
	 */
	private SparseArray<View> itemMap;
	private static final String TAG = LoyaltyPunchPointsAdaptor.class.getSimpleName();
	private int punchConstant;

	public static final String EXPIRED = "EXPIRED";

	private int[] colors;

	public LoyaltyPunchPointsAdaptor(Context context, List<PointHistory> pointHistories) {
		this.context = context;
		this.pointHistories = pointHistories;
		itemMap = new SparseArray<View>();
		// Index 0 is used for even positions and index 1 for odd ones, so rows alternate
		// transparent and the alternate color.
		colors = new int[] { context.getResources().getColor(R.color.transparent), context.getResources().getColor(R.color.loyalty_screen_alternate_color) };
		punchConstant = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyPunchConstant();
	}

	@Override
	public int getCount() {
		return pointHistories.size();
	}

	@Override
	public PointHistory getItem(int position) {
		return pointHistories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;

		// A cached row is returned as built, so later changes to the item at that position are not
		// re-rendered.
		if (itemMap.get(position) != null) {
			v = itemMap.get(position);
		} else {
			Log.d(TAG, "Creating new View");

			v = View.inflate(context, R.layout.punch_points_list_item, null);

			TextView dateTextView = (TextView) v.findViewById(R.id.pointTransactionDate);
			CommonUtils.setTextViewStyle(context, dateTextView, TextViewUtils.TextViewTypes.LABELS);
			TextView pointTextView = (TextView) v.findViewById(R.id.pointAmount);
			CommonUtils.setTextViewStyle(context, pointTextView, TextViewUtils.TextViewTypes.LABELS);

			Date date = null;
			SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			SimpleDateFormat formattedDate = new SimpleDateFormat("MM/dd/yy", Locale.US);
			try {
				// Only the first 10 characters are parsed, so any time part after the yyyy-MM-dd
				// prefix is ignored; a string shorter than 10 characters throws
				// StringIndexOutOfBoundsException.
				date = originalDate.parse(this.getItem(position).getTransactionDate().substring(0, 10));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			dateTextView.setText(formattedDate.format(date));
			// The null check comes first because equalsIgnoreCase would be called on the status
			// itself.
			if (getItem(position).getLoyaltyTransactionStatus() != null && getItem(position).getLoyaltyTransactionStatus().equalsIgnoreCase(EXPIRED)) {
				// originalPoints is a string; a non-numeric value throws NumberFormatException
				// here.
				pointTextView.setText(setUpPunchContTextView(Integer.parseInt(this.getItem(position).getOriginalPoints()), true));
			} else {
				pointTextView.setText(setUpPunchContTextView(Integer.parseInt(this.getItem(position).getOriginalPoints()), false));
			}

			itemMap.put(position, v);
		}

		// `modulo` the amount of colours, if the position/index of the element
		// is greater than the amount or colours
		// it will wrap around and give us a valid position for our colour
		// array.
		int colorPos = position % colors.length;
		v.setBackgroundColor(colors[colorPos]);

		return v;
	}

	/**
	 * Expired amounts get a trailing "*". The exact-value checks come before the general case so
	 * that half and single punches read as words.
	 */
	private String setUpPunchContTextView(int points, boolean expired) {
		String suffix = "";
		if (expired) {
			suffix = "*";
		}
		double punchPointCount = ((double) points) / punchConstant;
		
		if (punchPointCount == 0) {
			return "0 " + context.getString(R.string.punch_count) + suffix;
		} else if(punchPointCount == 0.5){
			return "Half " + context.getString(R.string.punch_count) + suffix;
		}else if (punchPointCount == -0.5) {
			return "(-) Half "  + context.getString(R.string.punch_count) + suffix;
		} else if (points == punchConstant) {
			return "One " + context.getString(R.string.punch_count) + suffix;
		} else if (points == -(punchConstant)) {
			return "(-) One " + context.getString(R.string.punch_count) + suffix;
		} else if (punchConstant != 0) {
			if (points % punchConstant == 0) {
				return points / punchConstant + " " + context.getString(R.string.punches_count) + suffix;
			} else {
				// With constant 10, 25 gives "2 5/10", -13 gives "-1 3/10" via Math.abs, and -3
				// gives "-0 3/10", since integer division yields 0 and the sign must be added by
				// hand.
				return (punchPointCount < 0 && points / punchConstant == 0 ? "-" : "") + points / punchConstant + " " + Math.abs(points % punchConstant) + "/" + punchConstant + " " + context.getString(R.string.punches_count) + suffix;
			}
		} else {
			return "";
		}
	}

}
