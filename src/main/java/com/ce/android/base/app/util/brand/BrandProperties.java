package com.ce.android.base.app.util.brand;

import android.location.Location;

import com.ce.android.base.app.activity.ProductActionActivity;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.model.VideoChapter;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base that gives every IBrandProperties member a default. A brand project subclasses it
 * and overrides only the values that differ. It declares no abstract methods, but being abstract
 * it cannot be created directly, so a concrete brand subclass is always needed.
 */
public abstract class BrandProperties implements IBrandProperties
{
	//This string field is used as a substitute of a missing brand url
	private static final String BRAND_WEB_URL = "www.brandsite.example";

	//This default value is used if the brand product does not specify any languages
	private static final String[] LANGUAGES = new String[]{"EN"};

    /**
    * Returns the URL for the brand webpage. This is usually used to display on the About Page of the brand product
    * @return the URL that contains the website of the brand. If not provided return BRAND_WEB_URL
    */
   @Override
	public String getBrandUrl()
	{
		// Every brand shares this fallback until it overrides the method. getBlogURL returns the
		// same constant, so overriding only one of the two leaves the other on the fallback. The
		// value carries no scheme prefix.
		return BRAND_WEB_URL;
	}

    /**
    * Returns whether the product related to this brand has the configurable store option enabled. A configurable store allows the user to switch between different stores
    * @return true if the configurable store activity screen is to be shown in the product. Else false.
    */
	@Override
    public boolean isConfigurableStoreAvailable()
    {
    	return false;
    }

    /**
    * Returns the list of beacon regions
    * @see com.ce.android.base.app.model.Beacon
    * @return regions in which the beacon is to be searched
    */
	@Override
    public ArrayList<Beacon> getBeaconRegions()
    {
        // Null rather than an empty list, which goes with isBeaconEnabled returning false. A brand
        // that turns beacons on has to override both methods.
        return null;
    }

    /**
    * Returns whether offers can be shared on social media
    * @return true if offers can be shared on social media. Else false
    */
	@Override
    public boolean isAllowShareOfferOnSocialMedia()
    {
    	return false;
    }

    /**
    * Returns the configurable store id which is a unique identifier of that store
    * @return the configurable store id. Null if configurable store is disabled
    */
	@Override
    public String getConfigurableStoreId()
    {
    	// Null goes with isConfigurableStoreAvailable returning false. The contract ties a
    	// non-null id to the configurable store option being enabled.
    	return null;
    }

    /**
    * Returns the client id on the  API services
    * @return the API services client id. Null if it is not available
    */
	@Override
    public String getClientID()
    {
    	// The client id, client secret and base URL all default to null. A brand that talks to the
    	// API services has to override each of them.
    	return null;
    }

    /**
    * Returns the client secret key on the API services
    * @return the API services client secret key. Null if it is not available
    */
	@Override
    public String getClientSecret()
    {
    	return null;
    }

    /**
    * Returns the Base URL for the cloud service URL base
    * @return the cloud service base URL. Null if it is not available
    */
	@Override
    public String getBaseURL()
    {
    	return null;
    }

    /**
    * Returns the unique sender id of the project on GCM
    * @return your GCM sender id. Null if it is not GCM enabled
    *                  */
	@Override
    public String getGcmSenderID()
    {
    	return null;
    }

    /**
    * Returns whether the app uses animated background images for Home screen
    * @return true if the animated background images are enabled. Else false
    */
	@Override
	public boolean isHomeScreenAnimationEnabled()
	{
		return false;
	}

    /**
    * Returns the array containing the name of the languages supported by the product
    * @return string array containing the name of the languages. Default is English if brand does not specify
    */
	@Override
	public String[] getLanguageCode()
	{
		// Returns the same shared array on every call, so callers must treat it as read-only. A
		// change made through one caller would be seen by every other caller.
		return LANGUAGES;
	}

    /**
    * Returns whether the apps uses beacons for notifying the user when they enter the geo region
    * (See IBrandProperties.getBeaconRegions)
    * @return true if the APP is configured to communicate with Beacons. Else false.
    */
	@Override
	public boolean isBeaconEnabled()
	{
		return false;
	}

    /**
    * Returns whether the offer number will be deleted after been redeemed
    * @return true if the offer number is deleted after redeem. Else false.
    */
	@Override
	public boolean deleteOfferAfterRedeem()
    {
    	return false;
    }

    /**
    * Returns whether the first name is required while signing up
    * @return true if first name required while signing up. Else false.
    */
	@Override
	public boolean isFirstNameRequired()
    {
    	// Sign-up defaults: first name, last name, gender, date of birth and email are required,
    	// and phone number is not.
    	return true;
    }

    /**
    * Returns whether the last name is required while signing up
    * @return true if last name required while signing up. Else false.
    */
	@Override
	public boolean isLastNameRequired()
    {
    	return true;
    }

    /**
    * Returns whether the gender is required while signing up
    * @return true if gender is required while signing up. Else false.
    */
	@Override
	public boolean isGenderRequired()
    {
    	return true;
    }

    /**
    * Returns whether the date of birth is required while signing up
    * @return true if date of birth is required while signing up. Else false.
    */
	@Override
	public boolean isDOBRequired()
    {
    	return true;
    }

    /**
    * Returns whether the phone number is required while signing up
    * @return true if phone number is required while signing up. Else false.
    */
	@Override
	public boolean isPhoneNumberRequired()
    {
    	return false;
    }

    /**
    * Returns whether the email is required while signing up
    * @return true if email is required while signing up. Else false.
    */
	@Override
	public boolean isEmailRequired()
    {
    	return true;
    }

    /**
    * Returns whether the APP supports multiple languages
    * return true if the APP supports multiple languages. Else false.
    */
	@Override
	public boolean isMultiLanguagesSupport()
    {
    	return false;
    }

    /**
    * Returns whether the detail view uses a blurred background
    * @return true if the blurred background is enabled. Else false
    */
	@Override
	public boolean isEnableDetailViewBlurBackground()
    {
    	return false;
    }

    /**
    * Returns the CustomActionBarResource containing information for an additional feature of the action bar
    * if it is required
    * @return null by default if custom action bar is disabled.
    */
	@Override
	public CustomActionBarResource getCustomActionBarResource()
	{
		return null;
	}

    /**
    * Returns a list of items to be shown on the navigation drawer menu
    * return the list of items to be shown on the navigation drawer menu.
    **/

	@Override
	public List<DrawerMenuItem> getDrawerMenuItems()
	{
		// Null, not an empty list, so code reading the drawer items has to handle a missing list.
		return null;
	}

    /**
    * Returns the default location to be used if the location service is not returning location
    * @return null if the location service is to be used to get the default location
    */

	@Override
	public Location getDefaultLocation()
	{
		// Null tells callers to rely on the location service instead of a fixed fallback point.
		return null;
	}

    /**
    * Returns the login flow of the APP
    * return the login flow of the app.
    */

	@Override
	public LoginFlow getLoginFlow()
	{
		return LoginFlow.DEFAULT;
	}

    /**
    * Returns whether the referral program is enabled for this product. This program allows to programmatically refer your friends through third party social application.
    * return the referral program is enabled or not.
    */

	@Override
	public boolean isReferralProgramEnabled()
	{
		return false;
	}

    /**
    * Returns whether confirming that the user is a resident of specified postal code using a postal code validator is required to create an account for the product
    * @return true if account creation requires the user verification on the post code. Else false
    */
    @Override
    public boolean isPostalCodeRequired()
    {
        return false;
    }

    /**
    * Returns whether to display user info extended attributes in member card if enabled by the product
    * @return true if user info extended attributes are to be displayed. Else false
    */
    @Override
    public boolean isUserInfoExtendedAttributesEnabled()
    {
        return false;
    }

    /**
    * Returns the consumer key of twitter. This value is used to log in user to Twitter
    * @return twitter consumer key is available or null.
    */
	@Override
	public String getTwitterConsumerKey()
    {
    	return null;
    }

    /**
    * Returns the consumer secret of twitter. This value is used to log in user to Twitter
    * @return twitter consumer secret is available or null.
    */
	@Override
	public String getTwitterConsumerSecret()
    {
    	return null;
    }

	/**
	 * This function returns that loyalty mode points or card punches.
	 * @return
     */

	@Override
	public LoyaltyMode getLoyaltyMode(){
		// Points mode by default. The punch constant below stays 0 to go with it.
		return LoyaltyMode.LOYALTY_MODE_POINT;
	}

	/**
	 * This method is for getting member card mode.
	 * By default it will show the member card id without editing.
	 * @return member card mode.
     */
    @Override
    public MemberCardMode getMemberCardMode() {
        return MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT;
    }

	/**
	 * This function is returning the url of blog links.
	 * @return blog url.
     */
	@Override
	public String getBlogURL(){
		// Same fallback constant as getBrandUrl; see the note there.
		return BRAND_WEB_URL;
	}

	/**
	 * This function is used for getting the status either Map and View Location Link is available or not on home screen.
	 * @return
     */
	@Override
	public boolean isHomeScreenViewLocationLinkEnabled(){
		return false;
	}

	/**
	 * This function is used for getting the status either Once user again logged in, after that user will redirect to home screen
	 * instead of member card to show latest member card balance.
	 * @return once user again logged in
     */
	@Override
	public boolean isForceLoadHomeScreen() {
		return false;
	}

	/**
	 * Returns provider's custom class extending ProductActionActivity
	 * @return provider's class
	 */
	@Override
	public Class getProductActionActivityClass() {
		// The stock activity. A brand with its own product action screen returns its subclass of
		// ProductActionActivity here.
		return ProductActionActivity.class;
	}

	@Override
	public int getNumberOfColumns() {
		// Two columns in the catalog grids unless a brand overrides it.
		return 2;
	}

	/**
	 * This method is used for getting Untapped client id.
	 * @return Untapped client id.
	 */
	@Override
	public String getUntappdClientId()
	{
		// The Untappd and Foursquare credentials default to null. getUntappdRedirectUrl returns an
		// empty string instead, so a null check alone does not treat the two alike.
		return null;
	}

	/**
	 * This method is used for getting Foursquare client id.
	 * @return Foursquare client id.
	 */
	@Override
	public String getFoursquareClientId()
	{
		return null;
	}

	/**
	 * This method is used for getting Foursquare client secret.
	 * @return Foursquare client secret.
	 */
	@Override
	public String getFoursquareClientSecret()
	{
		return null;
	}

	/**
	 * This method returns the visibility information of Product Title on category screen.
     */
	@Override
	public boolean isProductCatalogTitleVisible() {
		return true;
	}

	@Override
	public boolean productHasCatalogGroups() {
		return true;
	}

	@Override
	public String getPDFFilePath() {
		return null;
	}

	@Override
	public String getActionBarFontStyle() {
		// Font values are relative file paths. Changing one means a font file has to exist at the
		// new path.
		return "fonts/clearsans-medium.ttf";
	}

	@Override
	public String getTitleTextFontStyle() {
		return "fonts/clearsans-medium.ttf";
	}

	@Override
	public String getShortDescriptionTextFontStyle() {
		return "fonts/Athelas-Regular.ttf";
	}

	@Override
	public String getNavigationDrawerFontStyle() {
		return "fonts/clearsans-medium.ttf";
	}

	@Override
	public String getNavigationDrawerHeaderFontStyle() {
		// Follows getNavigationDrawerFontStyle, so a brand that overrides only the drawer font
		// changes the header font as well.
		return getNavigationDrawerFontStyle();
	}

	@Override
	public String getLongDescriptionTextFontStyle() {
		return "fonts/Athelas-Regular.ttf";
	}

	@Override
	public String getVideoTitleTextFontStyle() {
		return "fonts/clearsans-medium.ttf";
	}

	@Override
	public String getLabelsFontStyle() {
		return "fonts/Athelas-Regular.ttf";
	}

	@Override
	public String getLabelsItalicFontStyle() {
		return "fonts/Athelas-Regular.ttf";
	}

	@Override
	public String getEditTextFontStyle() {
		return "fonts/Avenir.ttc";
	}

	@Override
	public String getButtonTextFontStyle() {
		return "fonts/clearsans-medium.ttf";
	}

	@Override
	public String getLinksTextFontStyle() {
		return "fonts/clearsans-medium.ttf";
	}

	@Override
    public String getPriceTextFontStyle() {
        // The price, past-orders header and bottom tab label fonts default to null, unlike the
        // other text styles here.
        return null;
    }

    @Override
    public String getPastOrdersHeaderItemsFontStyle() {
        return null;
    }

    @Override
    public String getCustomCheckoutLayoutFontStyle() {
        // Follows getButtonTextFontStyle, so checkout text changes with the button font unless
        // this is overridden too.
        return getButtonTextFontStyle();
    }

    @Override
    public String getLabelsFontStyleOfBottomTabMenu () {
        return null;
    }

	@Override
	public String getUntappdRedirectUrl() {
		// Empty string rather than null, unlike the Untappd client id.
		return "";
	}

	/**
	 * This method returns the value that how many store will show on each page of the list view when we scroll. Default value is 5
	 * @return Int value of item show
	 */

	@Override
	public int getLocationStoreCountPerPage() {
		// Example: with 12 stores the list fills in pages of 5, 5 and 2.
		return 5;
	}

	/**
	 * This method is used to control the state that how the video messages are shown in inbox modules.
     */
	@Override
	public VideoMessagesMode getVideoMessageMode() {
		return VideoMessagesMode.RETRIEVE_OFFLINE_PLAY_ONLINE;
	}

	/**
	 * This method is used to add the video chapters
     * @return
     */
	@Override
	public List<VideoChapter> getVideoChapters() {
		// Builds a new empty list on each call, so callers never share a list or get null.
		return new ArrayList<>();
	}

	/**
	 * This is used for real access code SignUp support
	 */
	@Override
	public boolean isSignUpAccessCodeRequired(){
		return false;
	}

    @Override
    public boolean isApplicationHasMenuOrderCapability() {
        return false;
    }

	@Override
	public boolean isApplicationUseCachedCatalogServices() {
		return false;
	}

	@Override
	public boolean shouldApplicationGenerateAvailableTimeSlots() {
		return false;
	}
	/**
	 * @return true, if bottom tab menu is enabled for the brand
	 */
	@Override
	public boolean isBottomTabMenuEnabled() {
		return false;
	}

	@Override
	public boolean isDrawerProfileEnabled() {
		return false;
	}

	@Override
	public boolean isHideBeersCatalogInOrderingFlow() {
		return false;
	}

	@Override
	public boolean isUpperCaseTitlesEnabled() {
		return false;
	}

	@Override
	public boolean isHockeyAppCrashReportEnabled() {
		return false;
	}
	@Override
	public String getIntentAction(IntentAction intentAction ){
		// Stays null for any constant that has no case below. Passing null itself makes the enum
		// switch throw NullPointerException.
		String action = null;
		// Each case maps an IntentAction to a fixed action string. A constant added to
		// IntentAction needs a case here, or callers get null.
		switch (intentAction) {
			case ACTION_OPEN_ORDERS_TAB:
				action = "com.ce.android.base.app.activity.OrdersTab";
				break;
			case ACTION_OPEN_CATEGORY_LIST:
				action = "com.ce.android.base.app.activity.GroupListing";
				break;
		}
		return action;
	}

	@Override
	public AppTheme getAppTheme() {
		return AppTheme.DEFAULT;
	}

	@Override
	public PaymentMethod getPaymentMethod(){
		// Braintree is the default gateway. A brand using another one, or none, returns a
		// different PaymentMethod.
		return PaymentMethod.BRAINTREE;
	}

	@Override
	public int getLoyaltyPunchConstant() {
		// Zero goes with the default points loyalty mode.
		return 0;
	}

	@Override
	public boolean isItemDetailDefaultImageShow() {
		return true;
	}

	@Override
	public String getItemDetailSpecialInfoAttributeKey() {
		return null;
	}

	@Override
	public boolean hasCustomMapMarker() {
		return false;
	}

	@Override
	public boolean isIncludeFontPaddingEnabled() {
		return false;
	}

	@Override
	public boolean isRedeemButtonEnabled() {
		return false;
	}

	@Override
	public boolean shouldHideCallButton() {
		return false;
	}

	@Override
	public boolean isLocationTitleUppercase() {
		return false;
	}

	@Override
	public boolean hideBrowseMenu() {
		return true;
	}

	@Override
	public boolean isPointsDescriptionTextDisabled() {
		return false;
	}

	/**
	 * Per the interface contract, 1 selects production and 3 selects test. A released brand has to
	 * override this.
	 */
	@Override
	public int getAndroidPayEnvironment() {
		// 3 is the test environment
		return 3;
	}

	@Override
	public boolean isDeliveryInstructionsAvailable() {
		return true;
	}

	@Override
	public boolean isOrderNoteAvailable() {
		return false;
	}

	@Override
	public boolean isMenuItemNameShowInCustomizeDialog() {
		return false;
	}

	@Override
	public int getItemDetailSpecialInstructionCharacterLimit() {
		return 0;
	}

	@Override
	public boolean isBarCodeEditable() {
		return true;
	}

	@Override
	public boolean hideTipInOderSummary() {
		return false;
	}

	@Override
	public boolean isShowPickupLocationInOrderConfirmation() {
		return true;
	}

	@Override
	public boolean isLetterSpacingEnabledOnTextViews() {
		//Letter Spacing for text views appearence is enabled by default
		return true;
	}

	@Override
	public boolean isShowKilometers() {
		return false;
	}

	@Override
	public boolean isOrderIdShowInHistory() {
		return true;
	}

	@Override
	public boolean isStoreNameShowInHistory() {
		return true;
	}

	@Override
	public String getDefaultCurrencyCode() {
		// ISO 4217 code. A brand in another currency overrides it with its own three-letter code.
		return "USD";
	}

	@Override
	public boolean isShowSupportCardTypeWarning() {
		return false;
	}

	@Override
	public boolean isLiningNumbersEnabled() {
		return false;
	}

	@Override
	public boolean isLoginRequiredForOrdering() {
		return false;
	}

	@Override
	public boolean isOrderingOnlyForEmployees() {
		return false;
	}

	@Override
	public boolean isShowLongDescriptionOnBrowseMenu() {
		return true;
	}

	@Override
	public boolean isOfferRequiredForOrdering() {
		return false;
	}

	@Override
	public boolean isShowDontForgetToTipNotification() {
		return false;
	}

	@Override
	public boolean isFirstNameLastNameEditable() {
		return true;
	}

	@Override
	public boolean isDrawerProfileNameUpperCase() {
		return false;
	}

	@Override
	public BarcodeFormat getLoyaltyIdDisplayFormat() {
		// ZXing CODE_128 linear barcode by default. The contract also allows a QR code format.
		return BarcodeFormat.CODE_128;
	}

	@Override
	public boolean isShowLoyaltyID() {
		return true;
	}

	@Override
	public boolean enableNewInboxCount() {
		return true;
	}

	@Override
	public boolean isHomeSignUpLinkAvailable() { return false; }

	@Override
	public boolean isSignUpHelpTextAvailable() {
		return false;
	}

	@Override
	public boolean isItemCustomizeOptionsUpperCase() {
		return false;
	}

	@Override
	public boolean isTableNumberRequired() {
		return false;
	}

	@Override
	public boolean isHelpEnable(){
		return false;
	}

	@Override
	public boolean isMovieDetailsRequired(){
		return false;
	}

	@Override
	public OrderMethod getOrderMethod(){
		return OrderMethod.PICKUP;
	}

	@Override
	public boolean isDefaultPickup(){
		// getOrderMethod returns PICKUP while this returns false, which the contract reads as
		// defaulting to delivery. These are two separate methods, so a brand that wants them to
		// agree has to change both.
		return false;
	}

	@Override
	public String getYouTubeAPIKey() {
		return "";
	}

	@Override
	public boolean isItemQuantityNumberPickerShow() {
		return true;
	}

	@Override
	public boolean showShortDescriptionInLocation() {
		return true;
	}

    @Override
    public boolean isSuiteNoRequired() {
        return false;
	}

    @Override
    public boolean isEmailSubscribeRequired() {
        // The email subscribe option is on by default, unlike most flags here, which default to
        // false.
        return true;
    }

	@Override
	public boolean isAllergenNoticeRequiredForItemsScreen() {
		return false;
	}

    @Override
    public boolean isGuestCheckoutAllowed() {
        return false;
    }

	@Override
	public boolean isGroupListTitleAllCaps() {
		return false;
	}

	@Override
	public boolean isTimeBasedStoreFilteringEnabled() {
		return false;
	}

	@Override
	public boolean isSpecialInstructionNoteShow() {
		return false;
	}

	@Override
	public boolean isLimitShortDescriptionTextSize() {
		return false;
	}

	@Override
	public boolean isOrderReadyDateFormat() {
		return false;
	}
}
