/*
 * Shows two point totals: the confirmed point balance and the summary's total original points. In
 * onCreate the fragment gets the PointService from ServiceConnectionsHolder and registers itself
 * as both balance and summary listener. It removes both registrations in onDestroy. Each onResume
 * requests both values, and each number stays hidden behind its own progress layout until its
 * callback or a thrown exception puts text back. Nulls and errors show "0", and an "invalid_token"
 * or "unauthorized" error asks the host to load the sign-in screen. With no connection, a
 * no-internet dialog is shown instead.
 */
package com.ce.android.base.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.point.PointSummaryListener;

public class LoyaltyYourImpactFragment extends BaseFragment implements PointBalanceListener, PointSummaryListener
{
    /*
    Private Macros
     */
    private static final String TAG = LoyaltyYourImpactFragment.class.getSimpleName();

    /*
    Private Members
     */
    private TextView pointBalanceTextView;
    private TextView pointTextBalanceTextView;
    private TextView pointSummeryTextView;
    private LinearLayout pointBalanceProgressLayout;
    private LinearLayout pointSummeryProgressLayout;
    /**
     * Stays null when the holder has no service. Both load methods then skip their requests, and
     * the views keep whatever state the layout gives them.
     */
    private PointService pointService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners are attached here, before onResume starts any request, so a request is
        // never sent without a receiver for its result.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();

        if (pointService != null) {
            pointService.setPointBalanceListener(this);
            pointService.setPointSummaryListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // The theme name is compared to "CARD" ignoring case to pick the layout. Both layouts must
        // contain every id looked up here and in setFontStylesToTextViews, because the results are
        // used without null checks.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
            v = inflater.inflate(R.layout.fragment_loyalty_your_impact_card, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_loyalty_your_impact, container, false);
        }

        pointBalanceTextView = (TextView) v.findViewById(R.id.serving_points);
        pointTextBalanceTextView = (TextView) v.findViewById(R.id.serving_points_text);
        pointSummeryTextView = (TextView) v.findViewById(R.id.serving_points_total);
        pointBalanceProgressLayout = (LinearLayout) v.findViewById(R.id.image_loading_layout_servins);
        pointSummeryProgressLayout = (LinearLayout) v.findViewById(R.id.image_loading_layout_total);

        setFontStylesToTextViews(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the fragment fetches both numbers again. The
        // views it touches already exist, because onCreateView runs before onResume.
        loadPointBalance();
        loadPointSummary();
    }

    @Override
    public void onDestroy() {
        if (pointService != null) {
            // Detaches this fragment from the service before it goes away. Both are cleared
            // because the fragment registered for both kinds of result.
            pointService.setPointBalanceListener(null);
            pointService.setPointSummaryListener(null);
        }
        super.onDestroy();
    }

    /**
     * The two point numbers get the ACTION_BAR style and the points caption gets LABELS. Of the
     * static captions, textView1, 2, 4 and 5 also become bold, and textView8 uses LABELS_ITALIC.
     */
    private void setFontStylesToTextViews(View rootView)
    {
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointBalanceTextView, TextViewUtils.TextViewTypes.ACTION_BAR);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointSummeryTextView, TextViewUtils.TextViewTypes.ACTION_BAR);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointTextBalanceTextView, TextViewUtils.TextViewTypes.LABELS);

        TextView textView1 = (TextView) rootView.findViewById(R.id.textView1);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView1, TextViewUtils.TextViewTypes.LABELS);
        // Bold is applied after setTextViewStyle and built on the current typeface, so it adds
        // weight to whatever font that call left in place.
        textView1.setTypeface(textView1.getTypeface(), Typeface.BOLD);

        TextView textView2 = (TextView) rootView.findViewById(R.id.textView2);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView2, TextViewUtils.TextViewTypes.LABELS);
        textView2.setTypeface(textView2.getTypeface(), Typeface.BOLD);

        TextView textView3 = (TextView) rootView.findViewById(R.id.textView3);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView3, TextViewUtils.TextViewTypes.LABELS);

        TextView textView4 = (TextView) rootView.findViewById(R.id.textView4);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView4, TextViewUtils.TextViewTypes.LABELS);
        textView4.setTypeface(textView4.getTypeface(), Typeface.BOLD);

        TextView textView5 = (TextView) rootView.findViewById(R.id.textView5);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView5, TextViewUtils.TextViewTypes.LABELS);
        textView5.setTypeface(textView5.getTypeface(), Typeface.BOLD);

        TextView textView6 = (TextView) rootView.findViewById(R.id.textView6);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView6, TextViewUtils.TextViewTypes.LABELS);

        TextView textView8 = (TextView) rootView.findViewById(R.id.textView8);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView8, TextViewUtils.TextViewTypes.LABELS_ITALIC);
    }

    /*
    Private Custom Methods
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        // Shared by the no-internet dialogs that either load method can show.
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // Only non-custom dialog types are handled here
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");

                        // Dismissing the dialog calls CommonUtils.forceSignOut with the host
                        // activity. RETRY only logs and does not reload the points.
                        CommonUtils.forceSignOut(getActivity());
                        break;
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        break;
                }
            }
        }
    };

    private void loadPointBalance()
    {
        if(CommonUtils.isConnectionAvailable(getActivity())){
            if (pointService != null) {
                try {
                    // The number is hidden and the spinner shown before the request. The success
                    // or error callback, or the catch below, reverses this.
                    pointBalanceTextView.setVisibility(View.GONE);
                    pointBalanceProgressLayout.setVisibility(View.VISIBLE);

                    // The return value is not used. The balance comes back through
                    // onPointBalanceServiceSuccess or onPointBalanceServiceError.
                    pointService.getPointBalance();
                } catch (IncentivioException e) {
                    // A failure while sending shows "0" at once and removes the spinner, so the
                    // view is not left loading with no callback to come.
                    pointBalanceTextView.setText("0");
                    pointBalanceTextView.setVisibility(View.VISIBLE);
                    pointBalanceProgressLayout.setVisibility(View.GONE);
                }
            }
        }else{
            // No visibility changes happen on this path, so the number keeps its current state
            // while the dialog is shown.
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private void loadPointSummary()
    {
        if(CommonUtils.isConnectionAvailable(getActivity())){
            if (pointService != null) {
                try {
                    pointSummeryTextView.setVisibility(View.GONE);
                    pointSummeryProgressLayout.setVisibility(View.VISIBLE);

                    // The result arrives through pointSummarySuccess or pointSummaryError, which
                    // mirror the balance callbacks.
                    pointService.getPointSummary();
                } catch (IncentivioException e) {
                    pointSummeryTextView.setText("0");
                    pointSummeryTextView.setVisibility(View.VISIBLE);
                    pointSummeryProgressLayout.setVisibility(View.GONE);
                }
            }
        }else{
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {
        if (pointBalanceResponse != null) {
            // Shows getConfirmedPoints as plain decimal text. For example, 120 becomes "120".
            pointBalanceTextView.setText(String.valueOf(pointBalanceResponse.getConfirmedPoints()));
        } else {
            Log.d(TAG, "Error occurred while loading point balance. ");
            pointBalanceTextView.setText("0");
        }

        // Runs for both null and non-null responses, so the spinner always gives way to a number.
        pointBalanceTextView.setVisibility(View.VISIBLE);
        pointBalanceProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPointBalanceServiceError(IncentivioException error) {
        Log.d(TAG, "Error occurred while loading point balance. " + error.getErrorDescription());
        pointBalanceTextView.setText("0");
        pointBalanceTextView.setVisibility(View.VISIBLE);
        pointBalanceProgressLayout.setVisibility(View.GONE);

        // Matching ignores case, so "INVALID_TOKEN" also redirects. Nothing is requested when
        // baseFragmentStatusListener, inherited from BaseFragment, is null.
        if ((error.getErrorDescription().equalsIgnoreCase("invalid_token") || error.getErrorDescription().equalsIgnoreCase("unauthorized")) && baseFragmentStatusListener != null) {
            baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
        }
    }

    @Override
    public void pointSummarySuccess(PointSummaryResponse pointSummaryResponse) {
        if (pointSummaryResponse != null) {
            // Shows getTotalOriginalpoints as decimal text in the total view.
            pointSummeryTextView.setText(String.valueOf(pointSummaryResponse.getTotalOriginalpoints()));
        } else {
            Log.d(TAG, "Error occurred while loading point balance. ");
            pointSummeryTextView.setText("0");
        }

        pointSummeryTextView.setVisibility(View.VISIBLE);
        pointSummeryProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void pointSummaryError(IncentivioException error) {
        Log.d(TAG, "Error occurred while loading point summary. " + error.getErrorDescription());

        pointSummeryTextView.setText("0");
        pointSummeryTextView.setVisibility(View.VISIBLE);
        pointSummeryProgressLayout.setVisibility(View.GONE);

        // Uses the same rule as the balance error. If both requests fail with a token error, the
        // sign-in screen is requested twice.
        if ((error.getErrorDescription().equalsIgnoreCase("invalid_token") || error.getErrorDescription().equalsIgnoreCase("unauthorized")) && baseFragmentStatusListener != null) {
            baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
        }
    }
}
