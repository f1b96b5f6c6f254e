/*
 * Shows the brand's video chapters in a list and opens a player screen for the tapped chapter. The
 * list is bound to its adapter 200 ms after the view is created, through a Handler posting to the
 * creating thread. A tap stores the chapter in a field and checks connectivity. With a connection,
 * the chapter's video URL is passed to VideoPlayerActivity; otherwise a no-internet dialog
 * appears, and its retry button repeats the same open using the stored chapter.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.VideoPlayerActivity;
import com.ce.android.base.app.adapters.VideoChaptersAdapter;
import com.ce.android.base.app.model.VideoChapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;

import java.util.List;

/**
 * Fragment created to display the list of videos to show to the user.
 *
 */
public class VideoChaptersFragment extends BaseFragment {

	private static final String TAG = VideoChaptersFragment.class
			.getSimpleName();

	private ListView videoChaptersListView;
	/**
	 * Last tapped chapter, kept so the dialog's retry button can reopen it; null until the first
	 * tap.
	 */
	private VideoChapter videoChapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View videoChaptersView = inflater.inflate(R.layout.videos_chapters,
				container, false);
		videoChaptersListView = (ListView) videoChaptersView
				.findViewById(R.id.video_chapters_list_view);
		// The adapter is attached only after this 200 ms delay, so the returned view shows an
		// empty list until then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initializeVideoListView();
			}
		}, 200);
		return videoChaptersView;
	}

	private void initializeVideoListView() {
		List<VideoChapter> videoChapters = IncentivioAplication
				.getIncentivioAplicationInstance().getBrand()
				.getVideoChapters();
		VideoChaptersAdapter videoChaptersAdapter = new VideoChaptersAdapter(
				getActivity(), videoChapters);
		videoChaptersListView.setAdapter(videoChaptersAdapter);
		videoChaptersListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// The item comes from the adapter at the tapped position and is cast to
						// VideoChapter.
						videoChapter = (VideoChapter) adapterView
								.getItemAtPosition(position);
						openVideoPlayerActivity(videoChapter);
					}
				});
	}

	private void openVideoPlayerActivity(VideoChapter videoChapter) {
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			Intent videoPlayerIntent = new Intent(getActivity(),
					VideoPlayerActivity.class);
			Bundle bundle = new Bundle();
			// The URL is sent as a string extra under this key, so the receiving activity must
			// read the same key.
			bundle.putString("intent_extra_video_url",
					videoChapter.getVideoUrl());
			videoPlayerIntent.putExtras(bundle);
			getActivity().startActivity(videoPlayerIntent);
		} else {
			CommonUtils
					.displayAlertDialog(
							getFragmentManager(),
							customAlertDialogListener,
							CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
							null);
		}
	}

	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
				CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			switch (buttonEvent) {
			// Dismiss only logs, leaving the user on the chapter list.
			case DISMISS:
				Log.v(TAG, "Custom Alert Dialog dismissed.");
				break;
			// Retry runs the connectivity check again, so with still no connection the same dialog
			// is shown once more.
			case RETRY:
				Log.v(TAG, "Custom Alert Dialog retry clicked.");
				openVideoPlayerActivity(videoChapter);
				break;
			}

		}

	};

}
