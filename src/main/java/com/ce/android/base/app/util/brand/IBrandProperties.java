package com.ce.android.base.app.util.brand;

import android.location.Location;

import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.model.VideoChapter;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a set of properties and definitions by which the root brand project is customized.
 * You have to ensure that these values are configured correctly for each root brand project
 * in order to customize the rest of the components
 */
public interface IBrandProperties
{
    /**
     * Order method returned by getOrderMethod. Whether pickup is preselected is a separate flag,
     * isDefaultPickup.
     */
    enum OrderMethod {
        PICKUP, DELIVERY
    }

    /**
     * Defines different data synchronizing modes between the Android APP and the cloud server. These modes are used for Video Message based APPs
     * A video message based APP has the option of downloading the videos first before playing them using the Android native media player.
     * Or it can use a third party video streaming player and play the video stored on the server.
     */
    enum VideoMessagesMode {
    	/**
    	 * RETRIEVE_OFFLINE_PLAY_ONLINE is the base-class default.
    	 */
    	RETRIEVE_OFFLINE_PLAY_ONLINE, RETRIEVE_ONLINE_PLAY_ONLINE
    }

    /**
     * Loyalty programme kind returned by getLoyaltyMode. The base class defaults to
     * LOYALTY_MODE_POINT.
     */
    enum LoyaltyMode {
        LOYALTY_MODE_PUNCH, LOYALTY_MODE_POINT, YOUR_IMPACT, RAIN_FOREST
    }

    /**
     * The WITHOUT_EDIT variant is the base-class default, which shows the member card id without
     * editing.
     */
    enum MemberCardMode {
        LOYALTY_MODE_CARD_ID, LOYALTY_MODE_CARD_ID_WITHOUT_EDIT
    }

    /**
     * Property that defines the login flow of the app
     */
    enum LoginFlow{
    	/**
    	 * DEFAULT is what the base class returns.
    	 */
    	DEFAULT,HOME_SCREEN_FIRST
    }

	/**
	 * Keys for getIntentAction. Each constant needs a matching case there, or the lookup returns
	 * null.
	 */
	enum IntentAction{
    	ACTION_OPEN_ORDERS_TAB,ACTION_OPEN_CATEGORY_LIST
    }

	/**
	 * Property that defines which app theme to use
	 */
	enum AppTheme{
		/**
		 * DEFAULT is the base-class theme.
		 */
		DEFAULT, CARD
	}

	/**
	 * NO_PAYMENT sits alongside the gateways. BRAINTREE is the base-class default.
	 */
	enum PaymentMethod {
		BRAINTREE, HEARTLAND, MONERIS, VANTIV, NO_PAYMENT
	}

    /**
    * Returns the URL for the brand webpage. This is usually used to display on the About Page of the brand product
    * @return the URL that contains the website of the brand.
    */
    String getBrandUrl();

    /**
    * Returns whether the product related to this brand has the configurable store option enabled. A configurable store allows the user to switch between different stores
    * @return true if the configurable store activity screen is to be shown in the product. Else false.
    */
   boolean isConfigurableStoreAvailable();

    /**
    * Returns the list of beacon regions
    * @see com.ce.android.base.app.model.Beacon
    * @return regions in which the beacon is to be searched
    */
    ArrayList<Beacon> getBeaconRegions();

    /**
    * Returns whether offers can be shared on social media
    * @return true if offers can be shared on social media. Else false
    */
    boolean isAllowShareOfferOnSocialMedia();

    /**
    * Returns the configurable store id which is a unique identifier of that store
    * @return the configurable store id. Null if configurable store is disabled
    */
   String getConfigurableStoreId();

    /**
    * Returns the client id on the  API services
    * @return the API services client id. Null if it is not available
    */
    String getClientID();

    /**
    * Returns the client secret key on the API services
    * @return the API services client secret key. Null if it is not available
    */
    String getClientSecret();

    /**
    * Returns the Base URL for the cloud service URL base
    * @return the cloud service base URL. Null if it is not available
    */
    String getBaseURL();

    /**
    * Returns the unique sender id of the project on GCM
    * @return your GCM sender id. Null if it is not GCM enabled
    *                  */
    String getGcmSenderID();

    /**
    * Returns whether the app uses animated background images for Home screen
    * @return true if the animated background images are enabled. Else false
    */
    boolean isHomeScreenAnimationEnabled();

    /**
    * Returns the array containing the name of the languages supported by the product
    * @return string array containing the name of the languages
    */
	String[] getLanguageCode();

    /**
    * Returns whether the apps uses beacons for notifying the user when they enter the geo region
    * (See IBrandProperties.getBeaconRegions)
    * @return true if the APP is configured to communicate with Beacons. Else false.
    */
	boolean isBeaconEnabled();

    /**
    * Returns whether the offer number will be deleted after been redeemed
    * @return true if the offer number is deleted after redeem. Else false.
    */
	boolean deleteOfferAfterRedeem();

    /**
    * Returns whether the first name is required while signing up
    * @return true if first name required while signing up. Else false.
    */
	boolean isFirstNameRequired();

    /**
    * Returns whether the last name is required while signing up
    * @return true if last name required while signing up. Else false.
    */
	boolean isLastNameRequired();

    /**
    * Returns whether the gender is required while signing up
    * @return true if gender is required while signing up. Else false.
    */
	boolean isGenderRequired();

    /**
    * Returns whether the date of birth is required while signing up
    * @return true if date of birth is required while signing up. Else false.
    */
	boolean isDOBRequired();

    /**
    * Returns whether the phone number is required while signing up
    * @return true if phone number is required while signing up. Else false.
    */
	boolean isPhoneNumberRequired();

    /**
    * Returns whether the email is required while signing up
    * @return true if email is required while signing up. Else false.
    */
	boolean isEmailRequired();

    /**
    * Returns whether the APP supports multiple languages
    * return true if the APP supports multiple languages. Else false.
    */
	boolean isMultiLanguagesSupport();

    /**
    * Returns whether the detail view uses a blurred background
    * @return true if the blurred background is enabled. Else false
    */
	boolean isEnableDetailViewBlurBackground();

    /**
    * Returns the CustomActionBarResource containing information for an additional feature of the action bar
    * if it is required
    * @return null by default if custom action bar is disabled.
    */
	CustomActionBarResource getCustomActionBarResource();

    /**
    * Returns a list of items to be shown on the navigation drawer menu
    * @return the list of items to be shown on the navigation drawer menu.
    **/
	List<DrawerMenuItem> getDrawerMenuItems();

    /**
    * Returns the default location to be used if the location service is not returning location
    * @return null if the location service is to be used to get the default location
    */
	Location getDefaultLocation();

    /**
    * Returns the login flow of the APP
    * @return the login flow of the app.
    */
	LoginFlow getLoginFlow();

    /**
    * Returns whether the referral program is enabled for this product. This program allows to programmatically refer your friends through third party social application.
    * @return the referral program is enabled or not.
    */
	boolean isReferralProgramEnabled();
	
    /**
    * Returns whether confirming that the user is a resident of specified postal code using a postal code validator is required to create an account for the product
    * @return true if account creation requires the user verification on the post code. Else false
    */
    boolean isPostalCodeRequired();

    /**
    * Returns whether to display user info extended attributes in member card if enabled by the product
    * @return true if user info extended attributes are to be displayed. Else false
    */
    boolean isUserInfoExtendedAttributesEnabled();

    /**
    * Returns the consumer key of twitter. This value is used to log in user to Twitter
    * @return twitter consumer key is available or null.
    */
	String getTwitterConsumerKey();

    /**
    * Returns the consumer secret of twitter. This value is used to log in user to Twitter
    * @return twitter consumer secret is available or null.
    */
	String getTwitterConsumerSecret();

	/**
	 * This function returns that loyalty mode points or card punches.
	 * @return
     */
	LoyaltyMode getLoyaltyMode();

    /**
	 * This method is for getting member card mode.
	 * @return member card mode.
     */
	MemberCardMode getMemberCardMode();

	/**
	 * This function is returning the url of blog links.
	 * @return blog url.
     */
	String getBlogURL();

	/**
	 * This function is used for getting the status either Map and View Location Link is available or not on home screen.
	 * @return
     */
	boolean isHomeScreenViewLocationLinkEnabled();

	/**
	 * This function is used for getting the status either Once user again logged in, after that user will redirect to home screen
	 * instead of member card to show latest member card balance.
	 * @return once user again logged in
     */
	boolean isForceLoadHomeScreen();

	/**
	 * Returns provider's custom class extending ProductActionActivity.
	 * @return provider's class
	 */
	Class getProductActionActivityClass();

    /**
     * This property defines the number of columns in the grid layout in the
     * catalog screen and catalog products screen
     * @return The number of columns in the grid layout
     */
    int getNumberOfColumns();

	/**
	 * This method is used for getting Untapped client id.
	 * @return Untapped client id.
	 */
	String getUntappdClientId();

	/**
	 * This method is used for getting Foursquare client id.
	 * @return Foursquare client id.
	 */
	String getFoursquareClientId();

	/**
	 * This method is used for getting Foursquare client secret.
	 * @return Foursquare client secret.
	 */
	String getFoursquareClientSecret();

	/**
	 * This method returns the visibility information of Product Title on category screen.
     * @return
     */
	boolean isProductCatalogTitleVisible();

	/**
	 * Defines if the applications product has catalog groups defined
	 * @return
     */
	boolean productHasCatalogGroups();

	/**
	 * This method is used for returning  pdf url path for allergen notice screen
	 * @return pdf file path
     */
	String getPDFFilePath();

	/**
	 * This method is used for getting font style of actionBar title.
	 * @return
     */
	String getActionBarFontStyle();
	/**
	 * This method is used for getting font style of title text.
	 * @return
	 */
	String getTitleTextFontStyle();
	/**
	 * This method is used for getting the font style of shortDescription text.
	 * @return
	 */
	String getShortDescriptionTextFontStyle();

	/**
	 * This method is used for getting the font style of navigation drawer text.
	 * @return
     */
	String getNavigationDrawerFontStyle();

	/**
	 * Font path for the navigation drawer header. The base class reuses the drawer font, so the
	 * two match unless this is overridden on its own.
	 */
	String getNavigationDrawerHeaderFontStyle();

	/**
	 * This method is used for getting the font style of longDescription text.
	 * @return
	 */
	String getLongDescriptionTextFontStyle();

	/**
	 * This method is used for getting the font style of videoTitle text.
	 * @return
	 */
	String getVideoTitleTextFontStyle();

	/**
	 * This method is used for getting the font style of Labels text.
	 * @return
	 */
	String getLabelsFontStyle();

	/**
	 * This method is used for getting the font style of italic Labels text.
	 * @return
	 */
	String getLabelsItalicFontStyle();

	/**
	 * This method is used for getting the font style of EditText text.
	 * @return
	 */
	String getEditTextFontStyle();

	/**
	 * This method is used for getting the font style of Action button text.
	 * @return
	 */
	String getButtonTextFontStyle();

	/**
	 * This method is used for getting the font style of Links text.
	 * @return
	 */
	String getLinksTextFontStyle();

	/**
	 * This method is used for getting the font style of price text.
	 * @return
	 */
	String getPriceTextFontStyle();

	/**
	 * This method is used for getting the font style of past orders header items text.
	 * @return
     */
    String getPastOrdersHeaderItemsFontStyle();

    /**
     * This method is used for getting the font style of custom checkout layout text.
     * @return
     */
    String getCustomCheckoutLayoutFontStyle();

    /**
     * This method is used for getting the font style of labels in bottom tab menu items.
     * @return
     */
    String getLabelsFontStyleOfBottomTabMenu();

    /**
     * Untappd redirect URL. The base class returns an empty string here, not null.
     */
    String getUntappdRedirectUrl();

    /**
     * This method returns the value that how many store will show on each page of the list view when we scroll.
     * @return Int value of item show
     */
    int getLocationStoreCountPerPage();

	/**
	 * This method is used to control the state that how the video messages are shown in inbox modules.
	 */
	VideoMessagesMode getVideoMessageMode();

	/**
	 * This method is used to add the video chapters
	 * @return
	 */
	List<VideoChapter> getVideoChapters();

	/**
	 * This is used for real access code SignUp support
	 */
	boolean isSignUpAccessCodeRequired();

	/**
	 * This is used to support APP ordering capabilities
	 */
    boolean isApplicationHasMenuOrderCapability();

	/**
	 * Some APPs use cached services instead using real time services
	 * @return
     */
	boolean isApplicationUseCachedCatalogServices();

	/**
	 * Off by default in the base class, like the nearby menu ordering and cached catalog service
	 * flags.
	 */
	boolean shouldApplicationGenerateAvailableTimeSlots();
	/**
	 * @return true, if bottom tab menu is enabled for the brand
	 */
	boolean isBottomTabMenuEnabled();

	/**
	 * Drawer profile flag, off by default in the base class.
	 */
	boolean isDrawerProfileEnabled();

	/**
	 * False in the base class, so this flag does not hide the beers catalog in ordering unless a
	 * brand overrides it.
	 */
	boolean isHideBeersCatalogInOrderingFlow();

	/**
	 * @return true, if titles in the product should be displayed as UpperCase
     */
	boolean isUpperCaseTitlesEnabled();

	/**
	 * Off by default. A brand enables this crash reporting option by overriding it.
	 */
	boolean isHockeyAppCrashReportEnabled();

	/**
	 * Maps an IntentAction to its action string. The base class returns null for any constant it
	 * has no case for.
	 */
	String getIntentAction(IntentAction intentAction);

	/**
	 * Theme selection. The base class returns DEFAULT.
	 */
	AppTheme getAppTheme();

	/**
	 *
	 * @return PaymentMethod type set in BrandProperties.java file
	 */
	PaymentMethod getPaymentMethod();

    /**
	 * This function returns the loyalty punch constant
	 * @return
     */
    int getLoyaltyPunchConstant();

	/**
	 * This function returns true if item detail screen will need to show the default image
	 * @return
     */
	boolean isItemDetailDefaultImageShow();
	/**
	 * This function returns the key name that will be using at Item Detail Screen
	 * @return
	 */
	String getItemDetailSpecialInfoAttributeKey();

	/**
	 * This function returns true if there is a custom map marker for the product.
	 */
	boolean hasCustomMapMarker();

	/**
	 * This function decides whether  font padding will apply to includeFontPadding or non.
	 * @return

	 */
	boolean isIncludeFontPaddingEnabled();

	/**
	 * This function decides whether you can show redeem button text view on Banner
	 * @return

	 */
	boolean isRedeemButtonEnabled();

	/**
	 * Shows if call button of location detail page should be hidden or not.
	 */
	boolean shouldHideCallButton();

	/**
	 * This function decides whether to set text to upper case or not.
	 * @return

	 */
	boolean isLocationTitleUppercase();

	/**
	 * This function decides whether browse menu should be hidden or not.
	 * @return
	 */
	boolean hideBrowseMenu();

	/**
	 * This function decides whether points description text should be enabled filled or disabled.
	 * @return
	 */
	boolean isPointsDescriptionTextDisabled();

	/**
	 * This function decides what environment will be use for Android Pay.
	 *
	 * @return 1 for ENVIRONMENT_PRODUCTION, 3 for ENVIRONMENT_TEST
	 */
	int getAndroidPayEnvironment();

	/**
	 * This method will modify and hide the delivery instruction text box from the screen.
     */
	boolean isDeliveryInstructionsAvailable();

	/**
	 * This method returns that the order note text should be hide or not. It is a key to identify that the product is supporting
	 * special instruction on attribute level or order level.
     * @return
     */
	boolean isOrderNoteAvailable();
	/**
	 * This method will return the status of menu item name, that should it be showed in customize dialog or not
     * @return
     */
	boolean isMenuItemNameShowInCustomizeDialog();
	/**
	 * This method will return the character limit on special instructions edit text.
     * @return
     */
	int getItemDetailSpecialInstructionCharacterLimit();

	/**
	 * This method will check that barcode is editable or not
     * @return
     */
	boolean isBarCodeEditable();

	/**
	 * This method decides whether tip should be visible or not.
	 * @return
	 */
	boolean hideTipInOderSummary();
	/**
	 * This method will check whether to show the pickup location in the confirmation screen or not.
     * @return
     */
	boolean isShowPickupLocationInOrderConfirmation();

	/**
	 * This method tell that either letter spacing is enabled for all text views or not
     * @return
     */
	boolean isLetterSpacingEnabledOnTextViews();
	/**
	 * This method will check whether to show the short distance and long distance as in kilometers or miles.
     * @return
     */
	boolean isShowKilometers();

	/**
	 * This method will check whether to show user OrderId in the history or not.
	 * @return
	 */
	boolean isOrderIdShowInHistory();

	/**
	 * This method will check whether to show user StoreName in the history or not.
	 * @return
	 */
	boolean isStoreNameShowInHistory();

	/**
	 * This method will return default currency code
	 * @return
	 */
	String getDefaultCurrencyCode();

	/**
	 * This property defines whether the user will get a popup that their specific credit
	 * card type is not supported by the application or to update this information in the
	 * Ordering flow checkout screen
	 * @return True will show the warning, false will disable the warning
	 */
	boolean isShowSupportCardTypeWarning();

	/**
	* This property defines whether the APP supports font with lining or non lining number
	 * @return
     */
	boolean isLiningNumbersEnabled();

	/**
	 * This property defines whether the login screen will be shown before the user enters
	 * the ordering flow in the application
	 * @return True will enable the login, free login support
     */
	boolean isLoginRequiredForOrdering();

	/**
	 * This property define that user can order only after login by using employee barcode.
	 * @return
     */
	boolean isOrderingOnlyForEmployees();

	/**
	 * This property defines whether long description of product is should be displyed on ordering screen
	 * or not.
	 * @return
     */
	boolean isShowLongDescriptionOnBrowseMenu();

	/**
	 * This property defines whether an offer is required for ordering
	 * @return true if the user needs to have an offer selected before proceeding to checkout. Else false
	 */
	boolean isOfferRequiredForOrdering();
    /**
     * This property defines whether the user will get the dialog/notification to remind them to tip.
	 *
     * @return
     */
	boolean isShowDontForgetToTipNotification();


	/**
	 * This property is used for making editable Firstname and Lastname from profile section.
	 * true: User can edit their firstname and lastname.
	 * false: User can not edit firstname and lastname, but firstname and lastname will be shown on UI.
     * @return
     */
	boolean isFirstNameLastNameEditable();

	/**
	 * This property defines whether the drawer name must be changed to upper case or not.
	 * @return
     */
	boolean isDrawerProfileNameUpperCase();

	/**
	 * This property defines whether the loyalty id will be shown in barcode format or qr code format.
	 * @return
     */
	BarcodeFormat getLoyaltyIdDisplayFormat();

	/**
	 * This property defines whether we should show loyalty id in drawer to the user or not.
	 * @return
	 */
	boolean isShowLoyaltyID();

	/**
	 * This property defines whether to show the Inbox count updates in real-time
	 * @return
	 */
	boolean enableNewInboxCount();

	/**
	 * This property defines whether to show or hide the Sign up link in the Home screen
	 * @return
	 */
	boolean isHomeSignUpLinkAvailable();

	/**
	 * This property defines whether to show or hide the help text in the sign up screen.
	 * @return false will hide the help text, else the help text will be shown.
	 */
	boolean isSignUpHelpTextAvailable();

	/**
	 * This property defines whether to show menu item customize options in upper case
	 * @return true will show uppercase text, else will show the text as it is
	 */
	boolean isItemCustomizeOptionsUpperCase();

	/**
	 * This property defines whether to show table number edit text in delivery flow
	 * @return true will show table number edit text, else will hide
	 */
	boolean isTableNumberRequired();

	/**
	 * This propery defines whether Help buttons in signup and edit profile sections be enabled or not.
	 * @return true to show buttons, else hide buttons.
	 */
	boolean isHelpEnable();

	/**
	 * This property defines whether to show movie details screen or not
	 * @return true will show movie details screen else will not
	 */
	boolean isMovieDetailsRequired();

	/**
	 * Order method. The base class returns PICKUP here and leaves isDefaultPickup false, and the
	 * two are set independently.
	 */
	OrderMethod getOrderMethod();

	/**
	 * This property defines which order method will be default while ordering
	 * @return false will default call delivery, else pickup
	 */
	boolean isDefaultPickup();

	/**
	 * This property defines the  Google YouTube Api Key needs to be replaced with the one for the branded app
	 * @return Key to access YouTube Api
	 */
	String getYouTubeAPIKey();

	/**
	 * This property defines whether to show the quantity number picker or not
	 * @return
	 */
	boolean isItemQuantityNumberPickerShow();

	/**
	 * This property defines whether to show short description in location list or not
	 * @return
	 */
	boolean showShortDescriptionInLocation();

    /**
     * This property defines whether suite no. is mandator for address entry when searching location
     * or not when delivery is selected
     * @return true if Suite No is visible in location search mandatory, else false
     */
    boolean isSuiteNoRequired();

    /**
     * This property defines whether "Notify me on news and updates" check box is enabled or not.
     * @return
     */
	boolean isEmailSubscribeRequired();

    /**
     * This property will defines whether Allergens notice is required/available/valid for product.
     * @return
     */
	boolean isAllergenNoticeRequiredForItemsScreen();

    /**
     * This property defines whether Guest checkout is allowed or not.
     * @return
     */
    boolean isGuestCheckoutAllowed();

    /**
     * This property defines whether group list title should display in uppercase or not.
     * @return
     */
    boolean isGroupListTitleAllCaps();

    /**
     * This property defines whether store/location should check for working hour and day.
     * @return
     */
    boolean isTimeBasedStoreFilteringEnabled();

    /**
     * This property defines whether note for writing special instruction need to show or not.
     * @return
     */
    boolean isSpecialInstructionNoteShow();

	/**
	 * This property defines to limit text size more than 1 line.
	 * @return
	 */
	boolean isLimitShortDescriptionTextSize();

	/**
	 * This property defines to date formatting according to order read.
	 * @return
	 */
	boolean isOrderReadyDateFormat();
}
