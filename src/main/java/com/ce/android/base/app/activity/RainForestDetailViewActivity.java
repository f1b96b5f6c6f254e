/*
 * Shows a detail screen with a bold title, two descriptions and a video thumbnail that is swapped
 * for a YouTube player when tapped, or at once when the static isFullScreen flag is already true.
 * The player is initialized with the brand's API key. On success the activity attaches listeners,
 * cues the URL held in resources and starts playback one second later through a Handler that
 * onDestroy clears. The two static fullscreen flags are written by the player's fullscreen
 * listener and read by onCreate and onBackPressed. RainForestTrustActivity resets isFullScreen
 * before it opens this screen.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class RainForestDetailViewActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	/**
	 * Request code handed to the recovery dialog; onActivityResult matches it to retry player
	 * initialization.
	 */
	private static final int RECOVERY_REQUEST = 1;
	/**
	 * Set to true only by the fullscreen listener and not cleared in this class, so an instance
	 * created while it is true skips the thumbnail and initializes the player straight away.
	 */
	public static boolean isFullScreen = false;
	/**
	 * Follows the player's fullscreen state in both directions, unlike isFullScreen; onBackPressed
	 * reads it to decide whether back leaves fullscreen or the screen.
	 */
	public static boolean isFullScreenTemp = false;
	private YouTubePlayerView youTubeView;
	private YouTubePlayer player;
	private Handler handler;
	private ImageView imgClose, imgVideoThumbnail;
	private View loadingLayout;
	private TextView tvTitle, tvFirstDescription, tvSecondDescription;
	private String YOUTUBE_API_KEY;

	private MyPlayerStateChangeListener playerStateChangeListener;
	private MyPlaybackEventListener playbackEventListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rain_forest_detail_view);
		// An empty key means initialize is never called, by this branch or by the thumbnail click.
		YOUTUBE_API_KEY = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getYouTubeAPIKey();
		playerStateChangeListener = new MyPlayerStateChangeListener();
		playbackEventListener = new MyPlaybackEventListener();
		youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvFirstDescription = (TextView) findViewById(R.id.tv_first_description);
		tvSecondDescription = (TextView) findViewById(R.id.tv_second_description);
		imgClose = (ImageView) findViewById(R.id.img_close);
		imgVideoThumbnail = (ImageView) findViewById(R.id.img_video_thumbnail);
		loadingLayout = findViewById(R.id.loading_layout);

		Typeface faceBold = Typeface.createFromAsset(getAssets(),
				"fonts/source-sans-pro.bold.ttf");
		Typeface faceNormal = Typeface.createFromAsset(getAssets(),
				"fonts/SourceSansPro-Regular.ttf");
		tvTitle.setTypeface(faceBold);
		tvFirstDescription.setTypeface(faceNormal);
		tvSecondDescription.setTypeface(faceNormal);

		// With the flag set, the thumbnail step is skipped and the player is shown and initialized
		// right away.
		if (isFullScreen) {
			imgVideoThumbnail.setVisibility(View.GONE);
			youTubeView.setVisibility(View.VISIBLE);
			if(!YOUTUBE_API_KEY.equalsIgnoreCase("")){
				youTubeView.initialize(YOUTUBE_API_KEY, this);
			}
		}
		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgVideoThumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgVideoThumbnail.setVisibility(View.GONE);
				youTubeView.setVisibility(View.VISIBLE);
				if(!YOUTUBE_API_KEY.equalsIgnoreCase("")){
					youTubeView.initialize(YOUTUBE_API_KEY, RainForestDetailViewActivity.this);
				}
			}
		});
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			final YouTubePlayer player, boolean wasRestored) {
		// Kept so onBackPressed can leave fullscreen; while it is still null, back always closes
		// the activity.
		this.player = player;
		player.setPlayerStateChangeListener(playerStateChangeListener);
		player.setPlaybackEventListener(playbackEventListener);
		player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {

			@Override
			public void onFullscreen(boolean isFullscreen) {
				// Only entering fullscreen writes isFullScreen, so leaving fullscreen keeps it
				// true.
				if (isFullscreen) {
					isFullScreen = isFullscreen;
				}

				isFullScreenTemp = isFullscreen;
			}
		});

		String url = getResources().getString(R.string.rain_forest_video_url);
		// A restored player keeps its video, so cueing is skipped to avoid reloading it.
		if (!wasRestored) {
			player.cueVideo(url);
		}
		handler = new Handler();
		// cueVideo only loads the video; play is posted 1000 ms later on this thread, and
		// onDestroy removes the Runnable if the screen closes first.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				player.play();
			}
		}, 1000);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		// Recoverable errors show the library's dialog, whose result comes back to
		// onActivityResult with RECOVERY_REQUEST; any other error is shown as a long toast built
		// from the player_error format string.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
		} else {
			String error = String.format(
					getString(R.string.player_error), errorReason.toString());
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code for this request retries initialization.
		if (requestCode == RECOVERY_REQUEST) {
			youTubeView.initialize(YOUTUBE_API_KEY, this);
		}
	}

	@Override
	public void onBackPressed() {
		if (player != null) {
			// Back while fullscreen only exits fullscreen; the fullscreen listener then sets
			// isFullScreenTemp to false, so the next back press leaves the screen.
			if (isFullScreenTemp) {
				player.setFullscreen(false);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void showMessage(String message) {
	}

	private final class MyPlayerStateChangeListener implements
			YouTubePlayer.PlayerStateChangeListener {

		@Override
		public void onAdStarted() {

		}

		@Override
		public void onError(YouTubePlayer.ErrorReason reason) {

		}

		@Override
		public void onLoaded(String videoId) {

		}

		@Override
		public void onLoading() {

		}

		@Override
		public void onVideoEnded() {

		}

		@Override
		public void onVideoStarted() {

		}
	}

	private final class MyPlaybackEventListener implements
			YouTubePlayer.PlaybackEventListener {

		@Override
		public void onBuffering(boolean isBuffering) {

		}

		@Override
		public void onPaused() {

			showMessage("Paused");
		}

		@Override
		public void onPlaying() {

			showMessage("Playing");
		}

		@Override
		public void onSeekTo(int newPositionMillis) {

		}

		@Override
		public void onStopped() {

			showMessage("Stopped");
		}

	}

	@Override
	protected void onDestroy() {
		// Drops the delayed play() call so it cannot reach the player after the activity is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
