/*
 * Backs a swipe-to-delete list that shows check-in messages first and then offers, as one
 * sequence. Positions below the message count index messages, and later positions index offers
 * offset by that count. generateView returns a view cached per position, or inflates a card or
 * plain layout and wires its delete button to report the item and position. fillValues binds the
 * message or offer and caches the view under its position. Offer rows also show an expiry date, or
 * an expired label in red.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.swipe.BaseSwipeAdapter;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CheckInResultArrayAdaptor extends BaseSwipeAdapter {

    private static final String TAG = CheckInResultArrayAdaptor.class.getSimpleName();
    private Context context;
    private List<DistributedMessageResponse> messages;
    private List<DistributedOfferResponse> offers;
    /**
     * Row views keyed by position. fillValues puts a view here only after binding it, and
     * generateView returns that view for the same position.
     */
    private SparseArray<View> itemMap;
    /**
     * Null until setSwipeToDeleteListener is called; delete clicks do nothing while it is null.
     */
    private SwipeToDeleteListener swipeToDeleteListener = null;

    public CheckInResultArrayAdaptor(Context context,List<DistributedMessageResponse> messages, List<DistributedOfferResponse> offers) {
        this.context       = context;
        this.messages      = messages;
        this.offers        = offers;
        this.itemMap 	   = new SparseArray<View>();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, e.g. 2 messages and null offers give a count of 2.
        int messagesSize = messages != null? messages.size() : 0;
        int offersSize = offers != null? offers.size() : 0;
        return messagesSize + offersSize;

    }
    /**
     * Like getCount, a null message list counts as empty.
     */
    public int getMessageCount(){
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        int messagesSize = messages != null? messages.size() : 0;
        int offersSize = offers != null? offers.size() : 0;

        // Example with 3 messages and 2 offers: position 1 is messages.get(1), position 4 is
        // offers.get(1), and position 5 returns null.
        if(position < messagesSize) {
            return messages.get(position);
        } else if (position - messagesSize < offersSize) {
            return offers.get(position - messagesSize);
        }
        else{
            return null;
        }
    }

    public void setSwipeToDeleteListener(SwipeToDeleteListener swipeToDeleteListener){
        this.swipeToDeleteListener = swipeToDeleteListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.message_block_swipe_layout;
    }

    /**
     * A cached view is returned unchanged, so its delete button keeps the click listener built the
     * first time this position was inflated.
     */
    @Override
    public View generateView(final int position, ViewGroup parent) {

        View convertView;
        if(itemMap.get(position) != null){
            convertView = itemMap.get(position);
        } else {
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD"))
                convertView = LayoutInflater.from(context).inflate(R.layout.single_message_block_card, null);
            else
                convertView = LayoutInflater.from(context).inflate(R.layout.single_message_block, null);

            convertView.findViewById(R.id.message_block_swipe_to_delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The item is looked up when the button is tapped, so it reflects whatever is
                    // at that position in the lists then.
                    Object item = getItem(position);

                    Log.v(TAG, "Delete Button Clicked at Position: " + position );
                    if(swipeToDeleteListener != null){
                        swipeToDeleteListener.onSwipeToDeleteItemClicked(item, position);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // Only message and offer items are bound and cached; a null item for a position past the
        // end leaves the view as it is and uncached.
        Object item = getItem(position);
        if (item != null && item instanceof DistributedMessageResponse) {

            initMessageListItem(convertView,(DistributedMessageResponse)item, position);
            itemMap.put(position, convertView);
        } else if (item != null && item instanceof DistributedOfferResponse){
            initOfferListItem(convertView,(DistributedOfferResponse)item, position);
            itemMap.put(position, convertView);
        }
    }

    private void initMessageListItem(View convertView, DistributedMessageResponse message, int position) {
        Log.d(TAG, "Creating new View");

        TextView messageTimeSpan = (TextView) convertView.findViewById(R.id.message_received_time_span_lbl);
        // The time label always shows the "just now" string rather than a computed time.
        messageTimeSpan.setText(context.getResources().getString(R.string.message_received_time_just_now_text));
        CommonUtils.setTextViewStyle(context, messageTimeSpan, TextViewUtils.TextViewTypes.LABELS);

        TextView messageTitleTextView = (TextView) convertView.findViewById(R.id.message_title);
        messageTitleTextView.setText(message.getTitle());
        CommonUtils.setTextViewStyle(context, messageTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        messageTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        TextView shortDescription = (TextView) convertView.findViewById(R.id.message_short_description);
        if (shortDescription != null) {
            CommonUtils.setTextViewStyle(context, shortDescription, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            // A null or empty short description hides the view; a non-empty one shows it, undoing
            // an earlier hide on a reused view.
            if (message.getShortDescription() != null && !message.getShortDescription().equals("")) {
                shortDescription.setVisibility(View.VISIBLE);
                shortDescription.setText(message.getShortDescription());
            } else {
                shortDescription.setVisibility(View.GONE);
            }
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.message_image);
        // The loading view is captured in the listener, so the callbacks hide it directly without
        // using a tag.
        final View loadingView = (View)convertView.findViewById(R.id.message_loading_layout);
        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(message.getSmallImage()), imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                Log.v(TAG, "Image Loading Completed." );
                // The loading view is hidden when the load completes or fails.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        // The row's tag holds its position as an Integer.
        convertView.setTag(Integer.valueOf(position));
    }

    private void initOfferListItem(View convertView,DistributedOfferResponse offer, int position){
        int pos = position - getMessageCount();

        TextView messageTimeSpan = (TextView) convertView.findViewById(R.id.message_received_time_span_lbl);
        messageTimeSpan.setText(context.getResources().getString(R.string.message_received_time_just_now_text));
        CommonUtils.setTextViewStyle(context, messageTimeSpan, TextViewUtils.TextViewTypes.LABELS);

        TextView messageTitleTextView = (TextView) convertView.findViewById(R.id.message_title);
        CommonUtils.setTextViewStyle(context, messageTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        messageTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        messageTitleTextView.setText(offer.getTitle());

        TextView expireLbl = (TextView) convertView.findViewById(R.id.offer_expire_lbl);
        CommonUtils.setTextViewStyle(context, expireLbl, TextViewUtils.TextViewTypes.LABELS);
        // For an offer that has not expired, the label shows the expires-on text plus the end date
        // as MM/dd/yyyy.
        if (!isOfferExpired(offer)) {
            SimpleDateFormat offerExpireDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            Date offerRedemptionEndDate = CommonUtils.getDate(offer.getRedemptionEndDate());
            expireLbl.setText(context.getResources().getString(R.string.expire_label_expires_on_text) + " " + offerExpireDateFormat.format(offerRedemptionEndDate));
            // The tag holds the label's original colors, saved on an expired bind; restoring them
            // removes red left over from an earlier expired offer.
            if (expireLbl.getTag() instanceof ColorStateList) {
                expireLbl.setTextColor((ColorStateList) expireLbl.getTag());
            }
        } else {
            expireLbl.setText(context.getResources().getString(R.string.expire_label_expired_text));
            // The original colors are saved only the first time, so later expired binds don't
            // overwrite them with red.
            if (expireLbl.getTag() == null) {
                expireLbl.setTag(expireLbl.getTextColors());
            }
            expireLbl.setTextColor(Color.RED);
        }

        TextView shortDescription = (TextView) convertView.findViewById(R.id.message_short_description);
        if (shortDescription != null) {
            CommonUtils.setTextViewStyle(context, shortDescription, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            if (offer.getShortDescription() != null && !offer.getShortDescription().equals("")) {
                shortDescription.setVisibility(View.VISIBLE);
                shortDescription.setText(offer.getShortDescription());
            } else {
                shortDescription.setVisibility(View.GONE);
            }
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.message_image);
        final View loadingView = (View)convertView.findViewById(R.id.message_loading_layout);
        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(offer.getSmallImage()), imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                Log.v(TAG, "Image Loading Completed." );
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        convertView.setTag(Integer.valueOf(position));
    }

    /**
     * An end date strictly before the current time counts as expired; an end date equal to now or
     * later does not.
     */
    public boolean isOfferExpired(DistributedOfferResponse distributedOfferResponse) {
        Date currentDate;
        currentDate = Calendar.getInstance().getTime();

        Date offerRedemptionEndDate = CommonUtils.getDate(distributedOfferResponse.getRedemptionEndDate());
        if (offerRedemptionEndDate.before(currentDate))
            return true;
        else
            return false;
    }
}
