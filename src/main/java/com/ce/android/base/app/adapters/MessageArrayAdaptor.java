/*
 * Binds a list of inbox items (MESSAGE, OFFER or SURVEY) to swipe-to-delete rows. generateView
 * either returns the row already stored for a position or inflates a new one from the theme's
 * layout. fillValues then fills that row with the item's data and stores it in itemMap, so later
 * generateView calls for the same position reuse it. Each row's image is requested twice at once:
 * a static load through ImageLoader and a GIF lookup through RetrieveGIFImageService, whose
 * callbacks decide which image view stays visible. The delete button passes the row's item and
 * position to the registered SwipeToDeleteListener.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.gif.GifImageView;
import com.ce.android.base.app.util.swipe.BaseSwipeAdapter;
import com.ce.android.base.app.util.swipe.SwipeLayout;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.imageutil.RetrieveGIFImageListener;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class MessageArrayAdaptor extends BaseSwipeAdapter {

    private static final String TAG = MessageArrayAdaptor.class.getSimpleName();
    private Context context;
    private List<AppContentArrayItem> appContent;
    /**
     * Rows keyed by list position, written at the end of fillValues and read by generateView;
     * nothing in this class removes entries, so a position keeps its first row for the adapter's
     * lifetime.
     */
    private SparseArray<View> itemMap;

    private SwipeToDeleteListener swipeToDeleteListener = null;
    /**
     * Taken once from the shared holder in the constructor; when it is null only the static
     * ImageLoader path runs.
     */
    private RetrieveGIFImageService retrieveGIFImageService = null;

    public MessageArrayAdaptor(Context context, List<AppContentArrayItem> appContentArrayItems) {
        this.context = context;
        this.appContent = appContentArrayItems;
        this.itemMap = new SparseArray<>();
        this.retrieveGIFImageService = ServiceConnectionsHolder.getInstance().getRetrieveGIFImageService();
    }

    public void setSwipeToDeleteListener(SwipeToDeleteListener swipeToDeleteListener) {
        this.swipeToDeleteListener = swipeToDeleteListener;
    }

    /**
     * Linear, case-insensitive search on distributedItemID that returns the first match. It
     * returns 0 both for an empty list and for no match, so "not found" looks the same as the
     * first row: with ids [a, b, c], "B" gives 1 and "z" gives 0.
     */
    public int getItemPosition(String itemID) {
        int itemPosition = 0;
        if (appContent.size() > 0) {
            for (int i = 0; i < appContent.size(); i++) {
                if (appContent.get(i).distributedItemID.equalsIgnoreCase(itemID)) {
                    itemPosition = i;
                    break;
                }
            }
        }
        return itemPosition;
    }

    @Override
    public AppContentArrayItem getItem(int position) {
        // A position at or past the end gives null rather than an exception; negative positions
        // still reach List.get.
        return position < appContent.size() ? appContent.get(position) : null;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.message_block_swipe_layout;
    }


    @Override
    public View generateView(int position, ViewGroup parentView) {
        View view = null;
        // A stored row is reused as it is; a visible GIF is stopped and started again so its
        // animation restarts when the row is shown again.
        if (itemMap.get(position) != null) {
             view = itemMap.get(position);
            GifImageView gifImageView = (GifImageView) view.findViewById(R.id.message_image_gif);

            if (gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.stopAnimation();
                gifImageView.startAnimation();
            }
        } else {
            // Inflate a xml view. this view will be the item view show on screen.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                view = LayoutInflater.from(context).inflate(R.layout.single_message_block_card, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.single_message_block, null);

            }
            // PullOut mode slides the delete button in with the row as it is swiped.
            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(this.getSwipeLayoutResourceId(position));
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        }
        return view;
    }


    /**
     * Formatting and then parsing with this pattern drops milliseconds, so 10:15:30.750 becomes
     * 10:15:30.000. If parsing fails, convertedDate stays at the current time. PrettyTime then
     * phrases the date relative to now in the default locale.
     */
    private String getTimeSpan(Date messageReceivedDate) {
        // Define string date format for the received date.
        SimpleDateFormat stringToDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        stringToDateFormat.setTimeZone(TimeZone.getDefault());
        Date convertedDate = new Date();
        try {
            String convertedDateFormat = stringToDateFormat.format(messageReceivedDate);
            convertedDate = stringToDateFormat.parse(convertedDateFormat);
        } catch (ParseException exceptionFormat) {
            exceptionFormat.printStackTrace();
        }

        // Create PrettyTime instance relative to the current time
        PrettyTime prettyTime = new PrettyTime(new Date(), Locale.getDefault());
        String spanTime = prettyTime.format(convertedDate);

        return spanTime;
    }


    @Override
    public void fillValues(final int position, View noteView) {
        final AppContentArrayItem appContentArrayItem = getItem(position);
        Log.d(TAG, "Creating new View");

        TextView messageTimeSpan = (TextView) noteView.findViewById(R.id.message_received_time_span_lbl);
        // The relative time is passed through wordFirstLetterCapital, so "3 minutes ago" is shown
        // as "3 Minutes Ago".
        messageTimeSpan.setText(wordFirstLetterCapital(getTimeSpan(appContentArrayItem.itemUpdatedDate)));
        CommonUtils.setTextViewStyle(context, messageTimeSpan, TextViewUtils.TextViewTypes.LABELS);

        TextView messageTitleTextView = (TextView) noteView.findViewById(R.id.message_title);
        messageTitleTextView.setText(appContentArrayItem.itemTitle);
        CommonUtils.setTextViewStyle(context, messageTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        messageTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        ImageView newIndicator = (ImageView) noteView.findViewById(R.id.image_view_new_msg_indicator);

        // The status is compared case-insensitively, so "new" and "NEW" both show the indicator.
        if ("NEW".equalsIgnoreCase(appContentArrayItem.itemStatus)) {
            newIndicator.setVisibility(View.VISIBLE);
        } else {
            newIndicator.setVisibility(View.GONE);
        }

        TextView expireLbl = (TextView) noteView.findViewById(R.id.offer_expire_lbl);
        CommonUtils.setTextViewStyle(context, expireLbl, TextViewUtils.TextViewTypes.LABELS);
        // Only offers show an expiry line. The redemption date is formatted as MM/dd/yyyy after
        // the "expires on" text, in the expire label colour.
        if (appContentArrayItem.itemType != null && appContentArrayItem.itemType.equals(AppContentItemType.OFFER)) {
            expireLbl.setVisibility(View.VISIBLE);
            SimpleDateFormat offerExpireDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            String formattedExpireDate = offerExpireDateFormat.format(appContentArrayItem.itemRedemptionDate);
            expireLbl.setText(context.getResources().getString(R.string.expire_label_expires_on_text) + " " + formattedExpireDate);
            expireLbl.setTextColor(context.getResources().getColor(R.color.expire_label_color));
            // This check must follow the lines above, since an expired offer replaces both the
            // text and the colour just set.
            if ("EXPIRED".equalsIgnoreCase(appContentArrayItem.itemStatus)) {
                expireLbl.setText(context.getResources().getString(R.string.expire_label_expired_text));
                expireLbl.setTextColor(Color.RED);
            }
        } else {
            expireLbl.setVisibility(View.GONE);
        }

        TextView shortDescription = (TextView) noteView.findViewById(R.id.message_short_description);
        // The inflated layout may lack this view, so it is null-checked. An empty or null
        // description hides it.
        if(shortDescription != null){
            CommonUtils.setTextViewStyle(context, shortDescription, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            if(appContentArrayItem.shortDescription != null && !appContentArrayItem.shortDescription.equals("")){
                shortDescription.setVisibility(View.VISIBLE);
                shortDescription.setText(appContentArrayItem.shortDescription);
            }else {
                shortDescription.setVisibility(View.GONE);
            }
        }

        final ImageView imageView = (ImageView) noteView.findViewById(R.id.message_image);
        // INVISIBLE keeps the image's space in the layout until the static load completes.
        imageView.setVisibility(View.INVISIBLE);

        // Setting common layout controls which is displayed when image is loading
        final View imageLoadingView = noteView.findViewById(R.id.loading_layout);
        final View loadingView = noteView.findViewById(R.id.message_loading_layout);

        // The static loader and the GIF service below both run for the same image. The GIF path
        // hides imageView once it learns the image is a GIF. A row without an image loads none.
        ImageLoader.getInstance().displayImage(appContentArrayItem.itemSmallImage != null ? CommonUtils.generateImageUri(appContentArrayItem.itemSmallImage) : null, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                Log.v(TAG, "Image Loading Completed.");

                imageView.setVisibility(View.VISIBLE);

                if (imageLoadingView.getVisibility() == View.VISIBLE) {
                    imageLoadingView.setVisibility(View.GONE);
                }
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (imageLoadingView.getVisibility() == View.VISIBLE) {
                    imageLoadingView.setVisibility(View.GONE);
                }
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });


        final GifImageView gifImageView = (GifImageView) noteView.findViewById(R.id.message_image_gif);
        gifImageView.stopAnimation();
        gifImageView.setVisibility(View.GONE);
        // The tag ties the GIF view to this item. The success callback compares it by identity to
        // drop results that arrive after the row was refilled with another item.
        gifImageView.setTag(R.id.message_image_gif, appContentArrayItem);
        try {
            if (retrieveGIFImageService != null) {
                retrieveGIFImageService.getImageData(appContentArrayItem.itemSmallImage, new RetrieveGIFImageListener() {
                    @Override
                    public void onRetrieveGIFImageSuccess(String imageId, byte[] imageData) {
                        Log.v(TAG, "ImageID:" + imageId);
                        // Both the image id and the tag must match before the GIF replaces the
                        // static image and the loading views.
                        if (imageId.equals(appContentArrayItem.itemSmallImage)
                                && gifImageView.getTag(R.id.message_image_gif) == appContentArrayItem) {
                            Log.v(TAG, "GIF image");
                            if (imageView.getVisibility() == View.VISIBLE) {
                                imageView.setVisibility(View.GONE);
                            }
                            if (imageLoadingView.getVisibility() == View.VISIBLE) {
                                imageLoadingView.setVisibility(View.GONE);
                            }
                            if (loadingView.getVisibility() == View.VISIBLE) {
                                loadingView.setVisibility(View.GONE);
                            }

                            if (gifImageView.getVisibility() != View.VISIBLE) {
                                gifImageView.setVisibility(View.VISIBLE);
                            }
                            gifImageView.setBytes(imageData);
                            gifImageView.startAnimation();
                        }
                    }

                    @Override
                    public void onImageTypeReceived(boolean isGIF) {
                        Log.v(TAG, "IS GIF : " + isGIF);
                        if (isGIF) {
                            if (imageView.getVisibility() == View.VISIBLE) {
                                imageView.setVisibility(View.GONE);
                            }
                        } else {
                            if (imageLoadingView.getVisibility() == View.VISIBLE) {
                                imageLoadingView.setVisibility(View.GONE);
                            }
                            if (loadingView.getVisibility() == View.VISIBLE) {
                                loadingView.setVisibility(View.GONE);
                            }

                            if (imageView.getVisibility() != View.VISIBLE) {
                                imageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onRetrieveGIFImageError(IncentivioException incentivioException) {
                        // Errors are only logged. The loading views then clear only when the static
                        // loader completes or fails.
                        Log.i(TAG, "onRetrieveGIFImageFile message:" + incentivioException.getErrorMessage());
                    }
                });
            }

        } catch (IncentivioException exception) {
            Log.e(TAG, "Exception Occured[GIF Image Loader]:" + exception.getLocalizedMessage());
            exception.printStackTrace();
        }

        TextView deleteTxtView = (TextView) noteView.findViewById(R.id.message_block_swipe_to_delete_button);
        // The tag holds the item at fill time and the click reads it back; position is the value
        // captured when the row was filled.
        deleteTxtView.setTag(getItem(position));
        deleteTxtView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppContentArrayItem selectedAppContentArrayItem = (AppContentArrayItem) view.getTag();
                Log.v(TAG, "Delete Button Clicked at Position: " + position + "::ItemID:" + selectedAppContentArrayItem.itemID + "::ItemTitle:" + selectedAppContentArrayItem.itemTitle);
                if (swipeToDeleteListener != null) {
                    swipeToDeleteListener.onSwipeToDeleteItemClicked(selectedAppContentArrayItem, position);
                }
            }
        });

        // Storing the filled row lets generateView return it for this position.
        itemMap.put(position, noteView);
    }

    @Override
    public int getCount() {
        return appContent.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Splits the trimmed text on single spaces and skips empty tokens, so runs of spaces collapse
     * to one. For example, "  in  2 days" splits into ["in", "", "2", "days"] and gives "In 2
     * Days".
     */
    public String wordFirstLetterCapital(String data) {

        String firstLetter;
        String remainingLetters;
        String[] words = data.trim().split(" ");
        StringBuilder manyWords = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (words[i].trim().length() > 0) {
                firstLetter = String.valueOf(Character.toUpperCase(words[i].trim().charAt(0)));
                remainingLetters = words[i].trim().substring(1);
                manyWords.append(firstLetter).append(remainingLetters);
                if (i < words.length - 1) {
                    manyWords.append(' ');
                }
            }

        }
        return manyWords.toString();
    }

    public static enum AppContentItemType {MESSAGE, OFFER, SURVEY}

    /**
     * compareTo orders items by itemUpdatedDate in ascending order, so sorting puts the oldest
     * update first.
     */
    public static class AppContentArrayItem implements Comparable<AppContentArrayItem> {

        public String itemID;
        public String itemTitle;
        public String itemStatus;
        public String itemSmallImage;
        public String distributedItemID;

        public String shortDescription;
        public String longDescription;
        public AppContentItemType itemType;
        public Date itemUpdatedDate;
        public Date itemRedemptionDate;

        public String surveyID;

        @Override
        public int compareTo(AppContentArrayItem anotherItem) {
            AppContentArrayItem inboxListItem = anotherItem;
            return this.itemUpdatedDate.compareTo(inboxListItem.itemUpdatedDate);
        }
    }

}
