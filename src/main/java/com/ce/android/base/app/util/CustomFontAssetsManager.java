/*
 * Hands out one Typeface and one letter-spacing value for each kind of text view, loading each
 * lazily on first request and caching it in a single shared instance for all later calls. For
 * fonts, getTypeface asks the brand held by IncentivioAplication for an asset path for the kind
 * and loads it from the app assets. It falls back to a bundled font when that path is null or
 * empty, and a few kinds fall back to another kind's brand setting instead. getSpacing reads an
 * integer resource for each kind, using -1 as its not-yet-loaded marker. Both methods end with a
 * general default for any kind they do not handle. Callers reach the manager through getInstance.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.graphics.Typeface;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

public class CustomFontAssetsManager {
    /**
     * Created on the first getInstance call and reused afterwards, so every cached Typeface and
     * spacing below is shared by all callers.
     */
    private static CustomFontAssetsManager instance = null;
    
    /** ActionBar text Fonts */
    private Typeface actionBarTypeface = null;
    
    /** Title Text Fonts */
    private Typeface titleTypeface = null;
    
    /** Short Description Text Fonts */
    private Typeface shortDescriptionTypeface = null;
    
    /** Long Description Text Fonts */
    private Typeface longDescriptionTypeface = null;
    
    /** Navigation Drawer Text Fonts */
    private Typeface navigationDrawerTypeface = null;
    
    /** Navigation Drawer Header Text Fonts */
    private Typeface navigationDrawerHeaderTypeface = null;
    
    
    /** Bottom Tab Menu Text Fonts */
    private Typeface bottomTabMenuTypeface = null;
    
    /** Label Text Fonts */
    private Typeface labelTypeface = null;
    
    /** Edit Text Text Fonts */
    private Typeface editTextTypeface = null;
    
    /** Button Text Fonts */
    private Typeface buttonTypeface = null;
    
    /** Links Text Fonts */
    private Typeface linksTypeface = null;
    
    /** Price Text Fonts */
    private Typeface priceTypeface = null;
    
    /** Past Orders Header Text Fonts */
    private Typeface pastOrderHeaderTypeface = null;
    
    /** Checkout Layout Text Fonts */
    private Typeface checkoutLayoutTypeface = null;
    
    /** Label Italic Text Fonts*/
    private Typeface italicLabelTypeface = null;
    
    /**
     * -1 marks a spacing not yet read; getSpacing replaces it with the resource value on first
     * use. If a resource itself holds -1, the field keeps the marker, the resource is reread on
     * every call, and getSpacing returns the normal spacing instead.
     */
    private float actionBarSpace = -0x01;
    private float titleSpace = -0x01;
    private float shortDescriptionSpace = -0x01;
    private float longDescriptionSpace = -0x01;
    private float navigationDrawerSpace = -0x01;
    private float navigationDrawerHeaderSpace = -0x01;
    private float bottomTabMenuSpace = -0x01;
    private float labelSpace = -0x01;
    private float editTextSpace = -0x01;
    private float buttonSpace = -0x01;
    private float linksSpace = -0x01;
    private float priceSpace = -0x01;
    private float pastOrderHeaderSpace = -0x01;
    private float checkoutLayoutSpace = -0x01;
    private float italicLabelSpace = -0x01;
    
    /**
     * Singleton class. Private constructor
     */
    private CustomFontAssetsManager() {
        
    }
    
    /**
     * @return reference to its instance
     */
    public static CustomFontAssetsManager getInstance() {
        
        // The first call creates the instance; every later call returns that same object.
        if(instance == null) {
            instance = new CustomFontAssetsManager();
        }
        
        return instance;
    }
    
    /**
     * @param type this object takes the type of text view for which we want the fonts for
     * @return returns the Typeface for the provided type
     */
    public Typeface getTypeface(Context context, TextViewUtils.TextViewTypes type) {
        
        // Stays null only for a type with no case below, which then gets the clearsans-medium
        // fallback at the end. Each case loads its font once: a null cache field means the brand
        // has not been consulted yet, and once loaded the field is returned as is, even if the
        // brand setting later changes.
        Typeface typeFace = null;
        
        // Switching on a null type throws a NullPointerException before any case runs.
        switch (type) {
            case ACTION_BAR:
                if (actionBarTypeface == null) {
                    // The brand value is used directly as a path inside the app assets, in the
                    // same form as the bundled fallback paths; createFromAsset throws a
                    // RuntimeException if no font asset exists there.
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getActionBarFontStyle();
                    // Null and empty both select the fallback; the other cases test emptiness with
                    // equalsIgnoreCase(""), which gives the same result.
                    if (fontStyle != null && !fontStyle.isEmpty()) {
                        actionBarTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    } else {
                        actionBarTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/clearsans-medium.ttf");
                    }
                }
                
                typeFace = actionBarTypeface;
                break;
                
            case TITLE:
                if (titleTypeface == null) {
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
                    if (fontStyle != null && !fontStyle.isEmpty()) {
                        titleTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/clearsans-medium.ttf");
                    }
                }
                
                typeFace = titleTypeface;
                break;
                
            // Short and long descriptions, labels and edit text fall back to bundled .ttc
            // collection files, while most other kinds fall back to clearsans-medium.ttf.
            case SHORT_DESCRIPTION:
                if (shortDescriptionTypeface == null) {
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getShortDescriptionTextFontStyle();
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        shortDescriptionTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        shortDescriptionTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Athelas.ttc");
                    }
                }
                
                typeFace = shortDescriptionTypeface;
                break;
                
            case LONG_DESCRIPTION:
                if (longDescriptionTypeface == null) {
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLongDescriptionTextFontStyle();
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        longDescriptionTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        longDescriptionTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Athelas.ttc");
                    }
                }
                
                typeFace = longDescriptionTypeface;
                break;
                
            case NAVIGATION_DRAWER:
                if (navigationDrawerTypeface == null) {
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getNavigationDrawerFontStyle();
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        navigationDrawerTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        navigationDrawerTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/clearsans-medium.ttf");
                    }
                }
                
                typeFace = navigationDrawerTypeface;
                break;
                
            case NAVIGATION_DRAWER_HEADER:
                if (navigationDrawerHeaderTypeface == null) {
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getNavigationDrawerHeaderFontStyle();
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        navigationDrawerHeaderTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        navigationDrawerHeaderTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/clearsans-medium.ttf");
                    }
                }
                
                typeFace = navigationDrawerHeaderTypeface;
                break;
                
            case BOTTOM_TAB_MENU:
                if (bottomTabMenuTypeface == null) {
                    // Without a tab-menu font from the brand, the labels setting is used through
                    // getLabelsFontStyle, which loads a new Typeface instead of reusing
                    // labelTypeface; the result is then cached in this kind's own field.
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsFontStyleOfBottomTabMenu();
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        bottomTabMenuTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        bottomTabMenuTypeface = getLabelsFontStyle(context);
                    }
                }
                
                typeFace = bottomTabMenuTypeface;
                break;
                
            case LABELS:
                if (labelTypeface == null) {
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsFontStyle();
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        labelTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        labelTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Athelas.ttc");
                    }
                }
                
                typeFace = labelTypeface;
                break;
            
            // Shares both the brand labels setting and the labelTypeface cache with LABELS, so
            // whichever of the two kinds is requested first loads the font for both.
            case LOYALTY_CARD_ID:
                if (labelTypeface == null) {
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsFontStyle();
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        labelTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        labelTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Athelas.ttc");
                    }
                }
                
                typeFace = labelTypeface;
                break;
                
            case EDIT_TEXT:
                if (editTextTypeface == null) {
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getEditTextFontStyle();
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        editTextTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        editTextTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
                    }
                }
                
                typeFace = editTextTypeface;
                break;
                
            case BUTTON:
                if (buttonTypeface == null) {
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getButtonTextFontStyle();
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        buttonTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        buttonTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/clearsans-medium.ttf");
                    }
                }
                
                typeFace = buttonTypeface;
                break;
                
            case LINKS:
                if (linksTypeface == null) {
                    
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLinksTextFontStyle();
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        linksTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        linksTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/clearsans-medium.ttf");
                    }
                }
                
                typeFace = linksTypeface;
                break;
                
            case PRICE:
                if (priceTypeface == null) {
                    
                    // Price has a three-step chain: its own brand font, then the brand title font,
                    // then clearsans-medium. The title path is loaded again here rather than taken
                    // from titleTypeface, so price and title may hold separate Typeface objects
                    // for the same file.
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPriceTextFontStyle();
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        priceTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    // if no font specified for Price then use the Typeface of Title
                    else {
                        
                        fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
                        if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                            priceTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                        }
                        else {
                            priceTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/clearsans-medium.ttf");
                        }
                    }
                }
                
                typeFace = priceTypeface;
                break;
                
            case PAST_ORDER_HEADER:
                if (pastOrderHeaderTypeface == null) {
                    
                    // Like the tab menu, the past-orders header falls back to the labels setting
                    // through getLabelsFontStyle and caches the result in its own field.
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                            .getPastOrdersHeaderItemsFontStyle();
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        pastOrderHeaderTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        pastOrderHeaderTypeface = getLabelsFontStyle(context);
                    }
                }
                
                typeFace = pastOrderHeaderTypeface;
                break;
                
            case CHECKOUT_LAYOUT:
                if (checkoutLayoutTypeface == null) {
                    
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                            .getCustomCheckoutLayoutFontStyle();
                    // The checkout layout uses only its own brand setting, then clearsans-medium;
                    // it does not consult any other kind.
                    if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
                        checkoutLayoutTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }
                    else {
                        checkoutLayoutTypeface = Typeface
                                .createFromAsset(context.getAssets(), "fonts/clearsans-medium.ttf");
                    }
                }
                
                typeFace = checkoutLayoutTypeface;
                break;
            
            case LABELS_ITALIC:
                // The italic label kind has its own brand setting and its own cache, and falls
                // back to clearsans-medium rather than the regular labels font.
                if(italicLabelTypeface == null){
                    String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsItalicFontStyle();
                    if(fontStyle!= null && !fontStyle.equalsIgnoreCase("")){
                        italicLabelTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                    }else{
                        italicLabelTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/clearsans-medium.ttf");
                    }
                }
                
                typeFace = italicLabelTypeface;
                break;
        }
        
        // Every handled case has already assigned its cached font or thrown from createFromAsset,
        // so this branch runs only for types without a case. Its result is not cached, so such a
        // type loads the font again on every call.
        if (typeFace == null) {
            typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/clearsans-medium.ttf");
        }
        
        return typeFace;
    }
    
    /**
     * This method calculate based on the type what would be the recommended letter spacing which needs to be set into 
     * the TextView
     *  
     * @param context the context used to retrieve the resources
     * @param type type of TextView
     * @return the letter spacing used for the given TextView as provided by the integer resources
     */
    public float getSpacing(Context context, TextViewUtils.TextViewTypes type) {
        
        // Starts at the -1 marker, so an unhandled type falls through to the normal spacing.
        // LOYALTY_CARD_ID has no case here, so it gets normal spacing even though its font matches
        // LABELS.
        float value = -0x01;
        
        switch (type) {
            
            case ACTION_BAR:
                if (actionBarSpace == -0x01) {
                    // getInteger returns an int that is widened to float, so a resource of 2 is
                    // cached as 2.0f; these resources cannot supply a fractional spacing.
                    actionBarSpace = context.getResources().getInteger(R.integer.letter_spacing_action_bar);
                }
                
                value = actionBarSpace;
                break;
                
            case TITLE:
                if (titleSpace == -0x01) {
                    titleSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
                }
                
                value = titleSpace;
                break;
                
            case SHORT_DESCRIPTION:
                if (shortDescriptionSpace == -0x01) {
                    shortDescriptionSpace = context.getResources().getInteger(R.integer.letter_spacing_short_description);
                }
                
                value = shortDescriptionSpace;
                break;
                
            case LONG_DESCRIPTION:
                if (longDescriptionSpace == -0x01) {
                    longDescriptionSpace = context.getResources().getInteger(R.integer.letter_spacing_long_description);
                }
                
                value = longDescriptionSpace;
                break;
                
            case NAVIGATION_DRAWER: 
                if (navigationDrawerSpace == -0x01) {
                    navigationDrawerSpace = context.getResources().getInteger(R.integer.letter_spacing_navigation_drawer);
                }
                
                value = navigationDrawerSpace;
                break;
                
            case NAVIGATION_DRAWER_HEADER:
                if (navigationDrawerHeaderSpace == -0x01) {
                    navigationDrawerHeaderSpace = context.getResources().getInteger(R.integer.letter_spacing_navigation_drawer_header);
                }
                
                value = navigationDrawerHeaderSpace;
                break;
                
            case BOTTOM_TAB_MENU:
                if (bottomTabMenuSpace == -0x01) {
                    bottomTabMenuSpace = context.getResources().getInteger(R.integer.letter_spacing_bottom_tab_menu);
                }
                
                value = bottomTabMenuSpace;
                break;
                
            case LABELS:
                if (labelSpace == -0x01) {
                    labelSpace = context.getResources().getInteger(R.integer.letter_spacing_labels);
                }
                
                value = labelSpace;
                break;
                
            case EDIT_TEXT:
                if (editTextSpace == -0x01) {
                    editTextSpace = context.getResources().getInteger(R.integer.letter_spacing_edit_text);
                }
                
                value = editTextSpace;
                break;
                
            case BUTTON:
                if (buttonSpace == -0x01) {
                    buttonSpace = context.getResources().getInteger(R.integer.letter_spacing_buttons);
                }
                
                value = buttonSpace;
                break;
                
            case LINKS:
                if (linksSpace == -0x01) {
                    linksSpace = context.getResources().getInteger(R.integer.letter_spacing_links);
                }
                
                value = linksSpace;
                break;
                
            case PRICE:
                if (priceSpace == -0x01) {
                    priceSpace = context.getResources().getInteger(R.integer.letter_spacing_price);
                }
                
                value = priceSpace;
                break;
                
            case PAST_ORDER_HEADER:
                if (pastOrderHeaderSpace == -0x01) {
                    pastOrderHeaderSpace = context.getResources().getInteger(R.integer.letter_spacing_past_orders_header);
                }
                
                value = pastOrderHeaderSpace;
                break;
                
            case CHECKOUT_LAYOUT:
                if (checkoutLayoutSpace == -0x01) {
                    checkoutLayoutSpace = context.getResources().getInteger(R.integer.letter_spacing_checkout_layout);
                }
                
                value = checkoutLayoutSpace;
                break;
            
            case LABELS_ITALIC:
                if(italicLabelSpace == -0x01){
                    italicLabelSpace = context.getResources().getInteger(R.integer.letter_spacing_labels_italic);
                }
                
                value = italicLabelSpace;
                break;
                
            // Reached by any type without a case above, leaving value at the -1 marker.
            default:
                // do nothing
                break;
        }
        
        // Also reached by a handled kind whose resource holds -1. The normal spacing is read from
        // resources on each such call and never cached.
        if(value == -0x01) {
            value = context.getResources().getInteger(R.integer.letter_spacing_normal);
        }
        
        return value;
    }
    
    /**
     * Method to get the labels font style
     * 
     * @param context the current Context Object
     * @return the default label font style
     */
    private Typeface getLabelsFontStyle(Context context) {
        
        // Applies the same rule as the LABELS case, brand labels path if set, else Athelas.ttc. It
        // always loads a fresh Typeface and never reads or fills labelTypeface, so callers must
        // cache the result in their own field.
        Typeface defaultLabelTypeface = null;
        
        String fontStyle = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsFontStyle();
        if (fontStyle != null && !fontStyle.equalsIgnoreCase("")) {
            defaultLabelTypeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
        }
        else {
            defaultLabelTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Athelas.ttc");
        }
        
        return defaultLabelTypeface;
    }
}
