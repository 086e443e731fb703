/*
 * Drives the device vibrator for a native engine object identified by m_nativePtr. It chooses the
 * system vibrator API by Android version and does nothing on hardware without a vibrator.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

public class VibrationController
{
    private long m_nativePtr;
    private Vibrator m_vibrator;
    
    public long getNativePtr( )
    {
        return m_nativePtr;
    }
    
    /**
     * Requires ActivityManager.getActivity to return an activity here. On API 31 (Android 12) and
     * later the default vibrator comes from VibratorManager, and on earlier versions from the
     * older vibrator service.
     */
    public VibrationController( long nativePtr )
    {
        m_nativePtr = nativePtr;
        
        GameActivity gameActivity = ActivityManager.getActivity( );
            
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
        {
            VibratorManager vibratorManager = (VibratorManager)gameActivity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            m_vibrator = vibratorManager.getDefaultVibrator( );
        }
        else
        {
            m_vibrator = (Vibrator)gameActivity.getSystemService( Context.VIBRATOR_SERVICE );
        }
    }
    
    public boolean isCompatible( )
    {
        return m_vibrator.hasVibrator( );
    }
    
    /**
     * duration is in milliseconds; API 26 and later use a one-shot effect at the default
     * amplitude.
     */
    public void vibrate( long duration )
    {
        if( isCompatible( ) )
        {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                m_vibrator.vibrate( VibrationEffect.createOneShot( duration, VibrationEffect.DEFAULT_AMPLITUDE ) );
            else
                m_vibrator.vibrate( duration );
        }
    }
    
    public void cancel( )
    {
        if( isCompatible( ) )
            m_vibrator.cancel( );
    }
}
