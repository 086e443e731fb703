/*
 * Queries and manages music-stream audio focus through the AudioManager obtained from
 * ActivityManager.getActivity(). Requests and releases set m_hasAudioFocus from the service's
 * answer, and the focus listener flips it as focus is granted or taken away. A loss while focus
 * was held marks the manager suspended, and the next gain clears that and hands onAudioFocusGained
 * to Application.runInUiThread, once per interruption. An explicit request or release clears the
 * suspended flag and so cancels a pending callback.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.media.AudioManager;

public class GameAudioManager {

    /**
     * Reports whether any music is active on the device, and false if the service is unavailable.
     */
    public final boolean isSystemMusicPlaying() {
        AudioManager audioman = (AudioManager)ActivityManager.getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioman == null) {
            Application.trace("isSystemMusicPlaying: AudioService not accessible");
            return false;
        }
        return audioman.isMusicActive();
    }

    public final boolean requestAudioFocus() {
        AudioManager audioman = (AudioManager)ActivityManager.getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioman == null) {
            Application.trace("requestAudioFocus: AudioService not accessible");
            m_hasAudioFocus = false;
            return false;
        }
        int requestResult = audioman.requestAudioFocus(m_focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // The OR keeps focus recorded as held if it already was, even when this request is
        // refused.
        m_hasAudioFocus = m_hasAudioFocus || (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        m_isSuspended = false;

        Application.trace("Request Audio Focus = %b", m_hasAudioFocus);
        return m_hasAudioFocus;
    }

    public final boolean releaseAudioFocus() {
        AudioManager audioman = (AudioManager)ActivityManager.getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioman == null) {
            Application.trace("releaseAudioFocus: AudioService not accessible");
            m_hasAudioFocus = false;
            return false;
        }
        int requestResult = audioman.abandonAudioFocus(m_focusListener);
        // Focus counts as still held unless the service confirms the abandon; the method returns
        // true on success.
        m_hasAudioFocus = (requestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        m_isSuspended = false;

        Application.trace("Release Audio Focus = %b", !m_hasAudioFocus);
        return !m_hasAudioFocus;
    }

    public final boolean isAudioMuted() {
        AudioManager audioman = (AudioManager)ActivityManager.getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioman == null) {
            Application.trace("isAudioMuted: AudioService not accessible");
            // Reported as muted when the volume cannot be read.
            return true;
        }
        // Only a music stream volume of 0 counts as muted.
        return audioman.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    // native callback invoked when audio focus is regained after a loss
    public static native void onAudioFocusGained();

    private boolean m_hasAudioFocus = false;
    private boolean m_isSuspended = false;

    private AudioManager.OnAudioFocusChangeListener m_focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    m_hasAudioFocus = true;
                    if (m_isSuspended) {
                        m_isSuspended = false;
                        Application.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onAudioFocusGained();
                            }
                        });
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Only a loss while holding focus marks suspension, so repeated loss events
                    // change nothing; ducking is treated like a full loss.
                    if (m_hasAudioFocus) {
                        m_hasAudioFocus = false;
                        m_isSuspended = true;
                    }
                    break;
            }
        }
    };
}
