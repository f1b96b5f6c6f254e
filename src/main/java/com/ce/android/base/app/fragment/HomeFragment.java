/*
 * Shows the home screen: a photo slideshow built from two stacked image layers with sliding
 * caption banners, an optional help icon that opens a help dialog (on its own at first launch),
 * and an optional link that asks the host listener to load the location screen. onCreate fills the
 * photo and caption id lists, onCreateView binds the views and wires help and link, and
 * onViewCreated either starts the slideshow or shows a fixed background. The timer runnable swaps
 * layers and reposts itself every 4000 ms, scheduling the transparency runnable 1500 ms after each
 * swap; both read lastSlide, and onDestroyView removes both.
 */
package com.ce.android.base.app.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.Vector;

public class HomeFragment extends BaseFragment {

	/**
	 * TAG for HomeFragment
	 */
	private static final String TAG = HomeFragment.class.getSimpleName();

	/**
	 * Counts slideshow ticks; each tick shows photo (count + 1) % imageIds.size(), so with four
	 * photos count 0 gives index 1 and count 3 wraps to index 0.
	 */
	int count = 0;

	/**
	 * Caption index is (bannerCount + 1) taken modulo imageIds.size(), so bannerIds must hold at
	 * least as many entries as imageIds; both hold four here.
	 */
	int bannerCount = 0;

	ImageView bannerTextOne;

	ImageView bannertextTwo;

	ImageView slideOne;

	ImageView slideTwo;

	/**
	 * Points at whichever of slideOne and slideTwo received the newest photo; compared by
	 * reference to pick the next layer to draw on.
	 */
	ImageView lastSlide;

	/**
	 * Handler to transparency
	 */
	private Handler transparencyHandler = new Handler();

	/**
	 * Handler for timer
	 */
	private Handler timerHandler = new Handler();

	/**
	 * Vector to which resources id of images are added
	 */
	Vector<Integer> imageIds;

	/**
	 * Vector to which resources id of image banners are added
	 */
	Vector<Integer> bannerIds;

	/**
	 * Runnable to make the image transparent
	 */
	private Runnable transparencyTimer = new Runnable() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void run() {

			// Clears the layer that is not lastSlide, which is the one that held the previous
			// photo, leaving only the newest layer with an image and background.
			if (lastSlide == slideOne) {
				slideTwo.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				slideTwo.setImageResource(0);
			} else {
				slideOne.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				slideOne.setImageResource(0);
			}
		}
	};

	/**
	 * Runnable to control the slide of images
	 */
	private Runnable timer = new Runnable() {

		@Override
		public void run() {
			// Alternates layers: after slideOne the next photo goes to slideTwo with the fade-out
			// animation and banner one slides left, otherwise slideOne gets it with fade-in and
			// banner two slides right. Without an activity neither branch draws anything.
			if (lastSlide == slideOne && getActivity() != null) {

				slideTwo.setImageResource(0);
				slideTwo.setImageResource(imageIds.get((count + 1)
						% imageIds.size()));

				slideTwo.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.home_fade_out));
				lastSlide = slideTwo;

				bannerTextOne.setImageResource(bannerIds
						.get((bannerCount + 1) % imageIds.size()));
				bannertextTwo.setVisibility(View.INVISIBLE);
				bannerTextOne.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.banner_slide_left));
				bannerTextOne.setVisibility(View.VISIBLE);
			} else {
				if (getActivity() != null) {
					slideOne.setImageResource(0);
					slideOne.setImageResource(imageIds.get((count + 1)
							% imageIds.size()));

					slideOne.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.home_fade_in));
					lastSlide = slideOne;

					bannertextTwo.setImageResource(bannerIds
							.get((bannerCount + 1) % imageIds.size()));
					bannerTextOne.setVisibility(View.INVISIBLE);
					bannertextTwo.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.banner_slide_right));
					bannertextTwo.setVisibility(View.VISIBLE);
				}

			}

			// Both counters advance together on every tick, even one that drew nothing, so photo
			// and caption stay at the same index.
			++count;
			bannerCount++;
			// Clears the old layer 1500 ms into the 4000 ms interval, then reposts this runnable
			// so the loop runs until onDestroyView removes it.
			transparencyHandler.postDelayed(transparencyTimer, 1500);

			timerHandler.postDelayed(timer, 4000);
		}
	};

	/** (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding images to vectors
		imageIds = new Vector<Integer>();
		// Captions are listed in the same order as photos, since each tick shows photo and caption
		// at the same index.
		bannerIds = new Vector<Integer>();
		bannerIds.add(R.drawable.ic_cap_1);
		bannerIds.add(R.drawable.ic_cap_2);
		bannerIds.add(R.drawable.ic_cap_3);
		bannerIds.add(R.drawable.ic_cap_4);
		imageIds.add(R.drawable.sign_in_bg);
		imageIds.add(R.drawable.ic_photo2);
		imageIds.add(R.drawable.ic_photo3);
		imageIds.add(R.drawable.ic_photo4);

	}

	/** (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The four image views are kept in fields because the runnables and onViewCreated use them
		// later.
		final View view = inflater.inflate(R.layout.home_fragment_layout,
				container, false);
		slideOne = (ImageView) view.findViewById(R.id.slide_one);
		slideTwo = (ImageView) view.findViewById(R.id.slide_two);
		bannerTextOne = (ImageView) view.findViewById(R.id.banner_one);
		bannertextTwo = (ImageView) view.findViewById(R.id.banner_two);
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isHelpEnable()) {
			final ImageView question = (ImageView) view
					.findViewById(R.id.img_help_question);

			// Help is only shown for English
			if (IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().equalsIgnoreCase("EN")) {


				// The help icon may be missing from the layout, so every use is guarded by this
				// null check.
				if (question != null) {
					boolean firstLaunch = CommonUtils
							.isFirstLaunch(getActivity());
					// On first launch the icon is hidden, the flag is saved so later launches skip
					// this branch, and the dialog opens at once; closing it brings the icon back.
					if (firstLaunch) {
						question.setVisibility(View.GONE);
						CommonUtils.setFirstLaunch(getActivity());

						FragmentManager fragmentManager = getFragmentManager();
						HelpDialogFragment editNameDialog = new HelpDialogFragment();
						editNameDialog.show(fragmentManager,
								"fragment_edit_name");
						editNameDialog
								.setHelpViewCloseListener(new HelpDialogFragment.HelpViewCloseListener() {

									@Override
									public void onHelpViewCloseListener() {
										question.setVisibility(View.VISIBLE);

									}
								});

					} else {
						question.setVisibility(View.VISIBLE);
					}
					// Each tap opens a new help dialog and makes the icon invisible, keeping its
					// layout space, until the dialog reports it was closed.
					question.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FragmentManager fragmentManager = getFragmentManager();
							HelpDialogFragment editNameDialog = new HelpDialogFragment();
							editNameDialog.show(fragmentManager,
									"fragment_edit_name");

							question.setVisibility(View.INVISIBLE);
							editNameDialog
									.setHelpViewCloseListener(new HelpDialogFragment.HelpViewCloseListener() {

										@Override
										public void onHelpViewCloseListener() {
											question.setVisibility(View.VISIBLE);
										}
									});
						}
					});
				}
			} else if (question != null) {
				// Help is switched off for languages other than English even when the brand
				// enables it.
				question.setVisibility(View.GONE);
			}
		}

		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isHomeScreenViewLocationLinkEnabled()) {
			RelativeLayout linkToLocationScreenRelativeLayout = (RelativeLayout) view
					.findViewById(R.id.home_fragment_location_link_relative_layout);
			linkToLocationScreenRelativeLayout.setVisibility(View.VISIBLE);
			final TextView linkToLocationScreenTextView = (TextView) view
					.findViewById(R.id.home_fragment_link_to_location);
			linkToLocationScreenTextView.setText(getResources().getString(
					R.string.fragment_home_view_location_link_text));

			CommonUtils
					.setTextViewStyle(
							getActivity().getApplicationContext(),
							linkToLocationScreenTextView,
							TextViewUtils.TextViewTypes.LINKS);

			linkToLocationScreenTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// make the text visited on click
					Spannable spanText = Spannable.Factory.getInstance()
							.newSpannable(
									Html.fromHtml(getString(
											R.string.fragment_home_view_location_link_text)));

					// Highlights the whole link text in a solid color and disables further clicks,
					// so the location request is sent at most once per view.
					spanText.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0,
							spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					linkToLocationScreenTextView.setText(spanText);
					linkToLocationScreenTextView.setClickable(false);

					// No listener means the tap only changes the link's look.
					if (baseFragmentStatusListener != null) {
						baseFragmentStatusListener
								.requestLoadFragment(BaseFragment.LinkType.LOAD_LOCATION);
					}
				}
			});
		}

		return view;
	}

	/** (non-Javadoc)
	 * @see android.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With animation on, the first photo goes on slideOne and lastSlide starts there, so the
		// first tick, 4000 ms later, draws on slideTwo. With it off, the timer is never posted and
		// both banners are removed from layout.
		if (IncentivioAplication.getIncentivioAplicationInstance()
				.isEnableHomeScreenAnimation()) {

			slideOne.setImageResource(imageIds.get(0));
			slideOne.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bannerTextOne.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.banner_slide_left));

			lastSlide = slideOne;

			timerHandler.postDelayed(timer, 4000);

			bannertextTwo.setVisibility(View.INVISIBLE);

		} else {

			slideOne.setImageResource(R.drawable.app_bg);
			bannerTextOne.setVisibility(View.GONE);
			bannertextTwo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		// stop the slide show so it does not run against a detached fragment
		timerHandler.removeCallbacks(timer);
		// A transparency runnable posted by the last tick could still be pending for up to 1500
		// ms, so it is removed as well.
		transparencyHandler.removeCallbacks(transparencyTimer);
		super.onDestroyView();
	}
}
