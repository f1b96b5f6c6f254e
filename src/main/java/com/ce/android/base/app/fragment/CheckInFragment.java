/*
 * Scans check-in codes on top of BarCodeScannerFragment. When the view is built, it inflates the
 * layout, removes padding for the card theme, styles the caption, reads an optional home-loading
 * flag from the arguments and asks for location permissions with showSettingsAlert off. Each
 * resume registers a scanner callback. The callback hands the scanned text and that flag to a
 * CheckInResultFragment and swaps it in through whichever of the two supported host activity types
 * is running.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.scannerv2.BarCodeScannerFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.google.zxing.Result;

/**
 * Fragment used for showing check-in fragment.
 * <p>
 * Get the check in barcode by scanning.
 */
public class CheckInFragment extends BarCodeScannerFragment
{
    private static final String TAG = CheckInFragment.class.getSimpleName();
    private View mRoot;
    /**
     * Stays false unless the arguments carry the key; it is passed on unchanged to the result
     * fragment.
     */
    private boolean isRequestedToLoadHomeFragment = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "Creating View");
        // Inflate the layout for this fragment
        mRoot = inflater.inflate(R.layout.check_in, container, false);

        // if theme is card 
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD"))
        {
            // The theme is matched by its enum name, ignoring case, so only the CARD theme loses
            // the layout padding.
            LinearLayout checkInLayout = (LinearLayout) mRoot.findViewById(R.id.check_in_main_layout);
            
            // apply cards padding for the layout
            checkInLayout.setPadding(0, 0, 0, 0);
        }
        
        TextView scanCaption = (TextView) mRoot.findViewById(R.id.scanning_caption);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), scanCaption, TextViewUtils.TextViewTypes.LABELS);

        Bundle bundle = getArguments();
        // The key check means a missing argument keeps the flag at false, not at whatever
        // getBoolean defaults to.
        if (bundle != null && bundle.containsKey("request_to_load_home_fragment"))
        {
            isRequestedToLoadHomeFragment = bundle.getBoolean("request_to_load_home_fragment",
                    false);
        }

        // Passing false sets the showSettingsAlert argument off for this screen.
        checkForLocationPermissions(false);
        
        return mRoot;
    }

    @Override
    public void onResume()
    {
        // The callback is set again after the parent resume each time, replacing any callback from
        // an earlier resume.
        super.onResume();

        // set the callback for scanner
        this.setmCallBack(new IResultCallback()
        {
            @Override
            public void result(Result result)
            {

                CheckInResultFragment chekinFragment = new CheckInResultFragment();

                // Create Bundle to send the checkin Code (Scanned QR Code) to CheckinResultFragment.
                Bundle bundle = new Bundle();
                // The decoded text of the scan becomes the check-in code for the result screen.
                bundle.putString("checkInCode", result.toString());
                bundle.putBoolean("request_to_load_home_fragment", isRequestedToLoadHomeFragment);
                chekinFragment.setArguments(bundle);

                // Only these two host types are handled; in any other activity a scan result
                // replaces nothing.
                if (getActivity() instanceof MainActivity)
                {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.replaceFragment(chekinFragment, TAG, getResources().getString(R.string.content));
                }
                else if (getActivity() instanceof FragmentHostActivity)
                {
                    FragmentHostActivity hostActivity = (FragmentHostActivity) getActivity();
                    hostActivity.replaceFragment(chekinFragment, TAG, getResources().getString(R.string.content), false, false);
                }
            }
        });
    }
}
