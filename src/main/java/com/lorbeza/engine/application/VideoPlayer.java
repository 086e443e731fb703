/*
 * Exposes a VideoPlayerView to native code identified by m_nativePtr. init builds the view and
 * loads the asset, play attaches it to fill the activity and starts it, and stop halts and
 * detaches it. Most other methods forward to the view, and completion is reported back to native
 * code on the UI thread.
 */
package com.lorbeza.engine.application;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;

public class VideoPlayer
{
    private VideoPlayerView m_view;
    private long m_nativePtr;

    public VideoPlayer( long nativePtr )
    {
        m_nativePtr = nativePtr;
    }

    /**
     * Must come before every other call except flush, since they all dereference m_view. The
     * completion listener and motion relay are wired before the asset is set.
     */
    public void init( String url, boolean isDlcUrl )
    {
        //
        // Create the view
        //
        m_view = new VideoPlayerView( ActivityManager.getActivity( ) );
        m_view.setZOrderMediaOverlay( true );
        m_view.setOnCompletionListener( new MediaCb( ) );
        ActivityManager.getActivity( ).enableMotionRelay( m_view );
        m_view.setAssetName( url, isDlcUrl );
    }

    /**
     * Only drops the reference; playback and the view's place in the layout are left as they are.
     */
    public void flush( )
    {
        m_view = null;
    }
    
    public void play( )
    {
        // The view is added at 0,0 with both dimensions MATCH_PARENT, filling its parent, before
        // playback starts.
        ActivityManager.getActivity( ).addView( m_view, 0, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT  );
        m_view.start( );
    }

    public void stop( )
    {
        m_view.stop( );
        ActivityManager.getActivity( ).removeView( m_view );
    }

    public void pause( )
    {
        m_view.pause( );
    }

    public void resume( )
    {
        m_view.resume( );
    }

    public void seek( int positionMs )
    {
        m_view.seekTo( positionMs );
    }

    public void setLoop( boolean loop )
    {
        m_view.setLooped( loop );
    }

    public void setVolume( float volume )
    {
        m_view.setVolume( volume );
    }

    public long getDuration( )
    {
        return m_view.getDuration( );
    }

    public long getPlaybackPosition( )
    {
        return m_view.getPlaybackPosition( );
    }

    public void requestLayout( )
    {
        m_view.requestLayoutSafe( );
    }
    
    public void setScalingMode( int mode )
    {
        m_view.setScalingMode( mode );
    }

    public void setReferenceFrame( float x, float y, float width, float height )
    {
        m_view.setReferenceFrame( x, y, width, height );
    }

    public void useReferenceFrame( boolean enable )
    {
        m_view.useReferenceFrame( enable );
    }

    public void setPositionRelative( float xRatio, float yRatio, boolean center )
    {
        m_view.setPositionRelative( xRatio, yRatio, center );
    }

    public void setSizeRelative( float widthRatio, float heightRatio )
    {
        m_view.setSizeRelative( widthRatio, heightRatio );
    }

    public void setSizeRelative( float ratio )
    {
        m_view.setSizeRelative( ratio );
    }

    public float getXRatio( )
    {
        return m_view.getXRatio( );
    }

    public float getYRatio( )
    {
        return m_view.getYRatio( );
    }

    public float getWidthRatio( )
    {
        return m_view.getWidthRatio( );
    }

    public float getHeightRatio( )
    {
        return m_view.getHeightRatio( );
    }

    /**
     * Hides the view while the game loop is paused; onResumeGameLoop shows it again.
     */
    public void onPauseGameLoop( )
    {
        m_view.setVisibility( View.INVISIBLE );
    }

    public void onResumeGameLoop( )
    {
        m_view.setVisibility( View.VISIBLE );
    }

    private static native void onCompletion( long nativePtr );

    /**
     * Non-static so it can read m_nativePtr. The native callback is posted to the UI thread
     * instead of running on the thread MediaPlayer uses for completion.
     */
    private class MediaCb implements MediaPlayer.OnCompletionListener
    {
        public void onCompletion( MediaPlayer mp )
        {
            Application.runInUiThread( new Runnable( )
            {
                public void run( )
                {
                    VideoPlayer.onCompletion( m_nativePtr );
                }
            } );
        }
    }
}
