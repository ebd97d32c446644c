/*
 * Plays R.raw.music once per service lifetime. onStartCommand creates and starts the player only
 * if none exists, so repeated starts while the tone plays do nothing. onCompletion stops the
 * service, and onDestroy releases the player.
 */
package com.sylavia.xwifi.mcdonalds.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.sylavia.xwifi.mcdonalds.R;

/**
 * Plays the prompt tone once, then stops itself.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {
    private MediaPlayer mPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(this, R.raw.music);
            // MediaPlayer.create returns null when the sound can't be prepared, so the service
            // ends at once without playing.
            if (mPlayer == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            mPlayer.setOnCompletionListener(this);
            mPlayer.start();
        }
        // NOT_STICKY keeps the system from restarting the service after it is killed, which would
        // replay the tone.
        return START_NOT_STICKY;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
