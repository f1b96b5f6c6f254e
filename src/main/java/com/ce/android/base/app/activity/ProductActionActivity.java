package com.ce.android.base.app.activity;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * This is super class to all product details screens of different themes.
 */
public class ProductActionActivity extends CustomActionBarActivity {

    /**
     * Title of the product item.
     */
    protected String title = null;

    /**
     * Short Description of the product item.
     */
    protected String shortDescription = null;

    /**
     * Long Description of the product item.
     */
    protected String longDescription = null;


    /**
     * Collection of image urls shared by parent activity to fetch start with.
     */
    protected ArrayList<String> images = new ArrayList<String>(0);

    /**
     * Item Id for the Product Item.
     */
    protected String itemId = null;

    /**
     * External Item Id for the Product Item.
     */
    protected String externalItemId = null;

    /**
     * Authentication Type of the product item.
     */
    protected String authenticationType = null;

    /**
     * Current Store Id for the Product Item.
     */
    protected String storeId = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys are matched exactly, including their mixed case. A field whose key is absent keeps
        // its default, and with no extras at all every field keeps its default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("TITLE_KEY")) {
                title = bundle.getString("TITLE_KEY");
            }

            if (bundle.containsKey("SHORT_DESCRIPTION_KEY")) {
                shortDescription = bundle.getString("SHORT_DESCRIPTION_KEY");
            }

            if (bundle.containsKey("LONG_DESCRIPTION_KEY")) {
                longDescription = bundle.getString("LONG_DESCRIPTION_KEY");
            }


            // If the key is present but holds null or a value that is not a string list, images
            // becomes null and the empty default list is replaced.
            if (bundle.containsKey("SMALL_IMAGE_KEY")) {
                images = bundle.getStringArrayList("SMALL_IMAGE_KEY");
            }

            if (bundle.containsKey("ITEM_ID_KEY")) {
                itemId = bundle.getString("ITEM_ID_KEY");
            }

            if (bundle.containsKey("external_id_key")) {
                externalItemId = bundle.getString("external_id_key");
            }

            if (bundle.containsKey("AUTHENTICATION_KEY")) {
                authenticationType = bundle.getString("AUTHENTICATION_KEY");
            }


            if (bundle.containsKey("store_id_key")) {
                storeId = bundle.getString("store_id_key");
            }

        }
    }
}
