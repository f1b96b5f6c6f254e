package com.ce.android.base.app.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.LocationUtil;

/**
 * The Base class for all fragments
 * 
 */
public class BaseFragment extends Fragment
{
    // REQUEST_CODE for location permissions
    private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 886886;
    /**
     * These codes tell the two prompts apart in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSIONS = 886996;
    /**
     * May be null when no listener was set; subclasses must check before calling it.
     */
    protected BaseFragmentStatusListener baseFragmentStatusListener = null;

    /**
     * Sets the BaseFragmentStatusListener
     * 
     * @param baseFragmentStatusListener
     *            BaseFragmentStatusListener
     */
    public void setBaseFragmentStatusListener(BaseFragmentStatusListener baseFragmentStatusListener)
    {
        this.baseFragmentStatusListener = baseFragmentStatusListener;
    }

    /**
     * Different process types
     */
    public enum ProcessType
    {
        SIGN_IN, SIGN_UP
    }

    /** //@formatter:off
     * Different Link types in the sign-in and sign-up screens
     * 
     * SIGN_IN: When user alerady is a valid user and wish to enter his/her password.<BR>
     * SIGN_UP: When user is new and wish to create account and enter his/her email.<BR>
     * SIGN_UP_SCR_LINK_FORGOT_PWD: When user forgots their password in the sign-up screen.
     * Will forward to the forgot password screen with the text present in the link.<BR>
     * SIGN_IN_SCR_LINK_FORGOT_PWD: When user forgots their password in the sign-in screen.
     * Will forward to the forgot password screen with the text present in the link.<BR>
     * //@formatter:on
     */
    public enum LinkType
    {
        SIGN_IN, SIGN_UP, SIGN_UP_SCR_LINK_FORGOT_PWD, SIGN_IN_SCR_LINK_FORGOT_PWD, LOAD_HOME, LOAD_LOCATION, GUEST,
    }

    /**
     * CallBack method which enables the BaseFragment to communicate with its
     * parent fragments
     * 
     */
    public interface BaseFragmentStatusListener
    {

        public void isProcessSuccessful(ProcessType processType, boolean isSuccessFul, boolean isNewUser);

        public void requestLoadFragment(LinkType loadFragmentType);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getActivity() != null && getActivity().getActionBar() != null)
        {
            // getDrawable(int, Theme) exists only from API 21; older versions resolve the colour
            // through ContextCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getActivity().getActionBar().setBackgroundDrawable(
                        getResources().getDrawable(R.color.action_bar_background_color, null));
            }
            else
            {
                getActivity().getActionBar().setBackgroundDrawable(
                        ContextCompat.getDrawable(getActivity(), R.color.action_bar_background_color));
            }
        }
        // The base Fragment returns null here, so subclasses inflate and return their own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Method which enables to initialize location services only after checking
     * for location permissions
     */
    protected void checkForLocationPermissions(boolean showSettingsAlert)
    {
        // Below API 23 permissions are granted at install, so location services start at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // check for location permissions
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // request permissions if not granted
                requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                        REQUEST_CODE_LOCATION_PERMISSIONS);
            }
            else
            {
                // showSettingsAlert applies only when permission is already held. After a grant
                // through the prompt, services always start with true.
                LocationUtil.getInstance().initializeLocationServices(getActivity(), showSettingsAlert);
            }
        }
        else
        {
            LocationUtil.getInstance().initializeLocationServices(getActivity(), showSettingsAlert);
        }
    }
    
    /**
     * Hook for subclasses; the default does nothing. It is only ever called with true: a denial
     * shows a toast and never calls it with false.
     */
    protected void cameraPermissionGranted(boolean hasPermissions) {

    }

    /**
     * Method which reports camera access only after checking
     * for camera permissions
     */
    protected void checkForCameraPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // check for camera permissions
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                // request permissions if not granted
                requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CODE_CAMERA_PERMISSIONS);
            }
            else {
                cameraPermissionGranted(true);
            }
        }
        else
        {
            cameraPermissionGranted(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // if the request code matches location permission request code
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS)
        {
            // if all permissions are granted then start location services
            if (grantResults.length >= 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED))
            {
                LocationUtil.getInstance().initializeLocationServices(getActivity(), true);
            }
            // if permissions are not granted then inform user that permissions
            // are not granted
            else
            {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.custom_dialog_alert_location_permissions_not_granted_text),
                        Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == REQUEST_CODE_CAMERA_PERMISSIONS)
        {
            // if the camera permission is granted then report it
            if (grantResults.length >= 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                cameraPermissionGranted(true);
            }
            else
            {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.custom_dialog_alert_camera_permissions_not_granted_text),
                        Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Enum to indicate fragment running mode
     */
    public enum FragmentMode
    {
        ORDER_AUTHENTICATION,
        DEFAULT
    }

    /**
     * Stays DEFAULT unless setFragmentMode is called before the fragment relies on it.
     */
    protected FragmentMode fragmentMode = FragmentMode.DEFAULT;

    public void setFragmentMode(FragmentMode fragmentMode) {
        this.fragmentMode = fragmentMode;
    }
}
