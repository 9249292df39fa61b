/*
 * setVideoURI stores the URI and calls openVideo, which does nothing until a surface holder is
 * also set; once both are there, it builds a MediaPlayer, sets its volume to zero and prepares it
 * asynchronously. Two states steer playback: currentState tracks the player, and targetState
 * records what callers asked for. A start or seekTo made before preparation is therefore held in
 * targetState or seekWhenPrepared and replayed by the prepared listener. release resets and frees
 * the player, and the package-private static methods give classes of this package access to the
 * same fields.
 */
package com.zenrovel.mosaic.utilities;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

/**
 * A SurfaceView that plays one video without sound. It owns its MediaPlayer; the player is opened
 * once both the URI and the surface (VideoSurfaceCallback) are there.
 */
public class MutedVideoView extends SurfaceView {
    /**
     * The states are ordered: start and seekTo test currentState >= STATE_PREPARED, so
     * STATE_PLAYING (3) also counts as prepared, while STATE_IDLE (0) does not.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;

    private Uri uri;
    private MediaPlayer mediaPlayer;
    private MediaController mediaController;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * seekWhenPrepared uses 0 to mean no pending seek, so a seek to 0 ms requested before
     * preparation is not replayed; playback begins at the start anyway.
     */
    private int videoWidth, videoHeight, surfaceWidth, surfaceHeight, seekWhenPrepared;

    public MutedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new VideoSurfaceCallback(this));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new URI drops any seek that was queued for the previous one.
        seekWhenPrepared = 0;
        openVideo(this);
        requestLayout();
        invalidate();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void start() {
        if (mediaPlayer != null && currentState >= STATE_PREPARED) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Set even when the player is not ready, so the prepared listener can start playback
        // later.
        targetState = STATE_PLAYING;
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null && currentState >= STATE_PREPARED) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    static void openVideo(MutedVideoView view) {
        if (view.uri == null || view.surfaceHolder == null) {
            return;
        }
        // Passing false frees an earlier player but keeps targetState, so a start requested before
        // the surface existed still takes effect once the new player is prepared.
        release(view, false);
        try {
            MediaPlayer player = new MediaPlayer();
            view.mediaPlayer = player;
            player.setOnPreparedListener(mp -> {
                view.currentState = STATE_PREPARED;
                view.videoWidth = mp.getVideoWidth();
                view.videoHeight = mp.getVideoHeight();
                if (view.seekWhenPrepared != 0) {
                    // currentState is already PREPARED here, so this seek runs at once and clears
                    // seekWhenPrepared.
                    view.seekTo(view.seekWhenPrepared);
                }
                if (view.targetState == STATE_PLAYING) {
                    view.start();
                }
            });
            player.setOnCompletionListener(mp -> {
                // Both states return to IDLE, so after the clip ends the view reads as unprepared.
                view.currentState = STATE_IDLE;
                view.targetState = STATE_IDLE;
                if (view.onCompletionListener != null) {
                    view.onCompletionListener.onCompletion(mp);
                }
            });
            player.setDataSource(view.getContext(), view.uri);
            player.setDisplay(view.surfaceHolder);
            player.setVolume(0f, 0f);
            player.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once; the prepared listener above runs when the player is
            // ready, and only then does currentState leave IDLE.
            player.prepareAsync();
        } catch (Exception e) {
            AppLog.logException("MutedVideoView", e);
            view.currentState = STATE_IDLE;
            view.targetState = STATE_IDLE;
        }
    }

    static void release(MutedVideoView view, boolean clearTargetState) {
        if (view.mediaPlayer != null) {
            // The player is reset before release, and the field is nulled so later calls see no
            // player.
            view.mediaPlayer.reset();
            view.mediaPlayer.release();
            view.mediaPlayer = null;
            view.currentState = STATE_IDLE;
            // true also forgets a pending start; openVideo passes false to keep it.
            if (clearTargetState) {
                view.targetState = STATE_IDLE;
            }
        }
    }

    /**
     * Package-private static accessors that take the view explicitly; only classes of this package
     * can use them.
     */
    static void setSurfaceWidth(MutedVideoView view, int width) { view.surfaceWidth = width; }

    static void setSurfaceHeight(MutedVideoView view, int height) { view.surfaceHeight = height; }

    static void setSurfaceHolder(MutedVideoView view, SurfaceHolder holder) { view.surfaceHolder = holder; }

    static int getTargetState(MutedVideoView view) { return view.targetState; }

    static int getVideoWidth(MutedVideoView view) { return view.videoWidth; }

    static int getVideoHeight(MutedVideoView view) { return view.videoHeight; }

    static int getSeekWhenPrepared(MutedVideoView view) { return view.seekWhenPrepared; }

    static MediaPlayer getMediaPlayer(MutedVideoView view) { return view.mediaPlayer; }

    static MediaController getMediaController(MutedVideoView view) { return view.mediaController; }
}
