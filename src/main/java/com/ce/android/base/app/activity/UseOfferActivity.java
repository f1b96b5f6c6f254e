/*
 * Displays an offer's code as text and as a QR code or CODE_128 barcode image, both built from the
 * launching Intent's extras. The content can appear over a blurred background that is set up after
 * short delays. For brands that delete offers after redeem, closing by the close button, the Up
 * view or back sends a DELETED status update for the distributed offer and shows a progress
 * dialog. The screen then finishes in the success callback, or shows a retryable error alert on
 * failure. To reach the distributed offer service, the activity puts its own listener on the
 * shared ServiceConnectionsHolder and binds service type 10 when that service is not yet
 * connected; onDestroy restores the previous listener and recycles bitmaps.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Implements activity to use offer related information.
 */
public class UseOfferActivity extends Activity implements
		DistributedOfferUpdateStatusListener {

	private static final String TAG = UseOfferActivity.class.getSimpleName();

	private ImageView barCodeImageView;
	private ImageButton closeButton;
	private TextView offerCodeView;
	private String offerCode;
	private String offerId;
	private int offerPosition;
	/**
	 * Read from the extras in initLayout; while it is null, closing finishes without a delete
	 * request. With blur on, it is set only once the delayed initLayout has run, about 750 ms
	 * after onCreate.
	 */
	private String distributedOfferId;
	private boolean isFromCheckInResult = false;
	/**
	 * Non-null while a dialog is shown; showProgressDialog does nothing while it is set.
	 */
	private ProgressDialog progressDialog = null;
	private BlurDrawable blurDrawable = null;
	private RelativeLayout relativeLayout = null;
	private IncentivioAplication appContext;

	private DistributedOfferService distributedOfferService = null;
	/**
	 * Holds the listener that was on the shared holder before this screen replaced it, so
	 * onDestroy can put it back.
	 */
	private ServiceConnectionsHolder.ServiceConnectionsHolderListener previousServiceConnectionsHolderListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = IncentivioAplication.getIncentivioAplicationInstance();

		// The CARD theme uses its own layout; both layouts must contain the same view ids looked
		// up below.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView(R.layout.use_offer_card);
		} else {
			setContentView(R.layout.use_offer);
		}

		final RelativeLayout mainRelativeLayout = (RelativeLayout)findViewById(R.id.use_offer_relative_layout_main);
		final LinearLayout linearLayout = ((LinearLayout) findViewById(R.id.use_offer_linear_layout));
		// Stays hidden until initLayout fills in the code and image, and stays hidden if there are
		// no extras.
		linearLayout.setVisibility(View.GONE);

		barCodeImageView = (ImageView) findViewById(R.id.barcode_image);
		closeButton = (ImageButton) findViewById(R.id.done_button);

		final TextView offerCodeLbl = (TextView) findViewById(R.id.offer_code_lbl);
		CommonUtils.setTextViewStyle(getApplicationContext(), offerCodeLbl, TextViewUtils.TextViewTypes.TITLE);
		offerCodeLbl.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

		offerCodeView = (TextView) findViewById(R.id.offer_code);
		CommonUtils.setTextViewStyle(getApplicationContext(), offerCodeView, TextViewUtils.TextViewTypes.TITLE);
		offerCodeView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

		TextView offerDetail = (TextView) findViewById(R.id.offer_detail);
		CommonUtils.setTextViewStyle(getApplicationContext(), offerDetail, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

		setTitle(getString(R.string.use_offer_button_caption));

		final Bundle extra = getIntent().getExtras();

		// When the brand deletes offers after redeem, closing sends a DELETED status and the
		// screen finishes only in the update callback. With no distributed offer id, the screen
		// simply finishes.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
					if (distributedOfferId != null) {
						deleteOffer(distributedOfferId);
					} else {
						finish();
					}
				} else {
					finish();
				}
			}
		});

		// If the platform "up" view is found by name, it gets the same close logic as the close
		// button.
		int id = getResources().getIdentifier("up", "id", "android");
		if (findViewById(id) != null) findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
					if (distributedOfferId != null) {
						deleteOffer(distributedOfferId);
					} else {
						finish();
					}
				} else {
					finish();
				}
			}
		});
		if (getActionBar() != null) {
			getActionBar().setIcon(R.drawable.transparent_back_button);
			
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
		}
		CommonUtils.centerActionBarTitle(this);
		
		if (Build.VERSION.SDK_INT > 18) {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
		}

		// With blur on, the blur of mainRelativeLayout is built 500 ms later on the main looper
		// rather than during onCreate. initLayout then runs 250 ms after the background is set.
		if (IncentivioAplication.getIncentivioAplicationInstance().isBlurDetailViewBackground()) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Built once; a repeated run reuses the existing drawable.
					if (blurDrawable == null) {
						blurDrawable = new BlurDrawable(mainRelativeLayout, 75);
					}

					// setBackground exists only from API 16, so older versions use the deprecated
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < 16) {
						linearLayout.setBackgroundDrawable(blurDrawable);
					}
					else {
						linearLayout.setBackground(blurDrawable);
					}

					Handler posthandler = new Handler();
					posthandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							initLayout(extra, linearLayout);
						}
					}, 250);
				}
			}, 500);
		}
		else {
			initLayout(extra, linearLayout);
		}

		// Only brands that delete offers after redeem need the service. If it is already
		// connected, its status listener is set here. Otherwise binding type 10 leads to
		// onServiceConnected, which sets it.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
			// The listener it replaces is given back in onDestroy.
			previousServiceConnectionsHolderListener = ServiceConnectionsHolder.getInstance().getServiceConnectionsHolderListener();
			ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
			if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
				distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
				if (distributedOfferService != null) {
					distributedOfferService.setDistributedOfferUpdateStatusListener(this);
				}
			}
			else {
				// Distributed offer service
				appContext.bindService(10);
			}
		}

	}


	@Override
	public void onDestroy() {
		appContext.unbindService(10);
		// The previous listener is put back only while this screen's listener is still installed,
		// so a listener set later by another screen is not replaced.
		if (ServiceConnectionsHolder.getInstance().getServiceConnectionsHolderListener() == serviceConnectionsHolderListener) {
			ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(previousServiceConnectionsHolderListener);
		}
		if (distributedOfferService != null) {
			// Detaches this activity so a late status callback no longer reaches the destroyed
			// screen.
			distributedOfferService.setDistributedOfferUpdateStatusListener(null);
		}
		// Dismisses a still-showing progress dialog before the activity's window goes away.
		stopProgressDialog();

		if (blurDrawable != null) {
			blurDrawable.recycleBitmaps();
			blurDrawable = null;
		}

		if (relativeLayout != null) {
			BlurDrawable blurDrawable = (BlurDrawable) relativeLayout.getBackground();
			relativeLayout.setBackgroundResource(0);
			if (blurDrawable != null) {
				blurDrawable.setCallback(null);
				blurDrawable.recycleBitmaps();
			}
		}

		if (barCodeImageView != null) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) barCodeImageView.getDrawable();
			// The ImageView is cleared before the bitmap is recycled, so the view never draws a
			// recycled bitmap.
			barCodeImageView.setImageResource(0);
			if (bitmapDrawable != null) {
				bitmapDrawable.setCallback(null);
				bitmapDrawable.getBitmap().recycle();
			}
		}

		Log.v(TAG, "Destroying Message Detail Activity.");

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Same close logic as the close button and the Up view, so every way out deletes the offer
		// when the brand requires it.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
			if (distributedOfferId != null) {
				deleteOffer(distributedOfferId);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Does nothing when the Intent has no extras, leaving the layout hidden. A missing code_format
	 * falls back to BARCODE. "QRCODE" and "BARCODE" are matched case-insensitively, and any other
	 * value draws no image but still shows the code text.
	 */
	private void initLayout(Bundle extra, LinearLayout linearLayout) {
		if (extra != null) {

			offerCodeView.setText(extra.getString("offer_code"));
			offerCode = extra.getString("offer_code");
			distributedOfferId = extra.getString("distributed_offer_id");
			String codeFormat = extra.getString("code_format");

			offerPosition = extra.getInt("checkin.result.position");
			isFromCheckInResult = extra.getBoolean("from_checkin_result");

			if (codeFormat == null) {
				codeFormat = "BARCODE";
			}

			try {
				if (codeFormat.equalsIgnoreCase("QRCODE")) {
					generateQRCode(offerCode, barCodeImageView);
				} else if (codeFormat.equalsIgnoreCase("BARCODE")) {
					generateBarCode(offerCode, barCodeImageView);
				}

			} catch (WriterException e) {
				Toast.makeText(this.getApplicationContext(), "Error occurred while generating barcode", Toast.LENGTH_SHORT).show();
				Log.d(TAG, "Error occurred while generating barcode. " + e);
			}

			offerId = extra.getString("OfferID");
			distributedOfferId = extra.getString("distributed_offer_id");

			linearLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Encodes the text into a 450 x 450 QR matrix and paints each module in the barcode or
	 * background color resource, one setPixel per pixel. The bitmap is RGB_565, so any alpha in
	 * those colors is lost. The 10 px padding with FIT_CENTER keeps the square code undistorted
	 * inside the view.
	 */
	private void generateQRCode(String qrCode, ImageView img) {

		QRCodeWriter writer = new QRCodeWriter();
		try {
			BitMatrix bitMatrix = writer.encode(qrCode, BarcodeFormat.QR_CODE, 450, 450);
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			Bitmap ImageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					ImageBitmap.setPixel(i, j, bitMatrix.get(i, j) == true ? this.getResources().getColor(R.color.barcode_color) : this.getResources()
							.getColor(R.color.barcode_background_color));
				}
			}
			if (ImageBitmap != null) {
				img.setImageBitmap(ImageBitmap);
				img.setPadding(10, 10, 10, 10);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			else {
				Toast.makeText(this.getApplicationContext(), "Error occurred while generating QR code", Toast.LENGTH_SHORT).show();
			}
		}
		catch (WriterException e) {
			Toast.makeText(this.getApplicationContext(), "Error occurred while generating QR code", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Percent-encodes the code with Uri.encode before making a 600 x 200 CODE_128 matrix. For
	 * example, "A B" is encoded in the bars as "A%20B", while the text view shows the raw "A B". A
	 * WriterException propagates to initLayout, which shows the toast.
	 */
	private void generateBarCode(String barCode, ImageView img) throws WriterException {
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		String finalData = Uri.encode(barCode, "utf-8");
		BitMatrix bm = multiFormatWriter.encode(finalData, BarcodeFormat.CODE_128, 600, 200);
		int width = bm.getWidth();
		int height = bm.getHeight();
		Bitmap ImageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				ImageBitmap.setPixel(i, j, bm.get(i, j) == true ? this.getResources().getColor(R.color.barcode_color) : this.getResources().getColor(
						R.color.barcode_background_color));
			}
		}
		if (ImageBitmap != null) {
			img.setImageBitmap(ImageBitmap);
			// FIT_XY stretches the bars to fill the view's bounds.
			img.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		else {
			Toast.makeText(this.getApplicationContext(), "Error occurred while generating barcode", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On connection of type 10, it fetches the service and registers this activity for status
	 * callbacks, which deleteOffer needs before it can send. A disconnect only logs and keeps the
	 * old service reference.
	 */
	private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {

		@Override
		public void onServiceConnected(int serviceType) {
			switch (serviceType) {
				// Distributed offer service
				case 10:
					distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
					if (distributedOfferService != null) {
						distributedOfferService.setDistributedOfferUpdateStatusListener(UseOfferActivity.this);
					}
					break;

			}
		}

		@Override
		public void onServiceDisconnected(int serviceType) {
			switch (serviceType) {
				// Distributed offer service
				case 10:
					Log.v(TAG, "Distribute Offer Service Disconnected.");
					break;
			}
		}
	};

	/**
	 * Offline, this shows the NO_INTERNET alert, whose retry calls this again. Without a connected
	 * service nothing is sent and the screen finishes.
	 */
	private void deleteOffer(String distributedOfferId) {
		if (CommonUtils.isConnectionAvailable(this)) {
			DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest;
			distributedOfferStatusUpdateRequest = new DistributedOfferStatusUpdateRequest(distributedOfferId, "DELETED");
			try {
				if (distributedOfferService != null) {
					distributedOfferService.updateDistributedOfferStatus(distributedOfferStatusUpdateRequest);
					// The dialog appears after the request is handed off; either status callback
					// dismisses it.
					showProgressDialog();
				} else {
					finish();
				}
			} catch (IncentivioException e) {
				stopProgressDialog();
				Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
				e.printStackTrace();
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/*
	 * Shows progress dialog.
	 */
	private void showProgressDialog() {
		// Only one dialog at a time; it cannot be cancelled, so the user waits for a status
		// callback.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/*
	 * Stops progress dialog.
	 */
	private void stopProgressDialog() {
		// The field is reset only after a showing dialog is dismissed.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			// CUSTOM_ERROR alerts are ignored. For the NO_INTERNET and GENERIC_ERROR alerts this
			// screen raises, dismiss signs the user out and retry sends the delete again.
			if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
				switch (buttonEvent) {
					case DISMISS:
						Log.v(TAG, "Custom Alert Dialog dismissed.");
						
						CommonUtils.forceSignOut(UseOfferActivity.this);
						break;

					case RETRY:
						Log.v(TAG, "Custom Alert Dialog retry clicked.");
						if (distributedOfferId != null) {
							deleteOffer(distributedOfferId);
						}
						break;

					default:
						break;
				}
			}
		}
	};

	@Override
	public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse response) {
		stopProgressDialog();
		// The screen finishes whatever the status code is; a 200 only adds a log line.
		if (200 == response.getStatusCode()) {
			Log.v(TAG, "Offer deleted successfully");
		}
		finish();
	}

	@Override
	public void onDistributedOfferUpdateStatusError(IncentivioException error) {
		stopProgressDialog();
		Log.d(TAG, "Error Occurred: " + error.getErrorMessage());
		// Failure keeps the screen open; the GENERIC_ERROR alert's retry calls deleteOffer again.
		CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
	}
	@Override
	public void finish() {
		// Every exit, including the one from the success callback, gets the back transition here.
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
