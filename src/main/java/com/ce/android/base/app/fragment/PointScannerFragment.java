/*
 * Shows the barcode scanner for earning points and hands each scan result to a product-result
 * screen. onCreateView inflates the layout, wires the manual-entry button to
 * ManualPointScanActivity, and reads whether home should be loaded afterwards. onResume installs
 * the scan callback, which passes the scanned text and that flag to ScanProductResultFragment. It
 * swaps that fragment into MainActivity's content.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.ManualPointScanActivity;
import com.ce.android.base.app.scannerv2.BarCodeScannerFragment;
import com.google.zxing.Result;

public class PointScannerFragment extends BarCodeScannerFragment {

    private static final String TAG = "PointScannerFragment";
    private View mRoot;
    private Button haveAProblemButton;
    /**
     * Read from arguments in onCreateView and copied into the result screen's arguments,
     * defaulting to false when absent.
     */
    private boolean isRequestedToLoadHomeFragment = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "Creating View");
        mRoot = inflater.inflate(R.layout.scan_points, container, false);

        haveAProblemButton = (Button) mRoot.findViewById(R.id.doManualButton);
        haveAProblemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), ManualPointScanActivity.class);
                // The transition is set before startActivity starts the manual-entry screen.
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                getActivity().startActivity(intent);
            }
        });

        Bundle fragmentArguments = getArguments();
        if (fragmentArguments != null && fragmentArguments.containsKey("request_to_load_home_fragment")) {
            isRequestedToLoadHomeFragment = fragmentArguments.getBoolean("request_to_load_home_fragment", false);
        }

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is installed on every resume, replacing any earlier one.
        setmCallBack(new IResultCallback() {
            @Override
            public void result(Result lastResult) {
                // The cast requires the host to be MainActivity; any other host throws
                // ClassCastException when a scan arrives.
                MainActivity mainActivity = ((MainActivity) getActivity());
                ScanProductResultFragment scanProductResultFragment = new ScanProductResultFragment();
                Bundle bundle = new Bundle();
                // The scan Result's string form is passed under the checkInCode key.
                bundle.putString("checkInCode", lastResult.toString());
                bundle.putBoolean("request_to_load_home_fragment",
                        isRequestedToLoadHomeFragment);
                scanProductResultFragment.setArguments(bundle);
                mainActivity.replaceFragment(
                        scanProductResultFragment, TAG, "CONTENT");
            }
        });
    }
}
