/*
 * Supplies a ViewPager with one page per image key, each page holding a plain ImageView and a
 * GifImageView, and the service callbacks set which of the two is visible. instantiateItem
 * inflates the page, asks RetrieveGIFImageService about the key and adds the page to the
 * container. The service's callbacks then choose between starting a GIF animation from raw bytes
 * and loading a bitmap through ImageLoader. The inflated page itself is the key object, which
 * isViewFromObject matches and destroyItem removes.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.gif.GifImageView;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.imageutil.RetrieveGIFImageListener;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ImageSliderAdapter extends PagerAdapter {

    private static final String TAG = ImageSliderAdapter.class.getSimpleName();
    private Context context;

    private List<String> images;
    private LayoutInflater layoutInflater;
    Uri bmpUri;
    /**
     * Taken once from the shared holder when the adapter is built; if it is null, initGifView
     * starts nothing and pages show only their layout defaults.
     */
    private RetrieveGIFImageService retrieveGIFImageService =
            ServiceConnectionsHolder.getInstance().getRetrieveGIFImageService();

    public ImageSliderAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    public String getCurrentImage(int position) {
        return images.get(position);
    }

    public Uri getBmpUri() {
        return bmpUri;
    }

    /**
     * Inserts the page at index 0 of the container and returns the view itself as the page key.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View imageLayout = layoutInflater.inflate(R.layout.product_image_slide, container, false);
        assert imageLayout != null;
        final ImageView imgView = (ImageView) imageLayout.findViewById(R.id.product_image);
        final GifImageView gifView = (GifImageView) imageLayout.findViewById(R.id.product_image_gif);
        String currentImageUrl = images.get(position);
        // The service is queried with the raw key, while ImageLoader gets the URI built from it.
        String imageUrl = CommonUtils.generateImageUri(currentImageUrl);
        initGifView(position, imageUrl, gifView, imgView);
        container.addView(imageLayout, 0);

        return imageLayout;
    }

    /**
     * Starts an asynchronous lookup whose callbacks set the views later; if getImageData throws
     * IncentivioException, it is only logged and the page stays blank.
     */
    private void initGifView(int position, final String imageUrl, final GifImageView gifView, final ImageView imgView) {
        try {
            final String imageKey = images.get(position);
            if (retrieveGIFImageService != null) {
                Log.v(TAG, "Image Key: " + imageKey);

                retrieveGIFImageService.getImageData(imageKey, new RetrieveGIFImageListener() {
                    @Override
                    public void onRetrieveGIFImageSuccess(String imageID, final byte[] byteArray) {
                        // Bytes are applied only when the reported ID equals this page's key.
                        if (imageID.equals(imageKey)) {
                            // new Handler() binds to the Looper of the thread running this
                            // callback; the 100 ms delay postpones setting the bytes and starting
                            // the animation.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gifView.setBytes(byteArray);
                                    gifView.setVisibility(View.VISIBLE);
                                    imgView.setVisibility(View.GONE);
                                    gifView.startAnimation();
                                }
                            }, 100);


                        }
                    }

                    @Override
                    public void onImageTypeReceived(boolean isGifImage) {

                        Log.v(TAG, "IS GIF : " + isGifImage);
                        // For a GIF only the visibility changes here; the bytes arrive later
                        // through onRetrieveGIFImageSuccess.
                        if (isGifImage) {
                            imgView.setVisibility(View.GONE);
                            gifView.setVisibility(View.VISIBLE);
                        } else {
                            ImageLoader.getInstance().displayImage(imageUrl, imgView, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);

                                    ImageView imageView = (ImageView) view;
                                    int imageWidth = loadedImage.getWidth();
                                    int imageHeight = loadedImage.getHeight();

                                    // Landscape images fill the page with CENTER_CROP, while
                                    // portrait or square ones fit inside on a background colour;
                                    // for example 800x600 is cropped, and 600x800 or 600x600 is
                                    // fitted.
                                    if (imageWidth > imageHeight) {
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    } else {
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        imageView.setBackgroundColor(context.getResources().getColor(R.color.image_slider_image_view_background_color));
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);

                                    ImageView imageView = (ImageView) view;
                                    // A failed load still gets CENTER_CROP, so any placeholder
                                    // ImageLoader shows fills the page.
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            });
                            imgView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onRetrieveGIFImageError(IncentivioException e) {
                        // Errors are only logged, and both views keep their current visibility.
                        Log.i(TAG, "onRetrieveGIFImageFile message:" + e.getErrorMessage());
                    }
                });
            }

        } catch (IncentivioException e) {
            Log.e(TAG, "Exception Occured[GIF Image Loader]:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * No pager state is saved or restored, so pages are always rebuilt from the image list.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
