/*
 * Builds the contact page from fragment_contact_us. It styles the contact text as a long
 * description and the brand line as a link, then fills that line with the brand URL. The contact
 * text keeps whatever the layout gives it, since only the URL is set here.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Contact page: the brand's contact text and its web site.
 */
public class ContactUsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
		TextView contactText = (TextView) view.findViewById(R.id.contact_us_text);
		CommonUtils.setTextViewStyle(getActivity(), contactText, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
		TextView brandUrl = (TextView) view.findViewById(R.id.contact_us_brand_url);
		CommonUtils.setTextViewStyle(getActivity(), brandUrl, TextViewUtils.TextViewTypes.LINKS);
		// The brand is read from the application singleton, so it must already be set;
		// BrandApplication sets it before IncentivioAplication.onCreate.
		brandUrl.setText(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl());
		return view;
	}
}
