/*
 * Streams 16-bit stereo PCM from TalsatiaBridge.updateSound into one static AudioTrack shared by
 * every instance. The constructor sizes the buffers from the device minimum and creates the track.
 * enableSound primes the track with one full-buffer write and disableSound pauses and flushes it;
 * the soundDisabled flag guards both so repeated calls do nothing. run polls every five seconds
 * and tops the track up with a smaller write only when the playback head has not moved since the
 * previous poll.
 */
package com.talsatia.application;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import com.config.BuildConfig;

final class AudioThread extends Thread
{
    /**
     * Null until the first constructor runs, which is why enableIfReady, disableIfReady and
     * writeSamples check it.
     */
    public static AudioTrack audioTrack;
    public static int sampleRate;
    /**
     * Interleaved stereo samples, two shorts per frame; its bufferSize/2 shorts hold exactly
     * writeFrames frames.
     */
    private static short[] buffer;
    private static int minBufferSize;
    /**
     * Frames accepted by write since the last enable or disable; both reset it to zero.
     */
    static int playedFrames = 0;
   
    /**
     * Track buffer size in bytes; one stereo 16-bit frame is four bytes, hence the divisions by 4.
     */
    private static int bufferSize;
    static int writeFrames;
    /**
     * Frames per position notification and per top-up write in run, capped at 50 ms of audio.
     */
    static int updateFrames;
    /**
     * Head position seen at the previous poll in run; an unchanged value means playback has
     * stalled.
     */
    private static int lastHeadPosition;
    /**
     * Starts true so that the first enableSound call primes the track.
     */
    private static boolean soundDisabled = true;
   
    private static int maxSampleRate = 48000;
   
    public final static void enableSound()
    {
        // A track the device failed to initialize is never played.
        if (soundDisabled && audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
        {
            if (BuildConfig.DEBUG) Log.d("krm_java-AudioThread", "EnableSound");

            // Pause and flush before play so the track starts empty and the priming write fills it
            // from the start.
            audioTrack.pause();
            audioTrack.flush();
            playedFrames = 0;
            lastHeadPosition = 0;
            audioTrack.play();
            // The status returned by AudioTrack is logged whether or not BuildConfig.DEBUG is set.
            int ret = audioTrack.setPositionNotificationPeriod(updateFrames);
            Log.d("krm_java-AudioThread", String.format("setPositionNotificationPeriod(%d)->%d" , updateFrames , ret));
            playedFrames += writeSamples(writeFrames);
            soundDisabled = false;
        }
    }
   
    public final static void disableSound()
    {
        if (!soundDisabled)
        {
            if (BuildConfig.DEBUG) Log.d("krm_java-AudioThread", "DisableSound");
           
            audioTrack.pause();
            audioTrack.flush();
            playedFrames = 0;
            soundDisabled = true;
        }
    }
   
    /**
     * Takes the native music-stream rate capped at maxSampleRate, so 96000 becomes 48000 and 44100
     * is kept.
     */
    public final static int nativeSampleRate()
    {
        int sr = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);

        return sr > maxSampleRate ? maxSampleRate : sr ;
    }
   
    /**
     * numSamples counts stereo frames: the bridge fills numSamples*2 shorts, and write returns
     * shorts, which are halved back to frames. With no track it writes nothing and returns 0.
     */
    final static int writeSamples(int numSamples)
    {
        if (audioTrack != null)
        {
            TalsatiaBridge.updateSound(buffer, numSamples * 2);
            return audioTrack.write(buffer, 0, numSamples * 2) / 2;
        }

        return 0;
    }
   
    /**
     * Example with minBufferSize 7680 at 48000 Hz: bufferSize becomes 15360, updateFrames 1920
     * (under the 2400-frame cap), then bufferSize 30720, writeFrames 7680 frames, which is 160 ms,
     * and buffer holds 15360 shorts.
     */
    public AudioThread()
    {
        sampleRate = nativeSampleRate();
       
        minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
       
        if (BuildConfig.DEBUG) Log.d("krm_java-AudioThread", String.format("minBufferSize = %d desired sample rate = %d" , minBufferSize , sampleRate) );
      
        bufferSize = 2 * minBufferSize;

        updateFrames = bufferSize / 8;
        writeFrames = bufferSize / 4;

        // Limit the notification period to 50 ms
        if (updateFrames > sampleRate * 0.05)
        {
            if (BuildConfig.DEBUG) Log.d("krm_java-AudioThread", String.format("mUpdateFrames ajustado a = %d. Estaba en = %d" , (int)(sampleRate * 0.05), updateFrames) );
            updateFrames = (int)(sampleRate * 0.05);
        }
      
        // Doubled only after updateFrames is fixed, so the track holds four times the minimum
        // while notifications keep the smaller period.
        bufferSize *= 2;
        writeFrames = bufferSize / 4;
 
        buffer = new short[bufferSize/2];
      
        if (BuildConfig.DEBUG) Log.d("krm_java-AudioThread", String.format("El buffer completo es de %d ms" , (bufferSize/4 * 1000) / sampleRate) );
       
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);
       
        // A failed track is only logged and kept; enableSound then skips it and the loop in run
        // exits at once.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
        {
            if (BuildConfig.DEBUG) Log.d("krm_java-AudioThread", String.format("AudioTrack is not ok (state:%d)", audioTrack.getState()));
        }
      
        if (BuildConfig.DEBUG) Log.d("krm_java-AudioThread", String.format("AudioTrack created with buffer size %d" , bufferSize) );

        // The period for these notifications is set only when enableSound calls
        // setPositionNotificationPeriod.
        audioTrack.setPlaybackPositionUpdateListener(new PlaybackMarkerListener(this));
       
    }
    
    public static void enableIfReady() {
    	if(AudioThread.audioTrack != null)
    		enableSound();
    }
    
    public static void disableIfReady() {
    	if(AudioThread.audioTrack != null)
    		disableSound();
    }
   
    /**
     * Loops while the track stays initialized. lastHeadPosition is refreshed on every pass, even
     * while sound is disabled, so a top-up happens only after a full five-second interval with no
     * head movement.
     */
    @Override
    public final void run()
    {
        while (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
        {
        	SystemClock.sleep(5000);
            if (!soundDisabled)
            {
                if (lastHeadPosition == audioTrack.getPlaybackHeadPosition())
                {
                    playedFrames += writeSamples(updateFrames);
                }
            }
            lastHeadPosition = audioTrack.getPlaybackHeadPosition();
        }
    }
   
}
