/*
 * Shows the member's loyalty ID as a QR code or barcode image, and lets the user type in or change
 * that ID when the brand allows it. On creation the fragment registers itself as both
 * point-service listeners and asks for the point balance. The balance response's external ID, the
 * brand's member-card mode and a flag in shared preferences then decide whether the display panel
 * or the entry panel is shown. Saving sends the typed ID with setExternalID, and that call's
 * success callback stores the ID and renders its image. Images are built off the main thread by
 * GenerateCode, and isLoading and isSendingLoyaltyID record which request an alert's RETRY should
 * repeat.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.blur.BlurDrawable;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointExternalIDRequest;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointExternalIDServiceListener;
import com.ce.sdk.services.point.PointService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * This fragment is used for display Loyalty Id and Loyalty Card.
 */
public class LoyaltyCardFragment extends BaseFragment implements View.OnClickListener, PointBalanceListener, PointExternalIDServiceListener {
    private static final String TAG = LoyaltyCardFragment.class.getSimpleName();

    /**
     * Preference key, in the "myPreference" file, for the flag that saveData sets to true once an
     * ID is known; isAlreadyEnteredLoyaltyID reads it to choose the display panel.
     */
    private static final String IS_ALREADY_ENTERED_LOYALTY_ID = "is_already_entered_loyalty_id";
    /**
     * Preference key under which saveData stores the ID string itself.
     */
    private static final String ENTERED_LOYALTY_ID = "entered_loyalty_id";
    /**
     * Last known ID: the trimmed external ID from a balance response, or the trimmed text after a
     * successful save. switchToEnterLoyaltyIDMode uses it to prefill the edit box.
     */
    private String loyaltyID = null;
    /**
     * True from the start of getLoyaltyID until a balance success. The error callback leaves it
     * true, so RETRY on that error's alert asks for the balance again.
     */
    private boolean isLoading = false;
    /**
     * Set once an ID update is asked for; RETRY uses it to resend that update.
     */
    private boolean isSendingLoyaltyID = false;
    /**
     * Set on the first balance success. The delayed blur step only changes panels once this is
     * true.
     */
    private boolean isLoyaltyIDReceived = false;
    private boolean isBlurViewLoaded = true;

    /**
     * Shared service taken from ServiceConnectionsHolder. When it is null, getLoyaltyID and
     * setLoyaltyID send nothing and show no dialog.
     */
    private PointService pointService;

    /**
     * Non-null only between showProgressDialog and a dismissal, so repeated show calls reuse one
     * dialog instead of stacking several.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Created lazily by the delayed blur step; its bitmaps are recycled in onDestroy.
     */
    private BlurDrawable blurDrawable = null;
    private RelativeLayout relativeLayout = null;

    private EditText loyaltyIDEditText;
    private ImageButton editButton;
    private TextView loyaltyCardId;

    private TextView enterLoyaltyTitle;
    private TextView enterLoyaltyDescrip;
    private TextView displayLoyaltyTitle;
    private TextView displayLoyaltyDescrip;

    /**
     * The enter pair and the display pair below are toggled as opposites by the two switch
     * methods.
     */
    private LinearLayout enterCardLinearLayout;
    private LinearLayout enterCardButtonRow;
    private LinearLayout displayCardButtonRow;
    private LinearLayout displayCardLinearLayout;

    private ImageView qrCodeImageView;
    private Button saveButton;

    /**
     * Handles the buttons of every alert this fragment raises, both generic errors and no-internet
     * errors.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =
            new CustomAlertDialog.CustomAlertDialogListener() {
                @Override
                public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType type) {
                    // CUSTOM_ERROR alerts are ignored, so their buttons neither sign the user out
                    // nor retry.
                    if (type != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                        switch (event) {
                            case DISMISS:
                                Log.v(TAG, "Custom Alert Dialog dismissed.");
                                // Dismissing a generic or no-internet alert ends the session
                                // rather than just closing the alert.
                                CommonUtils.forceSignOut(getActivity());
                                break;
                            case RETRY:
                                Log.v(TAG, "Custom Alert Dialog retry clicked.");
                                // A pending balance load is checked first, so while isLoading is
                                // still true RETRY refetches the balance even if an ID update is
                                // also pending.
                                if (isLoading) {
                                    getLoyaltyID();
                                } else if (isSendingLoyaltyID) {
                                    setLoyaltyID();
                                }
                                break;
                        }
                    }
                }
            };

    // ---------------------- Life Cycle Methods ----------------------.

    public LoyaltyCardFragment() {
        Log.d(TAG, "[LoyaltyCardFragment]Creating Fragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are set before getLoyaltyID so the balance result reaches this fragment. The
        // request starts in onCreate, before onCreateView has run.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService != null) {
            pointService.setPointBalanceListener(this);
            pointService.setPointExternalIDServiceListener(this);
        }
        getLoyaltyID();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "[LoyaltyCardFragment]Creating View");
        View rootView;
        // A theme named CARD (in any letter case) gets the card layout. Every other theme gets the
        // plain layout, and its cancel link also gets a background color further down.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            rootView = inflater.inflate(R.layout.fragment_loyalty_card, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_loyalty, container, false);
        }

        final RelativeLayout mainRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_loyalty_card_main_relative_layout);
        final FrameLayout parentLayout = (FrameLayout) rootView.findViewById(R.id.fragment_loyalty_card_frame_layout);
        // The frame layout is the surface that later receives the blurred background.
        CommonUtils.setupSurface(parentLayout, getActivity());

        enterCardLinearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_loyalty_card_linear_layout_enter_card_number);
        enterCardButtonRow = (LinearLayout) rootView.findViewById(R.id.fragment_loyalty_card_enter_card_button_row);
        displayCardLinearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_loyalty_card_linear_layout_display_card_number);
        displayCardButtonRow = (LinearLayout) rootView.findViewById(R.id.fragment_loyalty_card_display_card_button_row);
        saveButton = (Button) rootView.findViewById(R.id.saveButton);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), saveButton, TextViewUtils.TextViewTypes.BUTTON);
        // Save, Done and Edit all go through this fragment's onClick, which tells them apart by
        // view ID.
        saveButton.setOnClickListener(this);

        // Display Card's Done button
        rootView.findViewById(R.id.fragment_loyalty_card_display_card_done_button).setOnClickListener(this);

        editButton = (ImageButton) rootView.findViewById(R.id.fragment_loyalty_card_display_card_edit_button);
        editButton.setOnClickListener(this);
        // Display Card's edit button
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getMemberCardMode() ==
                IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT) {
            editButton.setVisibility(View.GONE);
        }

        enterLoyaltyTitle = (TextView) rootView.findViewById(R.id.fragment_loyalty_card_enter_card_title);
        enterLoyaltyDescrip = (TextView) rootView.findViewById(R.id.fragment_loyalty_card_enter_card_description);
        displayLoyaltyTitle = (TextView) rootView.findViewById(R.id.fragment_loyalty_card_display_card_title);
        displayLoyaltyDescrip = (TextView) rootView.findViewById(R.id.fragment_loyalty_card_display_card_description);
        loyaltyCardId = (TextView) rootView.findViewById(R.id.fragment_loyalty_card_display_barcode_id);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), enterLoyaltyTitle, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), enterLoyaltyDescrip, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), displayLoyaltyTitle, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), loyaltyCardId, TextViewUtils.TextViewTypes.LOYALTY_CARD_ID);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), displayLoyaltyDescrip, TextViewUtils.TextViewTypes.LABELS);
        // Whether the display title is shown in capitals follows the app-wide setting.
        displayLoyaltyTitle.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        // Display loyalty Id.
        if (loyaltyCardId != null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowLoyaltyID()) {
                loyaltyCardId.setVisibility(View.VISIBLE);
            } else {
                loyaltyCardId.setVisibility(View.GONE);
            }
        }

        loyaltyIDEditText = (EditText) rootView.findViewById(R.id.fragment_loyalty_card_enter_card_edit_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), loyaltyIDEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        final TextView linkToCancel = (TextView) rootView.findViewById(R.id.link_to_cancel);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToCancel, TextViewUtils.TextViewTypes.LINKS);
        // Underlines the link's whole text with one span running from 0 to its length.
        SpannableString content = new SpannableString(linkToCancel.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        linkToCancel.setText(content);
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().
                equalsIgnoreCase("CARD"))
            linkToCancel.setBackgroundColor(getResources().getColor(R.color.background_color));
        // Any touch paints a fixed highlight color and returns false, so the click still fires.
        // The click handler then restores background_color.
        linkToCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                linkToCancel.setBackgroundColor(0xff00a3cc);
                return false;
            }
        });
        linkToCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "[LoyaltyCardFragment]Clicked Enter Card Cancel Button.");
                if (baseFragmentStatusListener != null) {
                    // Cancel returns to the home screen when a status listener is attached.
                    baseFragmentStatusListener.requestLoadFragment(LinkType.LOAD_HOME);
                }
                linkToCancel.setBackgroundColor(getResources().getColor(R.color.background_color));
            }
        });

        qrCodeImageView = (ImageView) rootView.findViewById(R.id.fragment_loyalty_card_display_car_qr_code_image);

        // When the app enables blurring, the work runs in two delayed steps. 500 ms after the view
        // is built, mainRelativeLayout is blurred into the frame's background. 250 ms later, the
        // panel choice is applied again from the current flags.
        if (IncentivioAplication.getIncentivioAplicationInstance().isBlurDetailViewBackground()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An existing BlurDrawable is reused rather than rebuilt.
                    if (blurDrawable == null) {
                        blurDrawable = new BlurDrawable(mainRelativeLayout, 75);
                    }
                    // setBackgroundDrawable is used below API 16 (JELLY_BEAN), and setBackground
                    // from that level on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        parentLayout.setBackgroundDrawable(blurDrawable);
                    } else {
                        parentLayout.setBackground(blurDrawable);
                    }
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isBlurViewLoaded = true;
                            // With the saved flag and a received ID, the display panel is shown
                            // and the dialog is closed. With a received ID only, entry mode is
                            // shown. If no ID has arrived yet, nothing changes and the balance
                            // callback chooses the panel itself.
                            if (isAlreadyEnteredLoyaltyID() && isLoyaltyIDReceived) {
                                switchToDisplayLoyaltyIDMode(true);
                            } else if (isLoyaltyIDReceived) {
                                switchToEnterLoyaltyIDMode();
                            }
                        }
                    }, 250);
                }
            }, 500);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Frees the blur bitmaps before the fragment goes away.
        if (blurDrawable != null) {
            blurDrawable.recycleBitmaps();
            blurDrawable = null;
        }
        if (relativeLayout != null) {
            // The background is detached and its callback cleared before its bitmaps are recycled,
            // so the view no longer holds the drawable when it is freed.
            BlurDrawable bd = (BlurDrawable) relativeLayout.getBackground();
            relativeLayout.setBackgroundResource(0);
            if (bd != null) {
                bd.setCallback(null);
                bd.recycleBitmaps();
            }
        }
        Log.v(TAG, "Destroying Loyalty Card Fragment.");
        super.onDestroy();
    }

    /**
     * With no connection, a NO_INTERNET alert is shown. If pointService is null, nothing happens.
     * isLoading is set first, so RETRY on either alert asks again; the progress dialog is shown
     * only after the call returns without throwing.
     */
    private void getLoyaltyID() {
        isLoading = true;
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (pointService != null) {
                try {
                    // The result comes back through onPointBalanceServiceSuccess or
                    // onPointBalanceServiceError.
                    pointService.getPointBalance();
                    showProgressDialog();
                } catch (IncentivioException exception) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
        } else {
            // Display Connection error
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private void setLoyaltyID() {
        // Input that is only whitespace counts as empty, e.g. "   " trims to length 0. It only
        // shows a toast and changes no flags.
        if (loyaltyIDEditText.getText().toString().trim().length() > 0) {
            // Set before the connection check, so RETRY on a NO_INTERNET alert also resends, as
            // long as isLoading is false.
            isSendingLoyaltyID = true;
            if (CommonUtils.isConnectionAvailable(getActivity())) {
                if (pointService != null) {
                    try {
                        // The trimmed text is sent, e.g. " 1234 " goes out as "1234". The result
                        // comes back through the external ID callbacks.
                        PointExternalIDRequest pointExternalIDRequest = new PointExternalIDRequest(loyaltyIDEditText.getText().toString().trim());
                        pointService.setExternalID(pointExternalIDRequest);
                        showProgressDialog();
                    } catch (IncentivioException exception) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                }
            } else {
                // Display Connection error
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }
        } else {
            Toast.makeText(IncentivioAplication.getContext(),
                    getString(R.string.toast_enter_loyalty_id_message),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isAlreadyEnteredLoyaltyID() {
        SharedPreferences pref = IncentivioAplication.getContext().
                getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        // Defaults to false when nothing has ever been saved.
        return pref.getBoolean(IS_ALREADY_ENTERED_LOYALTY_ID, false);
    }

    /**
     * Draws the same image as GenerateCode, but on the calling thread. The ID text is set first,
     * so it shows even when data is empty and no image is drawn. A WriterException is only logged,
     * and the image is left as it was.
     */
    private void generateCode(String data, ImageView img) {
        BarcodeFormat encodeFormat = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyIdDisplayFormat();
        if (loyaltyCardId != null && data != null) {
            loyaltyCardId.setText(data.toString());
        }
        Writer writer = new MultiFormatWriter();
        int width;
        int height;
        try {
            // QR is requested at 800x800 and other formats at 1000x500.
            if (encodeFormat == BarcodeFormat.QR_CODE) {
                width = 800;
                height = 800;
            } else {
                width = 1000;
                height = 500;
            }
            if (data == null || data.equalsIgnoreCase("")) {
                return;
            }
            BitMatrix bitMatrix = writer.encode(data, encodeFormat, width, height);
            // The bitmap takes its size from the returned matrix, not from the requested numbers.
            int bWidth = bitMatrix.getWidth();
            int bHeight = bitMatrix.getHeight();
            // RGB_565 uses two bytes per pixel and no alpha, e.g. an 800x800 matrix needs
            // 800*800*2 = 1,280,000 bytes.
            Bitmap ImageBitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.RGB_565);
            for (int x = 0; x < bWidth; x++) {
                for (int y = 0; y < bHeight; y++) {
                    // Each set matrix cell becomes a black pixel and each clear cell a white one.
                    ImageBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            if (ImageBitmap != null) {
                img.setImageBitmap(ImageBitmap);
                // 10 px padding on every side; FIT_CENTER scales the image to fit the view and
                // keeps its aspect ratio.
                img.setPadding(10, 10, 10, 10);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                Toast.makeText(IncentivioAplication.getContext(),
                        getString(R.string.toast_generating_qr_code_error_message),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    // ---------------------- Handle OnClick Listeners ----------------------.

    @Override
    public void onClick(View view) {
        // Save sends the typed ID, Done goes home, and Edit opens the entry panel.
        int id = view.getId();
        if (id == R.id.saveButton) {
            Log.d(TAG, "[LoyaltyCardFragment]Clicked Save Button.");
            setLoyaltyID();
        } else if (id == R.id.fragment_loyalty_card_display_card_done_button) {
            Log.d(TAG, "[LoyaltyCardFragment]Clicked Display Card Done Button.");
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.LOAD_HOME);
            }
        } else if (id == R.id.fragment_loyalty_card_display_card_edit_button) {
            Log.d(TAG, "[LoyaltyCardFragment]Clicked Display Card Edit Button.");
            switchToEnterLoyaltyIDMode();
        }
    }

    /**
     * Callers that start GenerateCode pass false, because its onPostExecute closes the dialog once
     * the image is ready.
     */
    private void switchToDisplayLoyaltyIDMode(boolean isStopProgressDialog) {
        enterCardLinearLayout.setVisibility(View.GONE);
        enterCardButtonRow.setVisibility(View.GONE);
        displayCardLinearLayout.setVisibility(View.VISIBLE);
        displayCardButtonRow.setVisibility(View.VISIBLE);
        if (isStopProgressDialog) {
            stopProgressDialog();
        }
    }

    /**
     * Only brands with an editable barcode get the entry panel. For other brands this shows only
     * the display button row and leaves the panels as they were. The dialog is closed in both
     * cases.
     */
    private void switchToEnterLoyaltyIDMode() {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBarCodeEditable()) {
            displayCardLinearLayout.setVisibility(View.GONE);
            displayCardButtonRow.setVisibility(View.GONE);
            enterCardLinearLayout.setVisibility(View.VISIBLE);
            enterCardButtonRow.setVisibility(View.VISIBLE);
            // The edit box is prefilled only with a non-null, non-empty ID, so a missing ID never
            // clears what the user typed.
            if (loyaltyID != null && !loyaltyID.equalsIgnoreCase("") && loyaltyID.length() > 0 && loyaltyIDEditText != null) {
                loyaltyIDEditText.setText(loyaltyID);
            }
        } else {
            displayCardButtonRow.setVisibility(View.VISIBLE);
        }
        stopProgressDialog();
    }

    // ---------------------- Handle progress dialog display ----------------------.

    private void showProgressDialog() {
        // If a dialog already exists, nothing happens. The dialog cannot be cancelled by the user
        // and is closed only through stopProgressDialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        // Clearing the field after dismissal lets the next showProgressDialog create a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Both values go into the "myPreference" file. commit writes them at once and blocks until
     * they are saved.
     */
    private void saveData(boolean isAlreadyHasLoyaltyID, String LoyaltyID) {
        SharedPreferences sharedPreferences = IncentivioAplication.getContext().
                getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_ALREADY_ENTERED_LOYALTY_ID, isAlreadyHasLoyaltyID);
        editor.putString(ENTERED_LOYALTY_ID, LoyaltyID);
        editor.commit();
    }

    // ---------------------- Handle http responses ----------------------.

    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse response) {
        Log.d(TAG, "[LoyaltyCardFragment:onPointBalanceServiceSuccess]Success " + response);
        // Clearing isLoading lets RETRY fall through to a pending ID update. Marking the ID as
        // received lets the delayed blur step choose a panel.
        isLoading = false;
        isLoyaltyIDReceived = true;
        // The display path runs when the brand forbids editing or an ID was saved earlier. If the
        // response or its external ID is null, no view change is made here; only the progress
        // dialog is closed.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getMemberCardMode()
                == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT ||
                isAlreadyEnteredLoyaltyID()) {
            // Display loyalty Id.
            if (response != null && response.getExternalId() != null) {
                // A blank ID is not saved, but GenerateCode still runs. With "", doInBackground
                // returns null, and onPostExecute shows an error toast and closes the dialog.
                loyaltyID = response.getExternalId().trim();
                if (!loyaltyID.equalsIgnoreCase("") && loyaltyID.length() > 0) {
                    saveData(true, loyaltyID);
                }
                // Runs asynchronously, so the dialog is left to its onPostExecute and false is
                // passed below.
                new GenerateCode(loyaltyID, qrCodeImageView).execute();
                switchToDisplayLoyaltyIDMode(false);
            } else {
                stopProgressDialog();
            }
        } else {
            // Enter Loyalty Id.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getMemberCardMode()
                    == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID) {
                switchToEnterLoyaltyIDMode();
            }
        }
    }

    @Override
    public void onPointBalanceServiceError(IncentivioException exception) {
        // The dialog is closed first. Descriptions "invalid_token" or "unauthorized" (in any case)
        // send the user to sign-in; anything else raises a generic alert. isLoading stays true, so
        // RETRY on that alert asks for the balance again.
        Log.d(TAG, "[LoyaltyCardFragment:onPointBalanceServiceError]Error occurred while loading point balance: "
                + exception.getErrorDescription(getActivity()));
        stopProgressDialog();
        if (exception.getErrorDescription(getActivity()).equalsIgnoreCase("invalid_token") ||
                exception.getErrorDescription(getActivity()).equalsIgnoreCase("unauthorized")) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    @Override
    public void onPointExternalIDServiceSuccess(PointExternalIDResponse response) {
        Log.d(TAG, "[LoyaltyCardFragment:onPointExternalIDServiceSuccess]Success " + response);
        // The edit text is read for saving, for loyaltyID and for the image before it is cleared
        // at the end, so all three get the typed value.
        stopProgressDialog();
        saveData(true, loyaltyIDEditText.getText().toString().trim());
        // Cleared so a later RETRY does not resend an ID that has already been accepted.
        isSendingLoyaltyID = false;
        // Display loyalty Id.
        loyaltyID = loyaltyIDEditText.getText().toString().trim();
        new GenerateCode(loyaltyIDEditText.getText().toString().trim(), qrCodeImageView).execute();
        switchToDisplayLoyaltyIDMode(false);
        loyaltyIDEditText.setText("");
    }

    @Override
    public void onPointExternalIDServiceError(IncentivioException exception) {
        // Handled like the balance error. isSendingLoyaltyID stays true, so RETRY resends the ID
        // unless a balance load is still pending, which would take priority.
        Log.d(TAG, "[LoyaltyCardFragment:onPointExternalIDServiceError]Error occurred while loading point balance: "
                + exception.getErrorDescription(getActivity()));
        stopProgressDialog();
        if (exception.getErrorDescription(getActivity()).equalsIgnoreCase("invalid_token") ||
                exception.getErrorDescription(getActivity()).equalsIgnoreCase("unauthorized")) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Builds the code image in the background and applies it on the UI thread. It is started with
     * execute() and no arguments; its input comes from the constructor.
     */
    private class GenerateCode extends AsyncTask<String, Void, Bitmap> {
        String data;
        ImageView img;

        public GenerateCode(String data, ImageView img) {
            this.data = data;
            this.img = img;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            BarcodeFormat encodeFormat = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyIdDisplayFormat();
            Writer writer = new MultiFormatWriter();
            int width;
            int height;
            if (encodeFormat == BarcodeFormat.QR_CODE) {
                width = 800;
                height = 800;
            } else {
                width = 1000;
                height = 500;
            }
            // Null or empty data gives a null bitmap, which onPostExecute reports with an error
            // toast.
            if ((data == null) || (data.equalsIgnoreCase("")) ) {
                return null;
            }
            try {
                // A WriterException falls through to return null, with the same toast result as
                // empty data.
                BitMatrix bitMatrix = writer.encode(data, encodeFormat, width, height);
                int bWidth = bitMatrix.getWidth();
                int bHeight = bitMatrix.getHeight();
                Bitmap ImageBitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.RGB_565);
                for (int x = 0; x < bWidth; x++) {
                    for (int y = 0; y < bHeight; y++) {
                        ImageBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                return ImageBitmap;
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Bitmap ImageBitmap) {
            // Sets the bitmap, or shows a toast whose wording depends on whether the brand's
            // format is QR_CODE.
            if (ImageBitmap != null) {
                img.setImageBitmap(ImageBitmap);
                img.setPadding(10, 10, 10, 10);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else {
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyIdDisplayFormat() == BarcodeFormat.QR_CODE) {
                    Toast.makeText(IncentivioAplication.getContext(),
                            getString(R.string.toast_generating_qr_code_error_message),
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(IncentivioAplication.getContext(),
                            getString(R.string.toast_generating_bar_code_error_message),
                            Toast.LENGTH_SHORT).show();
                }
            }
            // The ID text is set and the dialog closed whether or not an image was produced.
            if (loyaltyCardId != null && data != null) {
                loyaltyCardId.setText(data);
            }
            stopProgressDialog();
        }

    }

}
