/*
 * Keeps an AudioTrack fed from its periodic notifications, adding the count that writeSamples
 * returns to the shared AudioThread.playedFrames counter of written frames.
 */
package com.talsatia.application;

import android.media.AudioTrack;

final class PlaybackMarkerListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    final AudioThread audioThread;

    PlaybackMarkerListener(AudioThread audiothread) {
        this.audioThread = audiothread;
    }

    public void onMarkerReached(AudioTrack audiotrack) {
    }

    public void onPeriodicNotification(AudioTrack audiotrack) {
        // Keep the written frames ahead of the playback head
        if(AudioThread.playedFrames == audiotrack.getPlaybackHeadPosition()) {
            // The playback head has reached every written frame, so a full writeFrames block is
            // written.
            AudioThread.playedFrames = AudioThread.playedFrames + AudioThread.writeSamples(AudioThread.writeFrames);
        } else if(AudioThread.playedFrames - audiotrack.getPlaybackHeadPosition() <= AudioThread.updateFrames * 2) {
            // The lead is topped up by updateFrames plus any shortfall: with updateFrames 512 and
            // a lead of 200, 512+312 = 824 frames are written. A lead above 1024 writes nothing.
            int missingFrames = Math.max(AudioThread.updateFrames - (AudioThread.playedFrames - audiotrack.getPlaybackHeadPosition()), 0);
            AudioThread.playedFrames = AudioThread.playedFrames + AudioThread.writeSamples(AudioThread.updateFrames + missingFrames);
        }
    }
}
