/*
 * Shows a picked image in a zoomable view under a crop overlay, and on Done crops it, saves it,
 * uploads it as the profile image and returns RESULT_OK. On Done, the crop is saved to a Uri and
 * uploadProfileImage runs; if the upload service is not yet bound, it binds and the connection
 * callback calls uploadProfileImage again. The upload listener stores the returned URL in
 * imageUrl. If the cached user details have no profile image URL, updateUserDetails pushes
 * imageUrl to the account, binding its own service the same way. Success ends in performDone,
 * which writes imageUrl into the cached user details before finishing.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.ProfileImageUploadListener;
import com.ce.sdk.services.user.ProfileImageUploadService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import io.togoto.imagezoomcrop.cropoverlay.CropOverlayView;
import io.togoto.imagezoomcrop.cropoverlay.edge.Edge;
import io.togoto.imagezoomcrop.photoview.IGetImageBounds;
import io.togoto.imagezoomcrop.photoview.PhotoView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <ImageCropActivity>
 * 
 * This activity is responsible for Zoom and crop image.
 * 
 */

public class ImageCropActivity extends Activity implements View.OnClickListener, UserManagementListener {

    /**
     * Intent extra key whose value is read as a Uri in onCreate; the image it points to is
     * decoded, downsampled and shown for cropping.
     */
    public static final String EXTRA_SELECTED_IMAGE_PATH = "extra_selected_image_path";

    public static final String EXTRA_CROPPED_IMAGE_PATH = "extra_cropped_image_path";

    private static final String TAG = ImageCropActivity.class.getSimpleName();

    private PhotoView cropPhotoView;
    private CropOverlayView cropOverlayView;

    /**
     * Uri of the saved cropped image, set only when Done is pressed; uploadProfileImage sends
     * this, not the image passed in the extra.
     */
    private Uri selectedImagePath = null;

    /**
     * One dialog is shared by the upload and user-update steps; stopProgressDialog nulls it, so
     * the next show builds a fresh one.
     */
    private ProgressDialog progressDialog;

    private ProfileImageUploadService imageUploadService;
    private UserManagementService userManagementService;

    /**
     * URL returned by a successful upload; it is read later by updateUserDetails and performDone.
     */
    private String imageUrl;

    private ProfileImageUploadListener imageUploadListener = new ProfileImageUploadListener() {

        @Override
        public void onImageUploadSuccess(String imageUrl) {

            ImageCropActivity.this.imageUrl = imageUrl;
            // Evicts any memory- and disk-cached copy under this URL, so a later load of the same
            // URL fetches the new image rather than a cached one.
            MemoryCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getDiskCache());
            UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication
                    .getIncentivioAplicationInstance()
                    .getSimpleCacheManager()
                    .get("user_details_cache");

            // The account is updated only when the cached profile has no image URL yet. When the
            // cache is missing or already has a URL, the activity finishes directly with the new
            // URL written into the cache.
            if (userDetailsResponse != null && CommonUtils.isStringEmpty(userDetailsResponse.getUserProfileImageUrl())) {
                updateUserDetails();
            } else {
                // The dialog from uploadProfileImage is still showing here, so it must be closed
                // before finishing.
                stopProgressDialog();
                performDone();
            }
        }

        @Override
        public void OnImageUploadError() {

            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    "Error in uploading profile image.");
        }

    };

    /**
     * Binding is asynchronous, so the upload starts only from onServiceConnected. At that point
     * imageUploadService is set, and uploadProfileImage takes the upload branch instead of binding
     * again.
     */
    private ServiceConnection imageUploadConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            imageUploadService = (ProfileImageUploadService) ((LocalBinder) service).getService();

            if (imageUploadService != null) {
                // The listener is attached before the upload call on the next line, so no success
                // or error callback is lost.
                imageUploadService.setImageUploadListener(imageUploadListener);
            }

            uploadProfileImage();

        }

        public void onServiceDisconnected(ComponentName className) {
            imageUploadService = null;
        }
    };

    /**
     * Same bind-then-retry pattern as the upload connection. The activity itself is the listener,
     * receiving onUpdateUserDetailsSuccess or onUpdateUserDetailsError.
     */
    private ServiceConnection userManagementServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            userManagementService = (UserManagementService) ((LocalBinder) service).getService();

            if (userManagementService != null) {
                userManagementService.setUserManagementListener(ImageCropActivity.this);
            }

            updateUserDetails();
        }

        public void onServiceDisconnected(ComponentName className) {
            userManagementService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        Button btnBack = (Button) findViewById(R.id.content_image_crop_back_button);
        btnBack.setOnClickListener(this);

        Button btnDone = (Button) findViewById(R.id.content_image_crop_done_button);
        btnDone.setOnClickListener(this);

        CommonUtils.setTextViewStyle(getApplicationContext(), btnBack, TextViewUtils.TextViewTypes.BUTTON);

        CommonUtils.setTextViewStyle(getApplicationContext(), btnDone, TextViewUtils.TextViewTypes.BUTTON);

        cropPhotoView = (PhotoView) findViewById(R.id.content_image_crop_photo_view);

        cropOverlayView = (CropOverlayView) findViewById(R.id.content_image_crop_overlay_view);

        // The photo view asks the overlay for its crop rectangle whenever it needs image bounds,
        // which ties panning and zoom limits to the crop frame.
        cropPhotoView.setImageBoundsListener(new IGetImageBounds() {

            @Override
            public Rect getImageBounds() {

                return cropOverlayView.getImageBounds();

            }

        });

        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey(EXTRA_SELECTED_IMAGE_PATH)) {

            Drawable drawable = new BitmapDrawable(getResources(),
                    getBitmap(this, (Uri) extras.get(EXTRA_SELECTED_IMAGE_PATH)));

            // Scales are derived from the scale that fits the image. For example, a minScale of
            // 0.5 gives medium 1.0 and maximum 1.5, and the image starts fully fitted.
            float minScale = cropPhotoView.setMinimumScaleToFit(drawable);

            cropPhotoView.setMaximumScale(3 * minScale);
            cropPhotoView.setMediumScale(2 * minScale);

            cropPhotoView.setScale(minScale);

            cropPhotoView.setImageDrawable(drawable);

        }

        TextView txtSelectMoveResize = (TextView) findViewById(R.id.content_image_crop_move_resize_txt);
        CommonUtils.setTextViewStyle(getApplicationContext(), txtSelectMoveResize,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtSelectMoveResize.getLayoutParams();
        // Places the hint text 20 pixels below the crop overlay's bottom edge coordinate.
        lp.setMargins(0, Math.round(Edge.BOTTOM.getCoordinate()) + 20, 0, 0);
        txtSelectMoveResize.setLayoutParams(lp);

    }

    private void uploadProfileImage() {

        // The connectivity check comes first, so no bind or upload starts offline; only the
        // no-internet alert is shown.
        if (CommonUtils.isConnectionAvailable(this)) {

            if (imageUploadService != null) {

                try {
                    showProgressDialog();
                    imageUploadService.uploadImage(selectedImagePath);
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

                }

            } else {
                // On the first Done press the service is unbound, and this bind leads back here
                // through imageUploadConnection.
                Intent addCardServiceIntent = new Intent(this, ProfileImageUploadService.class);
                bindService(addCardServiceIntent, imageUploadConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private void updateUserDetails() {

        if (CommonUtils.isConnectionAvailable(this)) {

            if (userManagementService != null) {

                try {
                    showProgressDialog();
                    userManagementService.updateUserAccountDetailsForImageUrl(imageUrl);
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

                }

            } else {
                Intent userUpdateServiceIntent = new Intent(this, UserManagementService.class);
                bindService(userUpdateServiceIntent, userManagementServiceConnection, Context.BIND_AUTO_CREATE);
            }

        } else {
            // This method can run from the upload success callback while the progress dialog is
            // up, so it is closed before the alert.
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    protected void onDestroy() {

        // unbindService throws if the connection was never bound, for example when Done was never
        // pressed. Each unbind is wrapped separately so one failure does not skip the other.
        try {
            unbindService(imageUploadConnection);
        } catch (Exception ex) {
            Log.d(TAG, "Exception Occurred:" + ex.getMessage());
        }

        try {
            unbindService(userManagementServiceConnection);
        } catch (Exception ex) {
            Log.d(TAG, "Exception Occurred:" + ex.getMessage());
        }

        super.onDestroy();
    }

    /**
     * Decodes the image at the Uri in two passes: first the bounds only, then the pixels with a
     * power-of-two inSampleSize. It then rotates the bitmap by the EXIF orientation and returns
     * null on file or I/O errors.
     */
    public static Bitmap getBitmap(Context context, Uri imagePath) {

        int IMAGE_MAX_SIZE = 1024;

        Bitmap bitmap = null;

        try {
            // Decode image size
            InputStream in = context.getContentResolver().openInputStream(imagePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated. The stream is consumed, so it is reopened for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            int scale = 1;

            if (options.outHeight > IMAGE_MAX_SIZE || options.outWidth > IMAGE_MAX_SIZE) {
                // The exponent is log base one half of 1024/largestSide, rounded. For a 4000x3000
                // image that is 1.97, rounded to 2, giving scale 4 and a 1000x750 bitmap. For a
                // 1400-pixel side it rounds to 0, so scale stays 1 and the bitmap keeps 1400
                // pixels.
                scale = (int) Math.pow(
                        2,
                        (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(options.outHeight, options.outWidth))
                                / Math.log(0.5)));
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = context.getContentResolver().openInputStream(imagePath);

            bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();

            Bitmap rotatedBMP = bitmap;

            int orientation = ExifInterface.ORIENTATION_UNDEFINED;

            // EXIF is read only below API 24, through a file path. On newer versions orientation
            // stays UNDEFINED, no case below matches, and the bitmap is returned unrotated.
            if (Build.VERSION.SDK_INT < 24) {
                ExifInterface ei = new ExifInterface(getRealPathFromUri(context, imagePath));
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBMP = rotateImage(bitmap, 90);
                    // createBitmap with a rotation matrix returns a new bitmap, so the unrotated
                    // source is recycled to free its pixels.
                    bitmap.recycle();
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBMP = rotateImage(bitmap, 180);
                    bitmap.recycle();
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBMP = rotateImage(bitmap, 270);
                    bitmap.recycle();
                    break;
            }

            return rotatedBMP;

        } catch (FileNotFoundException e) {
            Log.v(TAG, "[getBitmap:FileNotFoundException]" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.v(TAG, "[getBitmap:IOException]" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    private static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Rotates about the origin across the full source size; the filter flag smooths the
        // resampled pixels.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The media store is queried for the DATA column only for content URIs. The result can
     * still be null if neither source gives one.
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {

        Cursor cursor = null;

        try {

            // Non-content URIs such as file URIs already carry a usable path; only content URIs
            // need the media store query below.
            String result = "content".equals(contentUri.getScheme()) ? null : contentUri.getPath();

            if (result == null) {
                String[] proj = {MediaStore.Images.Media.DATA};

                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Reads the first row only; the Uri is expected to name a single image.
                    cursor.moveToFirst();
                    result = cursor.getString(column_index);
                }
            }

            if (result == null) {
                // Falls back to the raw Uri path when the cursor is null or the column value is
                // null.
                result = contentUri.getPath();
            }

            return result;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {

        int viewID = v.getId();

        if (viewID == R.id.content_image_crop_back_button) {

            Log.d(TAG, "Next Button Clicked.");

            performBack();

        } else if (viewID == R.id.content_image_crop_done_button) {

            Log.d(TAG, "Add Photo Button Clicked.");

            // The crop is saved before uploading, and the saved Uri replaces any earlier value.
            // Each Done press therefore uploads the current crop.
            selectedImagePath = getCroppedImagePath();

            uploadProfileImage();

        }

    }

    /**
     * Required by UserManagementListener; this screen never requests user details, so nothing is
     * handled here.
     */
    @Override
    public void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse) {
    }

    @Override
    public void onGetUserDetailsError(IncentivioException ex) {
    }

    /**
     * The final step of the Done flow after the account update; performDone then writes imageUrl
     * into the cache.
     */
    @Override
    public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {

        stopProgressDialog();

        performDone();
    }

    @Override
    public void onUpdateUserDetailsError(IncentivioException ex) {
        stopProgressDialog();
        // The error description from the SDK exception is shown to the user as is.
        CommonUtils.displayAlertDialog(getFragmentManager(), null,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, ex.getErrorDescription());

    }

    /**
     * Updates the shared cached user details with the new URL, so other screens reading that cache
     * see it. Returns RESULT_OK with an intent that carries no extras.
     */
    private void performDone() {
        UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance()
                .getSimpleCacheManager().get("user_details_cache");
        if (userDetailsResponse != null) {
            userDetailsResponse.setUserProfileImageUrl(imageUrl);
            IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().put("user_details_cache", userDetailsResponse);
        }
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private Uri getCroppedImagePath() {

        // The photo view produces the bitmap of the region inside the crop frame; CommonUtils
        // stores it and returns its Uri.
        Bitmap croppedImage = cropPhotoView.getCroppedImage();

        return CommonUtils.saveImageToCache(this, croppedImage);

    }

    /**
     * Cancels explicitly with RESULT_CANCELED and an empty intent.
     */
    private void performBack() {

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();

    }

    private void showProgressDialog() {

        // Reused if it already exists. When updateUserDetails follows an upload, the same dialog
        // is shown again and not stacked.
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            // Not cancelable, so the user cannot dismiss it while a network call is pending.
            progressDialog.setCancelable(false);

        }

        progressDialog.show();

    }

    private void stopProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller receives Activity's default RESULT_CANCELED.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // finish is overridden, so every exit path, including Done, back and the back key, plays
        // the back transition animation.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

}
