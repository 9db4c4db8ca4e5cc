// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer (not served): a player view on the platform's MediaPlayer.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.io.File;
import java.util.Map;

/**
 * Children, built in code: the video surface, the thumb (shown until the first frame and when not
 * playing), a center start button, a top bar (back, title), a bottom bar (seek bar, fullscreen) shown
 * for a while after a tap, and a thin bottom progress bar shown otherwise. A tap plays or pauses.
 */
public class StandardGSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final int STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PLAYING = 2, STATE_PAUSED = 3,
            STATE_COMPLETE = 4, STATE_ERROR = 5;
    private static final int CONTROLS_MS = 2500, PROGRESS_MS = 300;

    protected final TextureView textureView;
    protected final FrameLayout thumbContainer;
    protected final ImageView startButton;
    protected final LinearLayout topBar, bottomBar;
    protected final ImageView backButton, fullscreenButton;
    protected final TextView titleTextView;
    protected final SeekBar seekBar;
    protected final ProgressBar bottomProgressBar;

    private MediaPlayer player;
    private Surface surface;
    private int state = STATE_IDLE;
    private boolean pauseWhenPrepared;
    private String url;
    private Map<String, String> headers;
    private boolean looping;

    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            showControls(false);
        }
    };
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (state == STATE_PLAYING) postDelayed(this, PROGRESS_MS);
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        float dp = getResources().getDisplayMetrics().density;
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams((int) (56 * dp), (int) (56 * dp), Gravity.CENTER));

        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        topBar.addView(backButton, new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine(true);
        topBar.addView(titleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        bottomBar.addView(fullscreenButton, new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bottomProgressBar.setMax(100);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) Math.max(1, 2 * dp), Gravity.BOTTOM));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null && (state == STATE_PLAYING || state == STATE_PAUSED)) {
                    player.seekTo((int) ((long) player.getDuration() * progress / 100));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                removeCallbacks(hideControls);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                postDelayed(hideControls, CONTROLS_MS);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_PLAYING) onVideoPause();
                else if (state == STATE_PAUSED) onVideoResume();
                else if (state != STATE_PREPARING) startPlayLogic();
                showControls(true);
            }
        });
        showControls(false);
        updateViews();
    }

    /** Sets the video without loading it; startPlayLogic loads and plays it. Caching is not done; false when this url is already loaded. */
    public boolean setUpLazy(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        titleTextView.setText(title);
        if (player != null && url != null && url.equals(this.url)) return false; // already loaded: keeps playing
        if (player != null) release();
        this.url = url;
        this.headers = mapHeadData;
        state = STATE_IDLE;
        updateViews();
        return true;
    }

    /** Plays the set video from the start; the one playing elsewhere stops. */
    public void startPlayLogic() {
        if (player != null) release();
        GSYVideoManager.instance().setCurrentPlayer(this);
        pauseWhenPrepared = false;
        IjkPlayerManager manager = PlayerFactory.getPlayManager();
        // Each view here creates and owns its own MediaPlayer, while the library keeps the one
        // player inside GSYVideoManager and the view only drives it.
        player = manager.createPlayer();
        player.setLooping(looping);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (pauseWhenPrepared) {
                    state = STATE_PAUSED;
                } else {
                    mp.start();
                    state = STATE_PLAYING;
                }
                updateViews();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!looping) {
                    state = STATE_COMPLETE;
                    updateViews();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                StandardGSYVideoPlayer.this.onError();
                return true;
            }
        });
        try {
            player.setDataSource(getContext(), Uri.parse(url), headers);
            if (surface != null) player.setSurface(surface);
            state = STATE_PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            onError();
            return;
        }
        updateViews();
    }

    public void onVideoPause() {
        if (state == STATE_PLAYING && player != null) {
            player.pause();
            state = STATE_PAUSED;
            updateViews();
        } else if (state == STATE_PREPARING) {
            pauseWhenPrepared = true;
        }
    }

    public void onVideoResume() {
        if (state == STATE_PAUSED && player != null) {
            player.start();
            state = STATE_PLAYING;
            updateViews();
        } else if (state == STATE_PREPARING) {
            pauseWhenPrepared = false;
        }
    }

    /** Stops and frees the player; the view shows its thumb again. */
    public void release() {
        MediaPlayer p = player;
        player = null;
        if (p != null) p.release();
        GSYVideoManager.instance().clearCurrentPlayer(this);
        if (state != STATE_ERROR) state = STATE_IDLE;
        updateViews();
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** No mobile-data tip is shown before playing. */
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
    }

    /** Tag and position of a list item: one view plays at a time here, whatever its item. */
    public void setPlayTag(String playTag) {
    }

    public void setPlayPosition(int playPosition) {
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setLooping(looping);
    }

    /** Drawable of the thin progress bar shown while the controls are hidden. */
    public void setBottomProgressBarDrawable(Drawable drawable) {
        bottomProgressBar.setProgressDrawable(drawable);
    }

    /** Drawables of the seek bar shown with the controls: its progress and its thumb. */
    public void setBottomShowProgressBarDrawable(Drawable drawable, Drawable thumb) {
        seekBar.setProgressDrawable(drawable);
        seekBar.setThumb(thumb);
    }

    private void onError() {
        MediaPlayer p = player;
        player = null;
        if (p != null) p.release();
        GSYVideoManager.instance().clearCurrentPlayer(this);
        state = STATE_ERROR;
        updateViews();
    }

    private void showControls(boolean show) {
        removeCallbacks(hideControls);
        int v = show ? VISIBLE : INVISIBLE;
        topBar.setVisibility(v);
        bottomBar.setVisibility(v);
        bottomProgressBar.setVisibility(show ? INVISIBLE : VISIBLE);
        if (show) postDelayed(hideControls, CONTROLS_MS);
    }

    private void updateViews() {
        boolean playing = state == STATE_PLAYING;
        thumbContainer.setVisibility(playing || state == STATE_PAUSED ? INVISIBLE : VISIBLE);
        startButton.setVisibility(playing || state == STATE_PREPARING ? INVISIBLE : VISIBLE);
        startButton.setImageResource(state == STATE_ERROR ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_media_play);
        removeCallbacks(progressTick);
        if (playing) post(progressTick);
        else if (state == STATE_IDLE) {
            seekBar.setProgress(0);
            bottomProgressBar.setProgress(0);
        }
    }

    private void updateProgress() {
        if (player == null || (state != STATE_PLAYING && state != STATE_PAUSED)) return;
        int duration = player.getDuration();
        int progress = duration > 0 ? (int) ((long) player.getCurrentPosition() * 100 / duration) : 0;
        seekBar.setProgress(progress);
        bottomProgressBar.setProgress(progress);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideControls);
        if (player != null) release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) player.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
