/*
 * Backs a single-choice list of order offers with three row kinds chosen by each offer's type:
 * NOT_NOW and OFFER rows carry a radio button, OFFER rows also carry an image, and TEXT rows show
 * only a title. One selectedPosition is shared across rows: the constructor sets it from an offer
 * id, setSelectedPosition moves it and triggers a redraw, and getView checks the radio button of
 * the row at that position. Rows are inflated per type, and their child views are cached in a
 * ViewHolder tag for reuse.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.order.OrderOffer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class OrderOffersAdapter extends BaseAdapter {
    
	/**
	 * Offer type values, which double as view types; getViewTypeCount returns 4, so values 1 to 3
	 * fit below that count as ListView requires.
	 */
	public final static int NOT_NOW = 1;  
	public final static int TEXT = 2;
	public final static int OFFER = 3;
	private List<OrderOffer> orderOffers;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Index of the row whose radio button is checked.
     */
    private int selectedPosition = 0;

    public OrderOffersAdapter(Context context, List<OrderOffer> orderOffers, String selectedOfferId) {
        this.context = context;
    	this.orderOffers = orderOffers;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an id, or when no offer matches, the second row is preselected.
        selectedPosition = 1;
        if(selectedOfferId!=null)
        {
         // The first offer whose id matches case-insensitively wins; offers with a null id are
         // skipped.
         for(int i=0; i<orderOffers.size(); i++)
        	{
        	   if(orderOffers.get(i).getOfferId() != null && orderOffers.get(i).getOfferId().equalsIgnoreCase(selectedOfferId))
        	   {
        		   selectedPosition = i;
        		   break;
        		   
        		}
        	
        	}
        } 		
      
    }
    
    public int getSelectedPosition(){
    	return selectedPosition;
    }
    
    public void setSelectedPosition(int selectedPosition){
    	// Ignore clicking the same row
    	if (selectedPosition != this.selectedPosition && orderOffers.get(selectedPosition).getOfferType()!= TEXT) {
    		this.selectedPosition = selectedPosition;
    		notifyDataSetChanged();
    	}

    }

    @Override
    public int getCount() {
        return orderOffers.size();
    }

    @Override
    public Object getItem(int position) {
        return orderOffers.get(position);  
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }
    
    @Override
    public int getItemViewType(int position) {
    	
        // Using the offer type as the view type makes ListView hand back only rows of the same
        // kind, so a recycled holder's fields match its layout.
        return orderOffers.get(position).getOfferType();
    }
    
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is used only for new rows; a recycled row replaces it with the one
        // stored in its tag.
        ViewHolder holder = new ViewHolder();
        
        int rowType = getItemViewType(position);

        if (convertView == null) {
            switch (rowType) {
    
             case NOT_NOW: 

            	// NOT_NOW rows share the offer layout; binding below hides their image frame.
            	convertView =  inflater.inflate(R.layout.order_offer_item, null);
        
                holder.applicableOffersTitleTextView = (TextView) convertView.findViewById(R.id.order_offer_title);
                CommonUtils.setTextViewStyle(context, holder.applicableOffersTitleTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                holder.offerImage = (SquareImageView) convertView.findViewById(R.id.apply_offer_image);
                holder.imageLoadingLayout = (LinearLayout) convertView.findViewById(R.id.image_loading_layout);
                holder.imageLayout = (FrameLayout) convertView.findViewById(R.id.image_layout);
                holder.selectOfferButton = (RadioButton) convertView.findViewById(R.id.order_offer_radio_button);
               

                break; 
             case TEXT:
            	 
            	 // TEXT rows use a separate description layout that holds only a title.
            	 convertView =  inflater.inflate(R.layout.required_offers_description, null);
             	holder.applicableOffersTitleTextView = (TextView) convertView.findViewById(R.id.apply_offer_sub_title);
             	CommonUtils.setTextViewStyle(context, holder.applicableOffersTitleTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                 break;
             case OFFER:    
                 //Inflating the layout
                 convertView =  inflater.inflate(R.layout.order_offer_item, null);
         
                 holder.applicableOffersTitleTextView= (TextView) convertView.findViewById(R.id.order_offer_title);
                 CommonUtils.setTextViewStyle(context, holder.applicableOffersTitleTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                 holder.offerImage = (SquareImageView) convertView.findViewById(R.id.apply_offer_image);
                 holder.imageLoadingLayout = (LinearLayout)convertView.findViewById(R.id.image_loading_layout);
                 holder.imageLayout = (FrameLayout) convertView.findViewById(R.id.image_layout);
                 holder.selectOfferButton = (RadioButton)convertView.findViewById(R.id.order_offer_radio_button);
                 break;  
             default:
                 //Do Nothing. Let it be.
            }
            
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();   
        }
        // Binding runs for new and recycled rows alike and sets only the fields of the row's own
        // type.
        switch (rowType) { 
       
            case NOT_NOW:
           	    if (orderOffers.get(position).getTitle() != null) {
           	    	 
           	    	holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
           	    } 
           	    
          
           	    
           	    // The image frame is hidden, and the radio button reflects whether this row is the
           	    // selected one.
           	    holder.imageLayout.setVisibility(View.GONE); 
           	    holder.selectOfferButton.setChecked(position == selectedPosition);
         
            	break;
            	
            case OFFER :
            	holder.imageLayout.setVisibility(View.VISIBLE);
                if (orderOffers.get(position).getTitle() != null) {
                	holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
                }
                
                final ViewHolder finalHolder = holder;
    			// Without an image URL the launcher icon is shown and the loading indicator hidden
    			// at once. With a URL, the indicator is hidden after a completed or failed load.
    			if (orderOffers.get(position).getSmallImage() != null && 
    					(orderOffers.get(position).getSmallImage().length() > 0) && !(orderOffers.get(position).equals("")) ) {
    				ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri((orderOffers.get(position).getSmallImage())), holder.offerImage, new SimpleImageLoadingListener() {
    	                @Override
    	                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    	                	finalHolder.imageLoadingLayout.setVisibility(View.GONE);
    	                }

    	                @Override
    	                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    	                	finalHolder.imageLoadingLayout.setVisibility(View.GONE);
    	                }
    	            });
                   
    			}else
    			{
    				holder.offerImage.setImageResource(R.drawable.ic_launcher);
    				holder.imageLoadingLayout.setVisibility(View.GONE);
    			}
    			
           	    holder.selectOfferButton.setChecked(position == selectedPosition); 			  	
            	break;
            	
            case TEXT:
            	// TEXT rows set the title without a null check.
            	holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
            	break;
       	
        }   
        	

        return convertView;
    }

    /**
     * Fields are filled only where the layout has them; a TEXT row's holder sets only its title.
     */
    public static class ViewHolder {

        public TextView applicableOffersTitleTextView;
        public SquareImageView offerImage;
        public RadioButton selectOfferButton;
        public LinearLayout imageLoadingLayout;
        public FrameLayout imageLayout;
    }
}
