package com.lorbeza.engine.application;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.WindowMetrics;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Surface view that plays one video through a MediaPlayer. It sizes and positions itself during
 * measuring, relative to the display or to a reference frame given in display pixels.
 */
public class VideoPlayerView extends SurfaceView implements SurfaceHolder.Callback,
	MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
	// Scaling modes
	private static final int VIDEO_SCALING_STRETCH = 0;
	private static final int VIDEO_SCALING_FILL = 1;
	private static final int VIDEO_SCALING_FIT = 2;
	private static final int VIDEO_SCALING_NONE = 3;

	// Playback states
	private static final int STATE_ERROR = -1;
	/**
	 * Both state fields start at 0, which is IDLE.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private Point m_displaySize = new Point();	// The display's virtual resolution. This has nothing to do with the app's surface resolution (see below)
	private WindowManager m_windowManager;		// Used to query the window bounds (API 30 and above)
	private Display m_display;					// Used to query the display size (below API 30)
	private String m_assetName;					// The video asset's name (local or external)
	private boolean m_isLocalAsset;				// Is the asset local or external
	private int m_scalingMode;					// Determines how the video is scaled in relationship to the physical display's dimensions
	private boolean m_looped;					// Is the loop mode active

    private int m_videoWidth;					// The video's pixel resolution
    private int m_videoHeight;					// The video's pixel resolution
    private int m_scaledWidth;					// The video's pixel resolution (scaled)
    private int m_scaledHeight;					// The video's pixel resolution (scaled)
    private int m_surfaceWidth;					// The app's surface resolution
    private int m_surfaceHeight;				// The app's surface resolution

    private MediaPlayer m_mediaPlayer;			// The actual media player that plays the video
    private SurfaceHolder m_surfaceHolder;		// Media player needs to be attached to a surface holder
    private int m_currentState;					// Playback state
    /**
     * The state requested by the caller. It is kept so playback can start later, once the player
     * is prepared and laid out.
     */
    private int m_targetState;					// Playback state
    private MediaPlayer.OnCompletionListener m_onCompletionListener;	// Callback when the video has finished playing
    private float m_volume;							// Volume or sound output (can be 0.0 to 1.0)

	private PointF m_referenceFramePosition;		// Virtual position of the reference frame
	private PointF m_referenceFrameSize;			// Virtual size of the reference frame
	private PointF m_positionRatio;					// Target position this view should be positioned to in relationship to the target reference frame (can be any value, preferably within 0.0 and 1.0)
	private PointF m_sizeRatio;						// Target size this view should be scaled to in relationship to the target reference frame (can e.g. be 1.0 for the size of the reference frame)
	private boolean m_useReferenceFrame;			// If enabled, use a reference frame other than the full display
	private boolean m_snapPosition;					// Center on position or simply place it at that position
	private boolean m_preserveAspectRatio;			// Only sets a uniform scaling. The size relative width and height is ignored
	private float m_sizeAspectRatio;				// The uniform scaling if aspect ratio is preserved

	public VideoPlayerView(Context context)
	{
		super(context);

		// Get the managing display's virtual resolution
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			m_windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			WindowMetrics metrics = m_windowManager.getCurrentWindowMetrics();
			m_displaySize.x = metrics.getBounds().width();
			m_displaySize.y = metrics.getBounds().height();
		} else {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			m_display = windowManager.getDefaultDisplay();
			m_display.getRealSize(m_displaySize);
		}

		// Default settings
		m_volume = 1.0f;
		m_referenceFramePosition = new PointF(0.0f, 0.0f);
		// Copied once here. Later display size changes don't update it unless setReferenceFrame is
		// called.
		m_referenceFrameSize = new PointF(m_displaySize.x, m_displaySize.y);	// Use the full display as reference frame
		m_positionRatio = new PointF(0.0f, 0.0f);
		m_sizeRatio = new PointF(1.0f, 1.0f);
		m_useReferenceFrame = false;
		m_snapPosition = true;
		m_preserveAspectRatio = true;
		m_sizeAspectRatio = 1.0f;

		// Setup the surface
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
	}

	/// Sets the file or asset name of the video file and opens it if the surface is ready.
	/// \param assetName The asset or absolute file name.
	/// \param isLocalAsset True if the file is a local asset, false if it's an absolute path to an external file.
    public void setAssetName(String assetName, boolean isLocalAsset)
    {
		m_assetName = assetName;
        m_isLocalAsset = isLocalAsset;
        openVideo();
        invalidate();
    }

	/// Sets the sound level of the video clip.
	/// \param volume The new sound level, ranges from 0.0 to 1.0.
	public void setVolume(float volume)
	{
		m_volume = volume;

		if (m_mediaPlayer != null)
			m_mediaPlayer.setVolume(volume, volume);
	}

    /// Requests layout whenever the video dimensions are set.
	/// This should be called after setting / applying changes that affect the video's dimensions.
	/// The layouting only takes place if both the video's width and height aren't 0.
    public void requestLayoutSafe()
    {
        // onMeasure skips the whole placement while either video dimension is 0, so a layout pass
        // before then would do nothing.
        if (m_videoWidth != 0 && m_videoHeight != 0)
            requestLayout();
    }

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (m_videoWidth == 0 || m_videoHeight == 0)
		{
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		Application.trace("Video: layout requested");
		Application.trace("--------------------");

		// Retrieve the current display dimension
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics metrics = m_windowManager.getCurrentWindowMetrics();
			m_displaySize.x = metrics.getBounds().width();
			m_displaySize.y = metrics.getBounds().height();
		} else {
			m_display.getRealSize(m_displaySize);
		}

		int viewWidth = getDefaultSize(0, widthMeasureSpec);
		int viewHeight = getDefaultSize(0, heightMeasureSpec);
		m_scaledWidth = viewWidth;
		m_scaledHeight = viewHeight;

		// Fraction of the frame covered by the video at native size. Example: a 1920x1080 video on
		// a 2400x1080 display gives X = 0.8 and Y = 1.0.
		float videoAspectRatioX = m_videoWidth / (m_useReferenceFrame ? m_referenceFrameSize.x : m_displaySize.x);
		float videoAspectRatioY = m_videoHeight / (m_useReferenceFrame ? m_referenceFrameSize.y : m_displaySize.y);

		switch (m_scalingMode)
		{
			case VIDEO_SCALING_STRETCH:
				Application.trace("- Scaling mode: STRETCH");

				m_sizeRatio.x = 1.0f;
				m_sizeRatio.y = 1.0f;
				break;

			case VIDEO_SCALING_FILL:
				Application.trace("- Scaling mode: FILL");

				// With X = 0.8 and Y = 1.0, the else branch runs. The size becomes 1.0 x 1.25 of
				// 2400x1080, so 2400x1350 keeps 16:9 and covers the display.
				if (videoAspectRatioX > videoAspectRatioY)	// Scale using the y ratio
				{
					m_sizeRatio.x = videoAspectRatioX / videoAspectRatioY;
					m_sizeRatio.y = 1.0f;
				}
				else	// Scale using the x ratio
				{
					m_sizeRatio.x = 1.0f;
					m_sizeRatio.y = videoAspectRatioY / videoAspectRatioX;
				}
				break;


			case VIDEO_SCALING_FIT:
				Application.trace("- Scaling mode: FIT");

				// With X = 0.8 and Y = 1.0, the size becomes 0.8 x 1.0, so 1920x1080 fits inside
				// the display.
				if (videoAspectRatioY > videoAspectRatioX)	// Scale using the x ratio
				{
					m_sizeRatio.x = videoAspectRatioX / videoAspectRatioY;
					m_sizeRatio.y = 1.0f;
				}
				else	// Scale using the y ratio
				{
					m_sizeRatio.x = 1.0f;
					m_sizeRatio.y = videoAspectRatioY / videoAspectRatioX;
				}
				break;


			case VIDEO_SCALING_NONE:
				Application.trace("- Scaling mode: NONE");

				// Without a preserved aspect ratio, the values from setSizeRelative(x, y) are used
				// unchanged. With the default factor of 1.0, this branch is the same as FIT.
				if (m_preserveAspectRatio)
				{
					if (videoAspectRatioY > videoAspectRatioX)	// Scale using the x ratio
					{
						m_sizeRatio.x = videoAspectRatioX / videoAspectRatioY;
						m_sizeRatio.y = 1.0f;
					}
					else	// Scale using the y ratio
					{
						m_sizeRatio.x = 1.0f;
						m_sizeRatio.y = videoAspectRatioY / videoAspectRatioX;
					}

					// The uniform factor scales the fitted size, so 0.5 gives half of the FIT
					// result.
					m_sizeRatio.x *= m_sizeAspectRatio;
					m_sizeRatio.y *= m_sizeAspectRatio;
				}
				break;
		}

		// Default scalings are always centered
		if (m_scalingMode != VIDEO_SCALING_NONE)
		{
			m_positionRatio.x = 0.5f;
			m_positionRatio.y = 0.5f;
			m_snapPosition = true;
		}

		// Get what's need to calculate the final size
		PointF ratio = new PointF(m_sizeRatio.x, m_sizeRatio.y);
		PointF positionRatio = new PointF(m_positionRatio.x, m_positionRatio.y);

        // Scale using a reference frame (must account for the difference to the full-size display)
		if (m_useReferenceFrame)
		{
			// Converts frame-relative values into fractions of the display. Example: a frame at x
			// = 100 with width 1000 on a 2000-wide display, at position 0.5, gives (100 + 500) /
			// 2000 = 0.3, which is 600 px.
			ratio.x *= m_referenceFrameSize.x / m_displaySize.x;
			ratio.y *= m_referenceFrameSize.y / m_displaySize.y;

			positionRatio.x = (m_referenceFramePosition.x + (positionRatio.x * m_referenceFrameSize.x)) / m_displaySize.x;
			positionRatio.y = (m_referenceFramePosition.y + (positionRatio.y * m_referenceFrameSize.y)) / m_displaySize.y;
		}

		// Calculate final size and position
		m_scaledWidth = Math.round(m_displaySize.x * ratio.x);	// ratio is the scaling factor relative to the display
		m_scaledHeight = Math.round(m_displaySize.y * ratio.y);

		setMeasuredDimension(m_scaledWidth, m_scaledHeight);	// Already scaled to the display's virtual pixel resolution and reference frame

		// Scale and position video
		float snapX = m_snapPosition ? (m_positionRatio.x * m_scaledWidth) : 0.0f;
		float snapY = m_snapPosition ? (m_positionRatio.y * m_scaledHeight) : 0.0f;

		float posX = (m_displaySize.x * positionRatio.x) - snapX;
		float posY = (m_displaySize.y * positionRatio.y) - snapY;
		// Position is applied during measuring, so it only changes when a layout pass runs with
		// nonzero video dimensions.
		setX(posX);
		setY(posY);

		Application.trace("- Relative position: (%.3f; %.3f)", m_positionRatio.x, m_positionRatio.y);
		Application.trace("- Relative size: (%.3f; %.3f)", m_sizeRatio.x, m_sizeRatio.y);
		Application.trace("- Snap position: %b", m_snapPosition);
		Application.trace("--------------------");

		// Start playback after layout request if it was requested
        if (m_videoWidth != 0 && m_videoHeight != 0)
        {
            // start() only plays once the player is prepared. Otherwise it just keeps the target
            // state.
            if (m_targetState == STATE_PLAYING)
                start();
        }
    }

	/// Defines how the video is scaled in relationship to the physical display's dimensions.
	/// \param mode The new scaling mode.
    public void setScalingMode(int mode)
    {
    	m_scalingMode = mode;
    }

	/// Defines the reference frame this view is scaled to.
	/// \param posX Virtual X position of the reference frame.
	/// \param posY Virtual Y position of the reference frame.
	/// \param sizeX Virtual width of the reference frame.
	/// \param sizeY Virtual height of the reference frame.
	public void setReferenceFrame(float posX, float posY, float sizeX, float sizeY)
	{
		m_referenceFramePosition.x = posX;
		m_referenceFramePosition.y = posY;
		m_referenceFrameSize.x = sizeX;
		m_referenceFrameSize.y = sizeY;
	}

	/// Applies a reference frame other than the full display.
	/// \param useReferenceFrame Activates the reference frame.
	public void useReferenceFrame(boolean useReferenceFrame)
	{
		m_useReferenceFrame = useReferenceFrame;
	}

	/// Defines the final position relative to the target reference frame.
	/// \param posX The final X position, relative to the target reference frame.
	/// \param posY The final Y position, relative to the target reference frame.
	/// \param snap Offsets the view by its own size times the position ratio, else just places the view at this position.
	public void setPositionRelative(float posX, float posY, boolean snap)
	{
		// This is calculated the next time the view is set into a valid MeasureSpec
		m_positionRatio.x = posX;
		m_positionRatio.y = posY;
		m_snapPosition = snap;
	}

	/// Defines the final size factor, relative to the target reference frame.
	/// \param sizeX Final size in X direction, relative to the full display.
	/// \param sizeY Final size in Y direction, relative to the full display.
	public void setSizeRelative(float sizeX, float sizeY)
	{
		// This is calculated the next time the view is set into a valid MeasureSpec
		m_sizeRatio.x = sizeX;
		m_sizeRatio.y = sizeY;

		m_preserveAspectRatio = false;
	}

	/// Defines a uniform scaling factor that preserves the video's aspect ratio.
	/// \param aspectRatio The uniform scaling size factor.
	public void setSizeRelative(float aspectRatio)
	{
		m_sizeAspectRatio = aspectRatio;

		m_preserveAspectRatio = true;
	}

	/// \return The last relative position's X value.
	public float getXRatio()
	{
		return m_positionRatio.x;
	}

	/// \return The last relative position's Y value.
	public float getYRatio()
	{
		return m_positionRatio.y;
	}

	/// \return The last relative size's X value.
	public float getWidthRatio()
	{
		return m_sizeRatio.x;
	}

	/// \return The last relative size's Y value.
	public float getHeightRatio()
	{
		return m_sizeRatio.y;
	}

	/// Sets the loop mode for this video item.
	/// \param mode True if loop mode should be enabled, false otherwise.
	public void setLooped(boolean mode)
	{
		m_looped = mode;
		if (m_mediaPlayer != null)
			m_mediaPlayer.setLooping(m_looped);
	}

	/// Creates the media player and prepares the playback.
    private void openVideo()
    {
		Application.trace("VideoPlayerView.openVideo()");

        // Can't play without the asset name or the surface holder
        if (m_assetName == null || m_surfaceHolder == null)
		    return;

        // MediaPlayer already exists
        if (m_mediaPlayer != null)
            return;

        try
        {
			Application.trace("Loading video file: %s", m_assetName);

			m_mediaPlayer = new MediaPlayer();

            // Register the event callbacks
			m_mediaPlayer.setOnErrorListener(this);
			m_mediaPlayer.setOnPreparedListener(this);
			m_mediaPlayer.setOnVideoSizeChangedListener(this);
			m_mediaPlayer.setOnCompletionListener(this);

			// Set the asset file or external file for the media player
			if (m_isLocalAsset)
			{
				// Setup the local file from an Android asset
				AssetFileDescriptor assetFd = getContext().getAssets().openFd(m_assetName);
				try
				{
					m_mediaPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(),
														 assetFd.getLength());
				}
				finally
				{
					// Closed once setDataSource returns or throws. The player no longer needs the
					// caller's descriptor.
					assetFd.close();
				}
			}
			else
			{
				// Setup the file from an external file
				FileInputStream fileStream = new FileInputStream(m_assetName);
				try
				{
					m_mediaPlayer.setDataSource(fileStream.getFD());
				}
				finally
				{
					try { fileStream.close(); } catch (IOException e) {}
				}
			}

			m_mediaPlayer.setLooping(m_looped);
            m_mediaPlayer.setDisplay(m_surfaceHolder);
			m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);	// Specify which stream the audio should go through
			m_mediaPlayer.setVolume(m_volume, m_volume);

			// Prepare asynchronously, else this blocks the application
			m_mediaPlayer.prepareAsync();
			m_currentState = STATE_PREPARING;
        }
		catch (IOException | IllegalArgumentException ex)
        {
            // The player created above stays assigned, so later openVideo calls return early until
            // release() runs. isInPlaybackState rejects the ERROR state.
            m_currentState = STATE_ERROR;
            m_targetState = STATE_ERROR;
        }
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		Application.trace("VideoPlayerView.onVideoSizeChanged(%d, %d)", width, height);

		m_videoWidth = mp.getVideoWidth();
		m_videoHeight = mp.getVideoHeight();

        requestLayoutSafe();
    }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Application.trace("VideoPlayerView.onError(what=%x, extra=%x)", what, extra);
		// Returning false makes MediaPlayer call onCompletion afterwards, so errors also end in
		// the completion callback.
		return false;
	}

	@Override
    public void onPrepared(MediaPlayer mp)
    {
		Application.trace("VideoPlayerView.onPrepared()");

		m_currentState = STATE_PREPARED;
        m_videoWidth = mp.getVideoWidth();
        m_videoHeight = mp.getVideoHeight();

        // A relayout is requested only when both surface dimensions differ from the measured size.
        // Otherwise playback starts directly if it was requested.
        if (m_surfaceWidth != m_scaledWidth && m_surfaceHeight != m_scaledHeight)	// Need to start layout request
            requestLayoutSafe();
        else if (m_videoWidth != 0 && m_videoHeight != 0)
        {
            if (m_targetState == STATE_PLAYING)
                start();
        }
    }

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		Application.trace("VideoPlayerView.onCompletion()");

		m_currentState = STATE_PLAYBACK_COMPLETED;
		// COMPLETED still counts as a playback state, so a later start() replays the clip.
		m_targetState = STATE_PLAYBACK_COMPLETED;

		if (m_onCompletionListener != null)
			m_onCompletionListener.onCompletion(m_mediaPlayer);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        m_onCompletionListener = listener;
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Application.trace("VideoPlayerView.surfaceChanged(%dx%d fmt=%d)", width, height, format);

		m_surfaceWidth = width;
		m_surfaceHeight = height;
		boolean isValidState = (m_targetState == STATE_PLAYING);
		// Starts only once the surface already has the measured size, which means the layout from
		// onMeasure has taken effect.
		boolean hasValidSize = ((m_scaledWidth == m_surfaceWidth) && (m_scaledHeight == m_surfaceHeight));
		if ((m_mediaPlayer != null) && isValidState && hasValidSize)
			start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Application.trace("VideoPlayerView.surfaceCreated()");

		m_surfaceHolder = holder;
		openVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Application.trace("VideoPlayerView.surfaceDestroyed()");

		// Don't need the surface for the player anymore
		m_surfaceHolder = null;
		release();
	}

    /// Resets and releases the media player and returns to the idle state.
    private void release()
    {
		Application.trace("VideoPlayerView.release()");

		if (m_mediaPlayer != null)
        {
			// Both states return to IDLE only if a player existed.
			m_mediaPlayer.reset();
            m_mediaPlayer.release();
            m_mediaPlayer = null;

            m_currentState = STATE_IDLE;
            m_targetState = STATE_IDLE;
        }
	}

	/// Starts the playback if the player is ready, else marks it to be started once ready.
	public void start()
    {
		if (isInPlaybackState())
        {
            m_currentState = STATE_PLAYING;
            m_mediaPlayer.start();
        }

        // Set even when the player is not ready, so onPrepared, onMeasure or surfaceChanged can
        // start it later.
        m_targetState = STATE_PLAYING;
	}

	/// Stops the media player and releases it.
	public void stop()
    {
		Application.trace("VideoPlayerView.stop()");

        if (isInPlaybackState())
            m_mediaPlayer.stop();
		release();
    }

	/// Pauses the playback.
	public void pause()
    {
		Application.trace("VideoPlayerView.pause()");

		if (isInPlaybackState())
            if (m_mediaPlayer.isPlaying())
            {
                m_mediaPlayer.pause();
                m_currentState = STATE_PAUSED;
            }

		// Also set before the player is prepared, so it won't start automatically once ready.
		m_targetState = STATE_PAUSED;
    }

   /// Resumes the playback if it was paused.
   public void resume()
   {
	   Application.trace("VideoPlayerView.resume()");

	   // In any other state, only the target changes, and playback waits for the usual start
	   // points.
	   if (m_currentState == STATE_PAUSED || m_targetState == STATE_PAUSED)
		   start();

	   m_targetState = STATE_PLAYING;
   }

	public long getDuration()
    {
		if (isInPlaybackState())
            return m_mediaPlayer.getDuration() * 1000L;
		else
            return -1;
	}

	public long getPlaybackPosition()
    {
		if (isInPlaybackState())
            return m_mediaPlayer.getCurrentPosition() * 1000L;
		return 0;
	}

	/**
	 * Takes milliseconds, unlike the microsecond getters. It is ignored unless the player is
	 * prepared.
	 */
	public void seekTo(int msec)
	{
		Application.trace("VideoPlayerView.seekTo: %d ms", msec);

		if (isInPlaybackState())
        {
			Application.trace("WARNING: MediaPlayer.seekTo is still buggy as of Android 4.2 and may cause unexpected results.");

			m_mediaPlayer.seekTo(msec);
        }
	}

	public boolean isPlaying()
    {
		return isInPlaybackState() && m_mediaPlayer.isPlaying();
	}

	private boolean isInPlaybackState()
    {
        return (m_mediaPlayer != null && m_currentState != STATE_ERROR &&
                m_currentState != STATE_IDLE && m_currentState != STATE_PREPARING);
	}
}
