/*
 * Shows and edits the signed-in user's profile: names, email, birth date, gender, phone, postal
 * code and brand-specific extended attributes, plus toggles for push notifications and location
 * services. When no cached response is present, onResume binds UserManagementService. The
 * connection callback registers this fragment as the listener and calls getUserDetails, whose
 * success callback caches the response and fills the form through setValues. Save runs
 * isUserDataValid, builds an UpdateUserDetailsRequest from the fields and sends it; the update
 * callbacks then reload the details or leave the screen. Brand properties decide which fields are
 * shown, required and sent. The nested DobPickerFragment writes the chosen date into the shared
 * static dateOfBirth and dobEditText.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.ChangePasswordActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServerUtilities;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the click listener for the save button, the DOB field, the change-password text and
 * the optional gender field. It is also the UserManagementListener that receives the get and
 * update callbacks once the service connection registers it.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, UserManagementListener {

    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * The presence of this cache key in onResume skips the service call. onDestroy and a completed
     * update remove the key, so the next visit fetches fresh details.
     */
    private static final String CACHE_KEY_SETTINGS_RESPONSE = "cache_key_settings_response";
    /**
     * These three fields are static so the static nested DobPickerFragment can read and write
     * them. context and dobEditText are assigned in onCreateView, so the picker must only be shown
     * after the view exists.
     */
    private static Context context;
    private static EditText dobEditText;
    /**
     * Holds the birth date in server form, year-month-day, which is what getDOBSelected sends. An
     * empty string means no date is chosen, and in that case null is sent.
     */
    private static String dateOfBirth = "";
    private Switch genderSwitch;
    private EditText emailEditText;
    private EditText firstNameEditText;
    private EditText favoriteMovieEditText;
    private EditText favoriteMovieQuoteEditText;
    private CheckBox barDisplayCheckBox;
    private CheckBox emailSubscribeCheckBox;
    private CheckBox termsOfUseCheckBox;
    private TextView termsOfUse;
    private EditText lastNameEditText;
    private EditText optionalGenderEditText;
    private ToggleButton pushNotificationToggleButton;
    private TextView pushNotificationLbl;
    private ToggleButton locationServicesToggleButton;
    private TextView locationServicesLbl;
    private SharedPreferences sharedPreferences;
    private Button saveButton;
    private TextView changePwdButton;
    /**
     * Created in onCreateView for the login button. onActivityResult forwards every result except
     * an accepted terms screen to it.
     */
    private CallbackManager callbackManager = null;
    /**
     * A single picker instance is kept and reused, so openDatePicker can check isAdded and avoid
     * showing a second copy.
     */
    private DobPickerFragment datePickerFragment;
    private IBrandProperties iBrandProperties = IncentivioAplication.getIncentivioAplicationInstance().getBrand();
    private TextView emailSubscribe;
    private TextView emailSubscribeYesLable;
    private TextView barDisplay;
    private TextView barDisplayYesLable;
    private EditText phoneNumberMaskedEditText;
    private EditText postalCodeEditText;
    private LinearLayout postalCodeLinearLayout;
    private CheckBox categoryListOptionOneCheckBox;
    private CheckBox categoryListOptionTwoCheckBox;
    private CheckBox categoryListOptionThreeCheckBox;
    private CheckBox categoryListOptionFourCheckBox;
    private CheckBox categoryListOptionFiveCheckBox;
    private EditText optionOneEditText;
    /**
     * Assigned in onResume and used by loadUserDetailsFromService, onStop, the progress dialog and
     * the push task, so those paths require onResume to have run first.
     */
    private Activity thisActivity;
    /**
     * Null whenever no dialog is showing. stopProgressDialog drops it after dismissing, so the
     * next showProgressDialog builds a new one.
     */
    private ProgressDialog progressDialog = null;
    private UserManagementService userManagementService;
    /**
     * Set when save starts an update and cleared on update success. The retry button of the alert
     * dialog reads it to decide whether to repeat the update or the details fetch.
     */
    private boolean isUpdatingUserDetails = false;
    /**
     * Set after an update returns status 200. While it is true, onGetUserDetailsSuccess leaves the
     * screen right after refilling the form.
     */
    private boolean isUserUpdatedSuccessfully = false;
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
    private LinearLayout referralCodeLinearLayout;
    /**
     * Clicks on CUSTOM_ERROR dialogs are ignored. For the other dialog types, RETRY repeats
     * whichever call failed and DISMISS forces a sign-out.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if (isUpdatingUserDetails) {
                            updateUserDetails();
                        } else {
                            getUserDetails();
                        }
                        break;
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        CommonUtils.forceSignOut(getActivity());
                        break;
                }
            }
        }
    };

    /**
     * The binder is cast to LocalBinder to reach the service instance. The listener is registered
     * before getUserDetails is called, so the details callback reaches this fragment.
     */
    private ServiceConnection userManagementServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            userManagementService = ((LocalBinder<UserManagementService>) iBinder).getService();
            if (userManagementService != null) {
                userManagementService.setUserManagementListener(SettingsFragment.this);
            }
            getUserDetails();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Dropping the reference makes the service unavailable until the next bind delivers a
            // new one.
            userManagementService = null;
        }
    };
    /**
     * Mirrors the system location-services state read in onCreateView and onResume. The toggle's
     * click handler puts the button back to this value, so the toggle shows the real setting
     * rather than the user's tap.
     */
    private boolean previousCheckedState = false;


    /**
     * The month is zero-based, as in Calendar. setTimeInMillis(0) resets the fields first, so the
     * time of day comes from a fixed instant rather than the current clock. Example:
     * formatDate(1990, 2, 7) returns "03-07-1990".
     */
    private static String formatDate(int year, int month, int day) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);
        cal.set(year, month, day);

        Date chosenDate = cal.getTime();
        return dateFormatter.format(chosenDate);
    }

    /**
     * Parses in the US locale with a lenient SimpleDateFormat. Single-digit parts therefore also
     * parse, so "1990-3-7" with "yyyy-MM-dd" gives 7 March 1990, the same as "1990-03-07". On a
     * ParseException the stack trace is printed and null is returned, so callers must check for
     * null.
     */
    public static Calendar getParseDateCalendar(String strDate, String dateFormat) {

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        Date d = null;
        Calendar out = null;
        try {
            d = sdf.parse(strDate);

            out = Calendar.getInstance();
            out.setTime(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return out;
    }


    @Override
    public void onResume() {
        super.onResume();
        // thisActivity must be set before loadUserDetailsFromService, which binds through it.
        thisActivity = this.getActivity();
        // A cached non-null response skips binding entirely. In that case no details request is
        // made and onStop's unbind fails inside its try block.
        if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains(CACHE_KEY_SETTINGS_RESPONSE)) {
            UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get(CACHE_KEY_SETTINGS_RESPONSE);
            if (userDetailsResponse == null) {
                loadUserDetailsFromService();
            }
        } else {
            loadUserDetailsFromService();
        }
        // Re-enables the toggle that its click handler disabled. The state is read again because
        // the user may be returning from the system location settings that the handler opened.
        locationServicesToggleButton.setEnabled(true);
        if (LocationUtil.getInstance().isLocationServicesEnabled()) {
            locationServicesToggleButton.setChecked(true);
            previousCheckedState = true;
        } else {
            locationServicesToggleButton.setChecked(false);
            previousCheckedState = false;
        }
    }

    /**
     * Only binds with BIND_AUTO_CREATE. The fetch itself happens in onServiceConnected once the
     * binding completes.
     */
    private void loadUserDetailsFromService() {
        Intent gpsServiceIntent = new Intent(thisActivity.getApplicationContext(), UserManagementService.class);
        thisActivity.bindService(gpsServiceIntent, userManagementServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The SDK is initialized before the layout that contains the LoginButton is inflated.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        View v;
        // The layout is chosen by the theme's enum name, compared ignoring case, so only a theme
        // named CARD gets the card layout.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            v = inflater.inflate(R.layout.settings_card, container, false);
        } else {
            v = inflater.inflate(R.layout.settings, container, false);
        }
        LinearLayout parentLayout = v.findViewById(R.id.settingsRootView);
        CommonUtils.setupSurface(parentLayout, getActivity());
        // Stored in the static field so the static date picker can build its date format from it.
        context = v.getRootView().getContext();
        dobEditText = v.findViewById(R.id.dob);
        CommonUtils.setTextViewStyle(context, dobEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        termsOfUseCheckBox = v.findViewById(R.id.termsAndCondition);
        firstNameEditText = v.findViewById(R.id.firstName);
        CommonUtils.setTextViewStyle(context, firstNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        lastNameEditText = v.findViewById(R.id.lastName);
        CommonUtils.setTextViewStyle(context, lastNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        emailEditText = v.findViewById(R.id.email);
        CommonUtils.setTextViewStyle(context, emailEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // The movie, quote, bar-display and email-subscribe views exist only in some layouts, so
        // they stay null when absent and every later use checks for null.
        favoriteMovieEditText = v.findViewById(R.id.sign_up_favorite_movie_value);
        if (favoriteMovieEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), favoriteMovieEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }
        favoriteMovieQuoteEditText = v.findViewById(R.id.sign_up_favorite_movie_quote_value);
        if (favoriteMovieQuoteEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), favoriteMovieQuoteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }
        barDisplayCheckBox = v.findViewById(R.id.barDisplayCheckBox);
        if (barDisplayCheckBox != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplayCheckBox, TextViewUtils.TextViewTypes.LABELS);
        }
        emailSubscribeCheckBox = v.findViewById(R.id.emailSubscribeCheckBox);
        if (emailSubscribeCheckBox != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailSubscribeCheckBox, TextViewUtils.TextViewTypes.LABELS);

        }
        emailSubscribe = v.findViewById(R.id.emailSubscribeLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailSubscribe, TextViewUtils.TextViewTypes.LABELS);
        // The email subscription caption is a format string that receives the app name.
        emailSubscribe.setText(getResources().getString(R.string.sign_up_email_subscribe_label_caption, getResources().getString(R.string.app_name)));

        emailSubscribeYesLable = v.findViewById(R.id.emailSubscribeCheckBoxYesLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailSubscribeYesLable, TextViewUtils.TextViewTypes.LABELS);

        barDisplay = v.findViewById(R.id.barDisplayLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplay, TextViewUtils.TextViewTypes.LABELS);

        barDisplayYesLable = v.findViewById(R.id.barDisplayCheckBoxYesLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplayYesLable, TextViewUtils.TextViewTypes.LABELS);

        genderSwitch = v.findViewById(R.id.gender);
        CommonUtils.setTextViewStyle(context, genderSwitch, TextViewUtils.TextViewTypes.EDIT_TEXT);
        // NoSuchFieldError is caught because a resource id referenced here can be missing from the
        // R class at runtime.
        try {
            phoneNumberMaskedEditText = v.findViewById(R.id.phone_number);
            if (phoneNumberMaskedEditText != null) {
                // The hint tells the user whether the phone number is required or optional.
                if (incentivioAplication.getBrand().isPhoneNumberRequired()) {
                    phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text_required);
                } else {
                    phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text_optional);
                }

                // Formats typed digits into the mask, so ten digits such as 5551234567 display as
                // (555) 123-4567. The value callback does nothing; the digits are extracted later
                // by getPhoneNumber. The listener is attached both as a text watcher and as a
                // focus listener.
                final MaskedTextChangedListener listener = new MaskedTextChangedListener(
                        "([000]) [000]-[0000]",
                        true,
                        phoneNumberMaskedEditText,
                        null,
                        new MaskedTextChangedListener.ValueListener() {
                            @Override
                            public void onTextChanged(boolean maskFilled, @NonNull final String extractedValue) {
                                //No - op
                            }
                        }
                );
                phoneNumberMaskedEditText.addTextChangedListener(listener);
                phoneNumberMaskedEditText.setOnFocusChangeListener(listener);
                CommonUtils.setTextViewStyle(context, phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneNumberMaskedEditText.setVisibility(View.VISIBLE);
            }
            // For brands that require a phone number, the field is looked up again and a second
            // mask listener is attached. No null check is made before use here.
            if (incentivioAplication.getBrand().isPhoneNumberRequired()) {
                phoneNumberMaskedEditText = v.findViewById(R.id.phone_number);
                CommonUtils.setTextViewStyle(context, phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                final MaskedTextChangedListener listener = new MaskedTextChangedListener(
                        "([000]) [000]-[0000]",
                        true,
                        phoneNumberMaskedEditText,
                        null,
                        new MaskedTextChangedListener.ValueListener() {
                            @Override
                            public void onTextChanged(boolean maskFilled, @NonNull final String extractedValue) {
                                //No - op
                            }
                        }
                );
                phoneNumberMaskedEditText.addTextChangedListener(listener);
                phoneNumberMaskedEditText.setOnFocusChangeListener(listener);

                phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneNumberMaskedEditText.setVisibility(View.VISIBLE);

            }

        } catch (NoSuchFieldError ex) {
            Log.v(TAG, "Exception");
            ex.printStackTrace();
        }

        //If the postal code is required for registration, Postal code is read from the user. This is stored as an Extended Attribute in UIS
        if (incentivioAplication.getBrand().isPostalCodeRequired()) {
            // When the postal code is not required, postalCodeEditText stays null. Validation,
            // getPostalCode and generateUserUpdateData all test for that.
            postalCodeLinearLayout = v.findViewById(R.id.settings_layout_postal_code);
            postalCodeEditText = v.findViewById(R.id.settings_postal_code_value);
            CommonUtils.setTextViewStyle(context, postalCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            postalCodeLinearLayout.setVisibility(View.VISIBLE);
        }
        pushNotificationLbl = v.findViewById(R.id.pushNotificationLabel);
        CommonUtils.setTextViewStyle(context, pushNotificationLbl, TextViewUtils.TextViewTypes.EDIT_TEXT);
        locationServicesLbl = v.findViewById(R.id.locationServicesLabel);
        CommonUtils.setTextViewStyle(context, locationServicesLbl, TextViewUtils.TextViewTypes.EDIT_TEXT);
        pushNotificationToggleButton = v.findViewById(R.id.pushNotification);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pushNotificationToggleButton, TextViewUtils.TextViewTypes.BUTTON);

        locationServicesToggleButton = v.findViewById(R.id.locationServices);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), locationServicesToggleButton, TextViewUtils.TextViewTypes.BUTTON);

        LinearLayout optionalGenderLinearLayout = v.findViewById(R.id.settings_fragment_gender_layout);
        optionalGenderEditText = v.findViewById(R.id.settings_fragment_edit_text_gender);
        CommonUtils.setTextViewStyle(context, optionalGenderEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        // The terms box starts checked. Only a result from the terms screen or the user can clear
        // it, and an unchecked box blocks saving.
        termsOfUseCheckBox.setChecked(true);
        // With focus disabled, a tap never opens the keyboard and instead reaches onClick, which
        // opens the date picker.
        dobEditText.setFocusable(false);
        dobEditText.setClickable(true);
        dobEditText.setOnClickListener(this);

        termsOfUse = v.findViewById(R.id.termOfUse);
        termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
        CommonUtils.setTextViewStyle(context, termsOfUse, TextViewUtils.TextViewTypes.LABELS);
        // Highlights the caption from offset 15 to its end and disables further taps until
        // onActivityResult restores it. It sends the current terms and, when present,
        // email-subscribe states to the terms screen. Request code 8448 is what onActivityResult
        // matches.
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
                spanText.setSpan(new BackgroundColorSpan(-16735284), 15, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.toString();
                termsOfUse.setText(spanText);
                termsOfUse.setClickable(false);

                Intent termsOfUse = new Intent(context, TermsOfUseActivity.class);
                termsOfUse.putExtra("tou_key_is_checked", termsOfUseCheckBox.isChecked());
                if (iBrandProperties.isEmailSubscribeRequired() && emailSubscribeCheckBox != null) {
                    termsOfUse.putExtra("es_key_is_checked", emailSubscribeCheckBox.isChecked());
                }
                startActivityForResult(termsOfUse, 8448);
            }
        });
        saveButton = v.findViewById(R.id.saveButton);
        CommonUtils.setTextViewStyle(context, saveButton, TextViewUtils.TextViewTypes.BUTTON);
        saveButton.setOnClickListener(this);

        changePwdButton = v.findViewById(R.id.change_pwd_button);
        changePwdButton.setText(Html.fromHtml(getString(R.string.settings_change_pwd_button_caption_html)));
        changePwdButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(context, changePwdButton, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // The stored isGCMEnabled value is applied first, but the second setChecked with the
        // server-registration flag overrides it. The listener is attached after both calls, so
        // setting the initial state does not trigger a register or unregister.
        sharedPreferences = getActivity().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        boolean pushNotificationStatus = sharedPreferences.getBoolean("isGCMEnabled", true);
        pushNotificationToggleButton.setChecked(pushNotificationStatus);
        pushNotificationToggleButton.setChecked(isGCMRegistered());
        pushNotificationToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Registration runs on a background task. The toggle stays disabled until that
                // task's onPostExecute re-enables it, which prevents overlapping requests.
                new GCMServiceManageAsyncTask().execute(isChecked);
                buttonView.setEnabled(false);
            }
        });

        // Same state read as in onResume, so the toggle is correct on first display.
        if (LocationUtil.getInstance().isLocationServicesEnabled()) {
            locationServicesToggleButton.setChecked(true);
            previousCheckedState = true;
        } else {
            locationServicesToggleButton.setChecked(false);
            previousCheckedState = false;
        }

        locationServicesToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips itself on click, so it is reset to the recorded system
                // state. The real change can only happen in the system settings screen opened
                // here. The toggle stays disabled until onResume re-enables it.
                locationServicesToggleButton.setChecked(previousCheckedState);
                locationServicesToggleButton.setEnabled(false);
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                thisActivity.startActivity(intent);
            }
        });


        //Option Category List will be shown based on this.
        if (incentivioAplication.getBrand().isUserInfoExtendedAttributesEnabled()) {
            // These views are only looked up when extended attributes are enabled. Otherwise the
            // category checkboxes and optionOneEditText stay null, and getExtendedAttributes and
            // setExtendedAttributes check for that.
            LinearLayout optionCategoryLinearLayout = v.findViewById(R.id.settings_layout_option_category_list);
            optionCategoryLinearLayout.setVisibility(View.VISIBLE);
            TextView checkBoxesLbl = v.findViewById(R.id.settings_option_category_list_label);
            CommonUtils.setTextViewStyle(context, checkBoxesLbl, TextViewUtils.TextViewTypes.EDIT_TEXT);
            categoryListOptionOneCheckBox = v.findViewById(R.id.settings_option_category_list_option_one);
            CommonUtils.setTextViewStyle(context, categoryListOptionOneCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
            categoryListOptionTwoCheckBox = v.findViewById(R.id.settings_option_category_list_option_two);
            CommonUtils.setTextViewStyle(context, categoryListOptionTwoCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
            categoryListOptionThreeCheckBox = v.findViewById(R.id.settings_option_category_list_option_three);
            CommonUtils.setTextViewStyle(context, categoryListOptionThreeCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
            categoryListOptionFourCheckBox = v.findViewById(R.id.settings_option_category_list_option_four);
            CommonUtils.setTextViewStyle(context, categoryListOptionFourCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
            categoryListOptionFiveCheckBox = v.findViewById(R.id.settings_option_category_list_option_five);
            CommonUtils.setTextViewStyle(context, categoryListOptionFiveCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            LinearLayout optionOneLinearLayout = v.findViewById(R.id.settings_layout_option_one);
            optionOneLinearLayout.setVisibility(View.VISIBLE);
            optionOneEditText = v.findViewById(R.id.settings_layout_option_one_value);
            CommonUtils.setTextViewStyle(context, optionOneEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        } else {
            // Hides both sections. A missing id raises NoSuchFieldError, and a view missing from
            // the layout causes an exception on setVisibility; both are only logged.
            try{
                LinearLayout optionCategoryLinearLayout = v.findViewById(R.id.settings_layout_option_category_list);
                optionCategoryLinearLayout.setVisibility(View.GONE);
                LinearLayout optionOneLinearLayout = v.findViewById(R.id.settings_layout_option_one);
                optionOneLinearLayout.setVisibility(View.GONE);
            }catch (NoSuchFieldError ex){
                Log.d(TAG, "Exception Occurred: "+ ex.getMessage());
            }catch(Exception ex){
                Log.v(TAG, "Exception Occurred::"+ex.getMessage());
                ex.printStackTrace();
            }
        }

        LoginButton authButton = v.findViewById(R.id.authButton);
        // Requests only the public_profile permission. The callbacks below only log the outcome.
        authButton.setReadPermissions(Arrays.asList("public_profile"));

        callbackManager = CallbackManager.Factory.create();
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.v(TAG, "[Facebook] Logged In: " + loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                Log.v(TAG, "[Facebook] Log-in Canceled");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.v(TAG, "[Facebook]Exception: " + exception.toString());
            }
        });

        // Each watcher clears the error that isUserDataValid set as soon as the user edits the
        // field. The DOB watcher fires when the picker writes a date.
        firstNameEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                firstNameEditText.setError(null);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        lastNameEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                lastNameEditText.setError(null);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        dobEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                dobEditText.setError(null);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        // Brands without a required gender get a free-choice field in place of the switch. Like
        // the DOB field it is not focusable, so taps open the selection dialog through onClick.
        if (!iBrandProperties.isGenderRequired()) {
            genderSwitch.setVisibility(View.GONE);
            optionalGenderLinearLayout.setVisibility(View.VISIBLE);
            optionalGenderEditText.setFocusable(false);
            optionalGenderEditText.setClickable(true);
            optionalGenderEditText.setOnClickListener(this);
        }
        if (!iBrandProperties.isLastNameRequired()) {
            // Optional names get a hint that differs from the required wording set in the layout.
            lastNameEditText.setHint(R.string.sign_up_last_name_caption);
        }
        if (!iBrandProperties.isFirstNameRequired()) {
            firstNameEditText.setHint(R.string.sign_up_first_name_caption);
        }

        return v;
    }

    private boolean isGCMRegistered() {
        // Reads the boolean preference that records server registration, and this value decides
        // the toggle's initial state.
        return CommonUtils.getBooleanPreference(getActivity().getApplicationContext(), "gcmRegisteredWithServer");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted terms screen with request code 8448 is handled here. The checkbox
        // states come back in the same extras that were sent, defaulting to false when absent.
        if (requestCode == 8448 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isChecked = data.getBooleanExtra("tou_key_is_checked", false);
                termsOfUseCheckBox.setChecked(isChecked);
                if (iBrandProperties.isEmailSubscribeRequired() && emailSubscribeCheckBox != null) {
                    boolean isCheckedEs = data.getBooleanExtra("es_key_is_checked", false);
                    emailSubscribeCheckBox.setChecked(isCheckedEs);
                }
            }
            // Restores the caption without the highlight and makes it tappable again, undoing the
            // click handler's changes.
            termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
            termsOfUse.setClickable(true);
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStop() {
        // unbindService throws IllegalArgumentException when nothing is bound, for example after
        // onResume found a cached response. The catch keeps onStop from failing in that case.
        try {
            thisActivity.unbindService(userManagementServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Error Occurred: " + ex.getMessage());
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        //Clear the Cache
        IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().remove(CACHE_KEY_SETTINGS_RESPONSE);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity for the buttons and by id for the DOB and gender fields.
        if (v == saveButton) {
            Log.d(TAG, "Save button pressed");
            // Errors are cleared only after validation passes, so a failed save leaves its error
            // marks visible.
            if (isUserDataValid()) {
                isUpdatingUserDetails = true;
                clearErrorText();
                updateUserDetails();
                // The toggle state is saved right after the update is sent, whatever the update's
                // outcome turns out to be.
                SharedPreferences sharedPreferences = IncentivioAplication.getContext().getSharedPreferences(
                        "myPreference",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isGCMEnabled", pushNotificationToggleButton.isChecked());
                editor.apply();
            }
        } else if (v.getId() == R.id.dob) {
            openDatePicker();
        } else if (v == changePwdButton) {
            Log.d(TAG, "Change Password button clicked.");
            // Highlights the whole caption and disables it. openChangePwdActivity schedules the
            // undo.
            Spannable spanText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.settings_change_pwd_button_caption_html)));
            spanText.setSpan(new BackgroundColorSpan(-16735284), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            changePwdButton.setText(spanText);
            changePwdButton.setClickable(false);
            openChangePwdActivity();
        } else if (v.getId() == R.id.settings_fragment_edit_text_gender) {
            Log.d(TAG, "Optional Gender Edit Text field clicked.");
            openGenderSelectionDialog();
        }
    }

    //Implemented for Optional Gender Selection
    private void openGenderSelectionDialog() {
        // The initial selection -1 means no item is preselected. The chosen text is written to the
        // field as is, and getGenderSelected later maps it back by comparing it with string
        // resources.
        String[] genderItems = getResources().getStringArray(R.array.optional_gender_selection);
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, genderItems);
        AlertDialog.Builder genderBuilder = new AlertDialog.Builder(getActivity()).setTitle(R.string.sign_up_optional_gender_dialog_title)
                .setSingleChoiceItems(genderAdapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        optionalGenderEditText.setText(genderItems[which]);
                        dialog.cancel();
                    }
                });
        AlertDialog genderAlert = genderBuilder.create();
        genderAlert.show();
    }


    /**
     * The phone and postal code fields may be null depending on brand and layout, so they are
     * checked first.
     */
    private void clearErrorText() {
        firstNameEditText.setError(null);
        lastNameEditText.setError(null);
        emailEditText.setError(null);
        dobEditText.setError(null);
        termsOfUseCheckBox.setError(null);
        if (phoneNumberMaskedEditText != null) {
            phoneNumberMaskedEditText.setError(null);
        }
        if (postalCodeEditText != null) {
            postalCodeEditText.setError(null);
        }
    }

    private void openDatePicker() {
        // The isAdded check stops a second show while the dialog is already up. resetSelection
        // saves the current date so that canceling can restore it.
        if (datePickerFragment == null) {
            datePickerFragment = new DobPickerFragment();
        }
        if (!datePickerFragment.isAdded()) {
            datePickerFragment.resetSelection();
            datePickerFragment.show(getFragmentManager(), "datePicker");
        }

    }

    /**
     * The caption and clickability are restored on a one-second timer on the main thread rather
     * than on return from the activity. The isAdded check guards getString, which needs an
     * attached fragment; setClickable runs either way.
     */
    private void openChangePwdActivity() {
        Intent changePwd = new Intent(getActivity(),
                ChangePasswordActivity.class);
        thisActivity.startActivity(changePwd);
        //After returning back from the ChangePasswordActivity, change this text
        //change_pwd_button back to normal
        Handler handler = new Handler();

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Change back the settings_change_pwd_button_caption_html back to its original value
                if (isAdded()) {
                    changePwdButton.setText(Html.fromHtml(getString(R.string.settings_change_pwd_button_caption_html)));
                }
                changePwdButton.setClickable(true);
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Checks every rule without stopping at the first failure, so all invalid fields show their
     * errors at once. Any false result blocks the save in onClick.
     */
    private boolean isUserDataValid() {
        boolean result = true;

        if (iBrandProperties.isFirstNameRequired() && (firstNameEditText.getText() == null
                || (Validator.isEmpty(firstNameEditText.getText().toString().trim())))) {
            firstNameEditText.setError(getString(R.string.first_name_empty_error));
            result = false;
        }
        if (iBrandProperties.isLastNameRequired() && (lastNameEditText.getText() == null
                || (Validator.isEmpty(lastNameEditText.getText().toString().trim())))) {
            lastNameEditText.setError(getString(R.string.last_name_empty_error));
            result = false;
        }
        // An empty email is always an error. Its format is only checked when the brand requires an
        // email.
        if (emailEditText.getText().toString().matches("")) {
            emailEditText.setError(getString(R.string.email_empty_error));
            result = false;
        } else if (iBrandProperties.isEmailRequired()
                && (emailEditText.getText() == null || !Validator.isValidEmail(emailEditText.getText().toString().trim()))) {
            emailEditText.setError(getString(R.string.email_invalid_error));
            result = false;
        }
        if (iBrandProperties.isDOBRequired() && (dobEditText.getText() == null || Validator.isEmpty(dobEditText.getText().toString().trim()))) {
            dobEditText.setError("Please select your date of birth");
            result = false;
        }


        // When the phone number is optional, fewer than ten digits is an error unless the field
        // holds no digits at all, because getPhoneNumber then returns a single space. Examples:
        // "(555) 12" has 5 digits and fails; an empty field passes; "(555) 123-4567" has 10 digits
        // and passes.
        if (phoneNumberMaskedEditText != null && !iBrandProperties.isPhoneNumberRequired() && (phoneNumberMaskedEditText.getText() == null
                || getPhoneNumbersCount() < 10) && !getPhoneNumber().equalsIgnoreCase(" ")) { //It is because when no digits are available in the editText field
            phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
            result = false;
        }

        // When the phone number is required, fewer than ten digits is always an error, including
        // an empty field.
        if (phoneNumberMaskedEditText != null && iBrandProperties.isPhoneNumberRequired() && (phoneNumberMaskedEditText.getText() == null
                || getPhoneNumbersCount() < 10)){
            phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
            result = false;
        }


        if (incentivioAplication.getBrand().isPostalCodeRequired() && postalCodeEditText != null) {
            //Postal code is optional, However if the postal code is present, it should be valid
            if (postalCodeEditText.getText() != null && (!Validator.isEmpty(postalCodeEditText.getText().toString().trim()))) {
                if (Validator.isValidPostalCode(postalCodeEditText.getText().toString().trim())) {
                    postalCodeEditText.setError(null);
                } else {
                    postalCodeEditText.setError(getString(R.string.postal_code_invalid_error));
                    result = false;
                }
            } else {
                postalCodeEditText.setError(null);
            }
        }

        // An unchecked terms box shows an alert with an OK button that does nothing but close it,
        // and the save fails.
        if (!termsOfUseCheckBox.isChecked()) {
            AlertDialog.Builder ad = new AlertDialog.Builder(context);
            ad.setMessage(getString(R.string.terms_of_use_not_accept_error));
            ad.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                }
            });
            ad.show();
            result = false;
        }
        return result;
    }

    /**
     * Strips every non-digit, so "(555) 123-4567" becomes "5551234567". A field without digits
     * yields a single space. That value is what the optional-phone rule tests for, and it is what
     * the request carries.
     */
    private String getPhoneNumber() {
        String digits = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
        if (digits.matches("")) {
            digits = " ";
        }
        return digits;
    }

    /**
     * Counts only digits, so the mask's brackets, spaces and dash do not count toward the ten
     * required.
     */
    private int getPhoneNumbersCount() {
        String digits = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
        int count = digits.length();
        return count;
    }

    /**
     * Returns the trimmed postal code, or null when the brand does not use one, the field is
     * absent or the text is blank.
     */
    private String getPostalCode() {
        if (incentivioAplication.getBrand().isPostalCodeRequired()
                && postalCodeEditText != null && !postalCodeEditText.getText().toString().trim().equalsIgnoreCase("")) {
            return postalCodeEditText.getText().toString().trim();
        }

        return null;
    }

    //Generate the UserDetails request from the form fields
    private UpdateUserDetailsRequest generateUserUpdateData() {
        UpdateUserDetailsRequest updateUserAccountRequest = new UpdateUserDetailsRequest();
        // Blank first and last names are sent as null, while the email is sent trimmed as typed.
        updateUserAccountRequest.setFirstName(firstNameEditText.getText().toString().trim().equalsIgnoreCase("") ? null : firstNameEditText.getText().toString().trim());
        updateUserAccountRequest.setLastName(!lastNameEditText.getText().toString().trim().equalsIgnoreCase("") ? lastNameEditText.getText().toString().trim() : null);
        updateUserAccountRequest.setGender(getGenderSelected());
        updateUserAccountRequest.setEmail((emailEditText.getText().toString().trim()));
        if (phoneNumberMaskedEditText != null) {
            updateUserAccountRequest.setPhoneNumber(getPhoneNumber());
        }
        // An Address is attached whenever the field exists, even when getPostalCode returns null.
        if (postalCodeEditText != null) {
            Address address = new Address();
            address.setPostalCode(getPostalCode());
            updateUserAccountRequest.setAddress(address);
        }
        updateUserAccountRequest.setDateOfBirth(getDOBSelected());
        // The language preference and acquisition channel are fixed values for every update.
        updateUserAccountRequest.setBaseLanguagePrefrerence("EN");
        updateUserAccountRequest.setHowAcquired("THROUGH_AN_ANDROID");
        updateUserAccountRequest.setExtendedAttributes(getExtendedAttributes());
        // Copies the profile image URL from the details cached by onGetUserDetailsSuccess, so the
        // update carries the image URL the server last returned.
        UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");
        if (userDetailsResponse != null) {
            updateUserAccountRequest.setUserProfileImageUrl(userDetailsResponse.getUserProfileImageUrl());
        }
        return updateUserAccountRequest;
    }

    private String getDOBSelected() {
        // Returns null when no date is held, or when the field shows the "rather not say" text
        // even though a date string remains.
        return (!dateOfBirth.equalsIgnoreCase("") && !dobEditText.getText().toString().trim().equalsIgnoreCase(getString(R.string.dob_optional_selection_i_d_rather_not_say_text))) ? dateOfBirth : null;
    }

    private void setDOBReceived(String dobReceived) {
        if (dobReceived != null) {
            dateOfBirth = dobReceived;
            // A server date such as "1990-03-07" is parsed and shown as "03-07-1990". If parsing
            // fails, dateOfBirth still keeps the received string but the field text is left
            // unchanged.
            Calendar cal = getParseDateCalendar(dateOfBirth, "yyyy-MM-dd");
            if (cal != null) {
                dobEditText.setText(formatDate(cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
            }
        } else {
            // A missing date shows the "rather not say" text, which getDOBSelected turns back into
            // null.
            dateOfBirth = "";
            dobEditText.setText(R.string.dob_optional_selection_i_d_rather_not_say_text);
        }
    }

    /**
     * In the DEFAULT login flow a checked switch means FEMALE and an unchecked one MALE. Other
     * flows compare the text field with the female and male strings, and any other text, including
     * an empty field, gives null.
     */
    private String getGenderSelected() {
        //loginFlow flag is to determine if DEFAULT flow or CUSTOM flow login was done.
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT ?
                genderSwitch.isChecked() ? "FEMALE" : "MALE" :
                (optionalGenderEditText.getText().toString().trim().equalsIgnoreCase(context.getResources().getString(R.string.optional_gender_selection_female_text)) ? "FEMALE" :
                        optionalGenderEditText.getText().toString().trim().equalsIgnoreCase(context.getResources().getString(R.string.optional_gender_selection_male_text)) ? "MALE" : null);
    }

    private void setGender(String gender) {
        // In the DEFAULT flow only an exact "FEMALE" checks the switch; any other value leaves it
        // as it was. Other flows match case-insensitively and show the "rather not say" text for
        // anything else, including null.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
            if (gender != null && gender.equals("FEMALE")) {
                genderSwitch.setChecked(true);
            }
        } else {
            if (gender != null && gender.equalsIgnoreCase("FEMALE")) {
                optionalGenderEditText.setText(R.string.optional_gender_selection_female_text);
            } else if (gender != null && gender.equalsIgnoreCase("MALE")) {
                optionalGenderEditText.setText(R.string.optional_gender_selection_male_text);
            } else {
                optionalGenderEditText.setText(R.string.gender_optional_selection_i_d_rather_not_say_text);
            }
        }
    }

    @Override
    public void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse) {
        stopProgressDialog();
        // A null response is only logged; the progress dialog has already been stopped.
        if (userDetailsResponse == null) {
            Log.d(TAG, "Empty result received for User account details");
        } else {
            // The response is stored twice: "user_details_cache" supplies the profile image URL
            // for updates, and the settings key lets onResume skip reloading.
            IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().put("user_details_cache", userDetailsResponse);
            IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().put(CACHE_KEY_SETTINGS_RESPONSE, userDetailsResponse);
            setValues(userDetailsResponse);
            if(isUserUpdatedSuccessfully){
                // Reached after a successful update whose drawer-profile path rebinds the service.
                // The form is refilled first, then the screen is left.
                thisActivity.onBackPressed();
            }
        }
    }

    private void setValues(UserDetailsResponse userDetailsResponse) {
        // The literal text "null" from the server is treated like a missing name and shown as
        // empty.
        firstNameEditText.setText(userDetailsResponse.getFirstName() != null && !userDetailsResponse.getFirstName().equalsIgnoreCase("null") ? userDetailsResponse.getFirstName() : "");
        lastNameEditText.setText(userDetailsResponse.getLastName() != null && !userDetailsResponse.getLastName().equalsIgnoreCase("null") ? userDetailsResponse.getLastName() : "");
        setDOBReceived(userDetailsResponse.getDateOfBirth());
        emailEditText.setText(userDetailsResponse.getEmail());
        setGender(userDetailsResponse.getGender());
        if (iBrandProperties.isUserInfoExtendedAttributesEnabled()) {
            setExtendedAttributes(userDetailsResponse.getExtendedAttributes());
        }
        if (phoneNumberMaskedEditText != null && !CommonUtils.isStringEmpty(userDetailsResponse.getPhoneNumber())) {
            phoneNumberMaskedEditText.setText(userDetailsResponse.getPhoneNumber());
        }
        if (postalCodeEditText != null && userDetailsResponse.getAddress() != null && userDetailsResponse.getAddress().getPostalCode() != null) {
            postalCodeEditText.setText(userDetailsResponse.getAddress().getPostalCode());
        }
        //Not editable for employees
        if (!iBrandProperties.isFirstNameLastNameEditable() && userDetailsResponse.getExtendedAttributes() != null &&
                "TRUE".equalsIgnoreCase(userDetailsResponse.getExtendedAttributes().get("EMPLOYEE"))) {
            firstNameEditText.setEnabled(false);
            lastNameEditText.setEnabled(false);
            firstNameEditText.setBackgroundResource(R.color.edit_text_disabled_color);
            lastNameEditText.setBackgroundResource(R.color.edit_text_disabled_color);
        }

        if (iBrandProperties.isMovieDetailsRequired() && userDetailsResponse.getExtendedAttributes() != null) {
            if (favoriteMovieEditText != null) {
                favoriteMovieEditText.setText(userDetailsResponse.getExtendedAttributes().get(getString(R.string.sign_up_favorite_movie_attribute_key)));
                InputFilter[] filterArray = new InputFilter[1];
                // Limits both movie fields to the length from an integer resource. The filter
                // replaces any filters the fields already had.
                filterArray[0] = new InputFilter.LengthFilter(getActivity().getResources().getInteger(R.integer.extended_attributes_text_length));
                favoriteMovieEditText.setFilters(filterArray);
            }
            if (favoriteMovieQuoteEditText != null) {
                favoriteMovieQuoteEditText.setText(userDetailsResponse.getExtendedAttributes().get(getString(R.string.sign_up_favorite_movie_quote_attribute_key)));
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(getActivity().getResources().getInteger(R.integer.extended_attributes_text_length));
                favoriteMovieQuoteEditText.setFilters(filterArray);
            }
            if (barDisplayCheckBox != null) {
                String checkBoxValueString = userDetailsResponse.getExtendedAttributes().get(getString(R.string.sign_up_bar_display_check_box_value_attribute_key));
                boolean checkBoxValue = Boolean.parseBoolean(checkBoxValueString);
                // The stored flag is inverted for display: an attribute of "TRUE" leaves the box
                // unchecked, and a missing or other value checks it. getExtendedAttributes applies
                // the same inversion when saving.
                barDisplayCheckBox.setChecked(!(checkBoxValue));
            }
        }

        if (iBrandProperties.isEmailSubscribeRequired() && userDetailsResponse.getExtendedAttributes() != null) {
            String checkBoxValueString = userDetailsResponse.getExtendedAttributes().get(getString(R.string.sign_up_email_subscribe_check_box_value_attribute_key));
            boolean checkBoxValue = Boolean.parseBoolean(checkBoxValueString);
            // Uses the attribute directly, so only "true" ignoring case checks the box, and a
            // missing key unchecks it.
            emailSubscribeCheckBox.setChecked(checkBoxValue);
        }
    }

    //Implemented for Extended Attributes
    private HashMap<String, String> getExtendedAttributes() {
        // Keys and category names come from string resources, so both are fixed per brand build.
        // Sections are added only for the features the brand enables.
        HashMap<String, String> extendedAttributes = new HashMap<>();
        if (iBrandProperties.isUserInfoExtendedAttributesEnabled()) {
            if (optionOneEditText != null && !optionOneEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_layout_option_one_value), optionOneEditText.getText().toString().trim());
            } else {
                // A blank option-one field is sent as a null value under its key rather than
                // leaving the key out.
                extendedAttributes.put(getResources().getString(R.string.sign_up_layout_option_one_value), null);
            }

            //Extended Attributes category List
            ArrayList<String> categoryArray = new ArrayList<>();
            if (categoryListOptionOneCheckBox != null && categoryListOptionOneCheckBox.isChecked()) {
                categoryArray.add(getResources().getString(R.string.sign_up_option_category_list_option_one));
            }
            if (categoryListOptionTwoCheckBox != null && categoryListOptionTwoCheckBox.isChecked()) {
                categoryArray.add(getResources().getString(R.string.sign_up_option_category_list_option_two));
            }
            if (categoryListOptionThreeCheckBox != null && categoryListOptionThreeCheckBox.isChecked()) {
                categoryArray.add(getResources().getString(R.string.sign_up_option_category_list_option_three));
            }
            if (categoryListOptionFourCheckBox != null && categoryListOptionFourCheckBox.isChecked()) {
                categoryArray.add(getResources().getString(R.string.sign_up_option_category_list_option_four));
            }
            if (categoryListOptionFiveCheckBox != null && categoryListOptionFiveCheckBox.isChecked()) {
                categoryArray.add(getResources().getString(R.string.sign_up_option_category_list_option_five));
            }
            // Joins the checked categories into a bracketed list of single-quoted names separated
            // by commas. With options one and three checked the value is [ + 'one' + , + 'three' +
            // ], and with none checked it is "[]". setExtendedAttributes reads it back with
            // JSONArray, which accepts single-quoted strings.
            String categoryString = "[";
            for (int i = 0; i < categoryArray.size(); i++) {
                categoryString += ("'" + categoryArray.get(i) + "'");
                if (i < (categoryArray.size() - 1)) {
                    categoryString += ",";
                }
            }
            categoryString += "]";
            extendedAttributes.put(getResources().getString(R.string.sign_up_option_category_list_option_value), categoryString);
        }
        //Postal Code
        if (incentivioAplication.getBrand().isPostalCodeRequired()) {
            // The postal code is also sent as an extended attribute, and it may be null here as
            // well.
            extendedAttributes.put(getResources().getString(R.string.sign_up_postal_code_attribute_key), getPostalCode());
        }
        if (incentivioAplication.getBrand().isMovieDetailsRequired()) {
            if (favoriteMovieEditText != null && !favoriteMovieEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_attribute_key), favoriteMovieEditText.getText().toString().trim());
            } else {
                // Blank movie fields are sent as empty strings, unlike option one, which is sent
                // as null.
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_attribute_key), "");
            }
            if (favoriteMovieQuoteEditText != null && !favoriteMovieQuoteEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_quote_attribute_key), favoriteMovieQuoteEditText.getText().toString().trim());
            } else {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_quote_attribute_key), "");
            }
            if (barDisplayCheckBox != null) {
                // A checked box is saved as "FALSE" and an unchecked one as "TRUE", matching the
                // inverted display in setValues.
                if (barDisplayCheckBox.isChecked()) {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_bar_display_check_box_value_attribute_key), "FALSE");
                } else {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_bar_display_check_box_value_attribute_key), "TRUE");
                }
            }
        }
        if (incentivioAplication.getBrand().isEmailSubscribeRequired()) {
            if (emailSubscribeCheckBox != null) {
                // Saved as "TRUE" or "FALSE" directly. Nothing is added when the checkbox is
                // absent from the layout.
                if (emailSubscribeCheckBox.isChecked()) {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_email_subscribe_check_box_value_attribute_key), "TRUE");
                } else {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_email_subscribe_check_box_value_attribute_key), "FALSE");
                }
            }

        }

        return extendedAttributes;
    }

    //Implemented for Extended Attributes
    private void setExtendedAttributes(HashMap<String, String> extendedAttributes) {
        // Option one is filled only when its key exists and the field was created for extended
        // attributes.
        if (extendedAttributes != null && extendedAttributes.containsKey(getResources().getString(R.string.sign_up_layout_option_one_value))
                && optionOneEditText != null) {
            optionOneEditText.setText(extendedAttributes.get(getResources().getString(R.string.sign_up_layout_option_one_value)));
        }
        if(extendedAttributes != null && extendedAttributes.containsKey(getResources().getString(R.string.sign_up_option_category_list_option_value))) {
            //Handling for update.
            Log.v(TAG,"Extended Attributes:CategoryList::"+(String)extendedAttributes.get(getResources().getString(R.string.sign_up_option_category_list_option_value)));
            try{
                // Parses the stored category string as a JSON array and checks each box whose
                // resource name equals an entry, ignoring case. Boxes are only ever checked here,
                // never cleared. Any parse or lookup failure is logged, and whatever boxes were
                // already checked stay as they are.
                JSONArray categoryJsonArray = new JSONArray(extendedAttributes.get(getResources().getString(R.string.sign_up_option_category_list_option_value)));
                for(int i=0; i<categoryJsonArray.length(); i++){
                    String category = categoryJsonArray.getString(i);
                    if(category != null){
                        if(category.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_one)) && categoryListOptionOneCheckBox != null){
                            categoryListOptionOneCheckBox.setChecked(true);
                        }
                        if(category.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_two)) && categoryListOptionTwoCheckBox != null){
                            categoryListOptionTwoCheckBox.setChecked(true);
                        }
                        if(category.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_three)) && categoryListOptionThreeCheckBox != null){
                            categoryListOptionThreeCheckBox.setChecked(true);
                        }
                        if(category.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_four)) && categoryListOptionFourCheckBox != null){
                            categoryListOptionFourCheckBox.setChecked(true);
                        }
                        if(category.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_five)) && categoryListOptionFiveCheckBox != null){
                            categoryListOptionFiveCheckBox.setChecked(true);
                        }
                    }
                }

            }catch (JSONException e) {
                Log.v(TAG,"Extended Attributes:JSONException::"+e.getMessage());
                e.printStackTrace();
            }catch (NoSuchFieldError ex){
                Log.v(TAG,"Extended Attributes:NoSuchFieldError::"+ex.getMessage());
                ex.printStackTrace();
            }
            catch (Exception ex){
                Log.v(TAG,"Extended Attributes:Exception::"+ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onGetUserDetailsError(IncentivioException error) {
        stopProgressDialog();
        // An error with no description shows nothing beyond stopping the progress dialog.
        if (error.getErrorDescription() != null) {
            // Token errors ask the host, when one is attached, to show sign-in instead of an
            // alert.
            if (error.getErrorDescription().equalsIgnoreCase("invalid_token") || error.getErrorDescription().equalsIgnoreCase("unauthorized")) {
                if (baseFragmentStatusListener != null ) {
                    baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
                }
            } else if (error.getErrorMessage() != null && !error.getErrorMessage().equalsIgnoreCase("Error") && error.getErrorDescription() != null && !error.getErrorDescription().equalsIgnoreCase("Error")) {
                // A server description other than "Error" is shown as a CUSTOM_ERROR, whose
                // buttons the alert listener ignores. Anything else gets the generic dialog, where
                // retry fetches again.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription());
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    }

    @Override
    public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {
        stopProgressDialog();
        // Cleared before the outcome is handled, so a later retry from an alert would fetch
        // details rather than update.
        isUpdatingUserDetails = false;
        if (updateUserDetailsResponse == null) {
            Toast.makeText(getActivity(), R.string.message_user_account_update_failed, Toast.LENGTH_LONG).show();
        } else {
            // Only status 200 counts as success. Another status shows no message, removes the
            // cache and leaves the screen open.
            if (updateUserDetailsResponse.getStatusCode() == 200) {
                Toast.makeText(getActivity(), R.string.message_user_account_update_success, Toast.LENGTH_LONG).show();
                isUserUpdatedSuccessfully = true;
            }
            IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().remove(CACHE_KEY_SETTINGS_RESPONSE);
            if(incentivioAplication.getBrand().isDrawerProfileEnabled()){
                try{
                    // Unbinding and binding again makes onServiceConnected run once more, which
                    // fetches fresh details. onGetUserDetailsSuccess then refills the form and
                    // leaves the screen.
                    thisActivity.unbindService(userManagementServiceConnection);
                    loadUserDetailsFromService();
                }catch (Exception ex){
                    Log.v(TAG, "Error Occurred: " + ex.getMessage());
                }

            }else if(isUserUpdatedSuccessfully) {
                // Without the drawer profile, a successful update leaves at once: back navigation
                // with bottom tabs, otherwise MainActivity loads the home fragment.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
                    thisActivity.onBackPressed();
                } else {
                    FragmentManager fragmentManager = getFragmentManager();
                    ((MainActivity) getActivity()).loadHomeFragment(fragmentManager);
                }
            }
        }
    }

    @Override
    public void onUpdateUserDetailsError(IncentivioException error) {
        stopProgressDialog();
        // Same sign-in redirect as for a failed fetch. Here a null description does not stop the
        // other branches from being checked.
        if (error.getErrorDescription() != null && (error.getErrorDescription().equalsIgnoreCase("invalid_token") || error.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            if (baseFragmentStatusListener != null ) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else if (error.getErrorMessage() != null && !(error.getErrorMessage()).equalsIgnoreCase("Error") &&
                !(error.getErrorMessage()).equalsIgnoreCase("Exception Occurred.") && error.getErrorDescription() != null && !error.getErrorDescription().equalsIgnoreCase("Error")) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription());
        } else if (error.getErrorMessage() != null && (error.getErrorMessage()).equalsIgnoreCase("Exception Occurred.") && error.getErrorDescription() != null && error.getErrorDescription().contains("javax.net.ssl.SSLException")) { //SSL certificate issue is handled here
            CommonUtils.displayAlertDialog(getActivity().getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    private void showProgressDialog() {
        // The dialog is built lazily and cannot be canceled, so the user waits for the callback,
        // which always stops it first.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(thisActivity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // Only a showing dialog is dismissed and dropped; otherwise the current instance is kept.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void getUserDetails() {
        // Offline, a no-internet dialog appears without calling the service. Its retry comes back
        // here because no update is pending.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            showProgressDialog();
            try {
                // Requires a connected service. The result arrives later through
                // onGetUserDetailsSuccess or onGetUserDetailsError.
                userManagementService.getUserAccountDetails();
            } catch (IncentivioException e) {
                e.printStackTrace();
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private void updateUserDetails() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            showProgressDialog();
            try {
                // The request is built from the form at send time, so a retry sends the fields as
                // they are then. A thrown IncentivioException is shown as a no-internet dialog.
                userManagementService.updateUserAccountDetails(generateUserUpdateData());
            } catch (IncentivioException e) {
                e.printStackTrace();
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every activity started for a result from this fragment, such as the terms screen, gets
        // the screen-up transition.
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(thisActivity);
    }

    /**
     * Runs push register or unregister off the main thread with the toggle's new state as its only
     * parameter. It saves that state to the isGCMEnabled preference and re-enables the toggle when
     * done.
     */
    class GCMServiceManageAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            boolean isChecked = params[0];
            // The device id comes from the "gcmDeviceId" preference and is passed as is, even when
            // empty.
            String gcmID = CommonUtils.getStringPreference(thisActivity.getApplicationContext(), "gcmDeviceId");
            boolean result = false;
            if (isChecked) {
                ServerUtilities.register(thisActivity, gcmID);
            } else {
                ServerUtilities.unregister(thisActivity, gcmID);
            }
            CommonUtils.saveBooleanPreference(thisActivity, "isGCMEnabled", isChecked);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Activity activity = getActivity();
            // The toggle is re-enabled only while the fragment is attached and its activity has
            // window focus; otherwise it stays disabled.
            if (activity != null && activity.hasWindowFocus()) {
                pushNotificationToggleButton.setEnabled(true);
            }
        }
    }

    // --------------------------- DatePicker DialogFragment
    public static class DobPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Created lazily in onCreateDialog and kept across shows, so a DOB text that cannot be
         * parsed leaves the picker on the last date used.
         */
        Calendar c;
        /**
         * When false, onDateSet clears dateOfBirth instead of storing the picked date. The "rather
         * not say" button and cancel set it false; resetSelection sets it true.
         */
        boolean setDate = true;
        /**
         * The date held before the current show, restored by onCancel.
         */
        String previousDateOfBirth = "";

        public DobPickerFragment() {
            // Empty constructor required for DialogFragment
        }

        // Starts from the date in the DOB field when it can be parsed
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (c == null) {
                c = Calendar.getInstance();
            }

            // Builds a US-locale parser from the device's short date pattern. Dashes become
            // slashes, so the displayed "03-07-1990" becomes "03/07/1990", which parses with a
            // month-first pattern such as M/d/yyyy. If parsing fails, the exception is printed and
            // c keeps its earlier value.
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(((SimpleDateFormat) DateFormat.getDateFormat(context)).toPattern(), Locale.US);
                c.setTime(simpleDateFormat.parse(dobEditText.getText().toString().trim().replace('-', '/')));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // Caps the picker at the current moment so a future birth date cannot be chosen.
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            // When the brand does not require a date of birth, the negative button becomes "rather
            // not say". It writes that text into the field and clears dateOfBirth, and
            // getDOBSelected then sends null.
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDOBRequired()) {
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.dob_optional_selection_i_d_rather_not_say_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDate = false;
                        dobEditText.setText(R.string.dob_optional_selection_i_d_rather_not_say_text);
                        dateOfBirth = "";
                        dialog.dismiss();
                    }
                });
            }
            return datePickerDialog;
        }

        /**
         * Called before each show so a new pick starts from an empty dateOfBirth; onDateSet
         * sets it again, and a cancel restores the previous value.
         */
        public void resetSelection() {
            setDate = true;
            previousDateOfBirth = dateOfBirth;
            dateOfBirth = "";
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            setDate = false;
            dateOfBirth = previousDateOfBirth;
            super.onCancel(dialog);
        }

        /**
         * Changes only the calendar, and only after onCreateDialog has created c. The next dialog
         * still starts from the field's text when that parses.
         */
        public void setDate(int year, int month, int day) {
            c.set(year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Stores the date in server form with a one-based month and no zero padding, and shows
            // it in display form. Example: year 1990, monthOfYear 2, day 7 gives dateOfBirth
            // "1990-3-7" and field text "03-07-1990". The error set by validation is cleared.
            if (setDate) {
                dateOfBirth = year + "-" + (monthOfYear + 1) + "-"
                        + dayOfMonth;
                dobEditText.setText(formatDate(year, monthOfYear, dayOfMonth));
                dobEditText.setError(null);
            } else {
                dateOfBirth = "";
            }

        }
    }

}
