/*
 * Ties a MutedVideoView's playback to the life of its drawing surface, through the view's static
 * accessors. When the surface is created, it stores the holder and opens the video. When the size
 * changes, it records the surface size and may start playback. When the surface is destroyed, it
 * clears the holder, hides any media controller and releases the view.
 */
package com.zenrovel.mosaic.utilities;

import android.view.SurfaceHolder;
import android.widget.MediaController;

import java.util.Objects;

public final class VideoSurfaceCallback implements SurfaceHolder.Callback {

	final MutedVideoView videoView;

	VideoSurfaceCallback(MutedVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		MutedVideoView.setSurfaceWidth(this.videoView, w);
		MutedVideoView.setSurfaceHeight(this.videoView, h);
		// 3 is the playing state
		boolean isValidState = MutedVideoView.getTargetState(this.videoView) == 3;
		boolean hasValidSize = MutedVideoView.getVideoWidth(this.videoView) == w && MutedVideoView.getVideoHeight(this.videoView) == h;
		// Playback starts only when a player exists, the target state is playing and the surface
		// matches the video size. Any pending nonzero seek position is applied first.
		if (MutedVideoView.getMediaPlayer(this.videoView) != null && isValidState && hasValidSize) {
			if (MutedVideoView.getSeekWhenPrepared(this.videoView) != 0) {
				this.videoView.seekTo(MutedVideoView.getSeekWhenPrepared(this.videoView));
			}

			this.videoView.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		MutedVideoView.setSurfaceHolder(this.videoView, holder);
		MutedVideoView.openVideo(this.videoView);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		MutedVideoView.setSurfaceHolder(this.videoView, (SurfaceHolder) null);
		if (MutedVideoView.getMediaController(this.videoView) != null) {
			MediaController controller = MutedVideoView.getMediaController(this.videoView);
			Objects.requireNonNull(controller);
			controller.hide();
		}

		MutedVideoView.release(this.videoView, true);
	}
}
