/*
 * Lists a loyalty points history, one row per PointHistory, showing a reformatted date, a
 * description and the point amount. Instead of recycling convertView, getView builds each
 * position's row once, stores it in itemMap keyed by position, and returns the stored view on
 * later calls. Only the alternating background colour is set on every call. The row layout depends
 * on whether the app theme is named CARD.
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

public class PointsArrayAdaptor extends BaseAdapter {
	private List<PointHistory> pointHistories;
	private Context context;
	/**
	 * Views built by getView, keyed by position; a cached view is returned as is, with the texts
	 * set when it was first built.
	 */
	private SparseArray<View> itemMap ;
	private static final String TAG = "PointsArrayAdaptor";
	/**
	 * Two background colours, picked by whether the row position is even or odd.
	 */
	private int[] colors;


	public PointsArrayAdaptor(Context context, int textViewResourceId,final List<PointHistory> pointHistories) {
		this.context = context;
		this.pointHistories = pointHistories;
		this.itemMap = new SparseArray<View>();
		colors = new int[] {
				context.getResources().getColor(R.color.transparent),
				context.getResources().getColor(R.color.loyalty_screen_alternate_color)
		};
	}

	@Override
	public PointHistory getItem(int position) {
		return this.pointHistories.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (this.itemMap.get(position) != null) {
			v = this.itemMap.get(position);
		} else {
			Log.d(TAG, "Creating new View");
			// The theme name is compared case-insensitively.
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
				v = View.inflate(context, R.layout.points_list_item_card, null);
			}else{
				v = View.inflate(context, R.layout.points_list_item, null);
			}

			TextView pTransactionDateTxtView = (TextView) v.findViewById(R.id.pointTransactionDate);
			CommonUtils.setTextViewStyle(context, pTransactionDateTxtView, TextViewUtils.TextViewTypes.LABELS);
			TextView pTransactionDescTxtView = (TextView) v.findViewById(R.id.pointTransactionDescription);
			CommonUtils.setTextViewStyle(context, pTransactionDescTxtView, TextViewUtils.TextViewTypes.LABELS);
			TextView pTransactionPointsTxtView = (TextView) v.findViewById(R.id.pointAmount);
			CommonUtils.setTextViewStyle(context, pTransactionPointsTxtView, TextViewUtils.TextViewTypes.LABELS);

			Date date = null;
			// Only the first ten characters, in year-month-day form, are parsed and then shown as
			// month/day/two-digit year. A string shorter than ten characters makes substring
			// throw, and a parse failure leaves the date text unset.
			SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
			SimpleDateFormat formattedDate = new SimpleDateFormat("MM/dd/yy",Locale.US);
			try {
				date = originalDate.parse(getItem(position).getTransactionDate().substring(0, 10));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (date != null) {
				pTransactionDateTxtView.setText(formattedDate.format(date));
			}
			
			// A non-empty offer title is preferred; otherwise the description is shown.
			if (getItem(position).getOfferTitle()!=null && getItem(position).getOfferTitle().length()>0){
				pTransactionDescTxtView.setText(getItem(position).getOfferTitle());
			}
			else
				pTransactionDescTxtView.setText(getItem(position).getDescription());
			
			
			// Expired transactions get an asterisk after the original points, e.g. 50 is shown as
			// "50*".
			if(getItem(position).getLoyaltyTransactionStatus()!=null&&
					getItem(position).getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED")){
				pTransactionPointsTxtView.setText(getItem(position).getOriginalPoints()+"*");
			}else{
				pTransactionPointsTxtView.setText(String.valueOf(getItem(position).getOriginalPoints()));
			}
			
			
			
			this.itemMap.put(position, v);
		}
		
		// Even positions get the transparent colour and odd positions the alternate one, e.g.
		// position 3 gives 3 % 2 = 1.
		int colorPos = position % colors.length;
		v.setBackgroundColor(colors[colorPos]);

		return v;
	}

	@Override
	public int getCount() {
		return this.pointHistories.size();
	}

	@Override
	public long getItemId(int position) {
		// A row's id is its position.
		return position;
	}

}
