/*
 * Robolectric tests of the audio path, with AudioTrack shadowed to report a 96 kHz native output
 * rate and, in one variant, also to fail its native setup. Each test starts the game through Host,
 * drives TalsatiaBridge's audio calls and then checks what the engine received, read back from
 * Host.engine.
 */
package com.talsatia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.os.Parcel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioTest.Output96k.class)
public class AudioTest {

	/** A device whose audio output runs at 96 kHz (Robolectric itself reports 0). */
	@Implements(AudioTrack.class)
	public static class Output96k extends ShadowAudioTrack {
		@Implementation
		protected static int getNativeOutputSampleRate(int streamType) {
			// A native rate above 48000, so the second test can check that the bridge caps the
			// rate it uses.
			return 96000;
		}
	}

	/** A device that cannot set up the track for the chosen rate and buffer. */
	@Implements(AudioTrack.class)
	public static class NoTrack extends Output96k {
		@Implementation
		protected int native_setup(Object a, Object b, int[] c, int d, int e, int f, int g, int h, int[] i, Parcel j,
				long k, boolean l, int m, Object n, String o) {
			// Any non-success result from native setup stops AudioTrack's constructor from setting
			// up the track, which leads the bridge into its failed-start path.
			return -20;
		}
	}

	@Test
	@Config(shadows = NoTrack.class)
	public void aTrackThatFailedToStartStaysSilent() throws Exception {
		MainActivity activity = Host.start();
		TalsatiaBridge.StartAudioThread();
		TalsatiaBridge.EnableSound();
		TalsatiaBridge.DisableSound();
		// Once sound is enabled and then disabled, the thread must finish by itself within five
		// seconds and must never pull samples from the engine.
		activity.audioThread.join(5000);
		assertFalse(activity.audioThread.isAlive());
		assertTrue(Host.engine("nativeUpdateSound").isEmpty());
	}

	@Test
	@SuppressWarnings("removal")
	public void audioThreadRunsAtTheCappedRateAndSoundFillsTheTrackFromTheEngine() throws Exception {
		MainActivity activity = Host.start();
		int rate = TalsatiaBridge.StartAudioThread();
		// Its loop never ends: stop it so it does not outlive the test.
		activity.audioThread.stop();
		activity.audioThread.join(5000);
		assertFalse(activity.audioThread.isAlive());
		assertEquals(48000, rate);
		assertEquals(48000, TalsatiaBridge.GetSampleRate());

		TalsatiaBridge.EnableSound();
		// A second EnableSound must not pull samples again: exactly one nativeUpdateSound is
		// expected.
		TalsatiaBridge.EnableSound();
		List<String> pulls = Host.engine("nativeUpdateSound");
		assertEquals(1, pulls.size());
		// Each pull is printed as the buffer length in brackets followed by the sample count asked
		// for, and the backreference requires the two numbers to match, so the first fill is a
		// whole buffer.
		assertTrue(pulls.get(0), pulls.get(0).matches("\\[(\\d+)\\] \\1"));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, AudioThread.audioTrack.getPlayState());
		TalsatiaBridge.DisableSound();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, AudioThread.audioTrack.getPlayState());
	}

	@Test
	public void updateSoundNeverAsksTheEngineForMoreThanTheBufferHolds() {
		Host.start();
		// A count of 9 for a 4-sample buffer is expected to reach the engine as 4, while 3 passes
		// through unchanged, giving "[4] 4" and then "[4] 3".
		TalsatiaBridge.updateSound(new short[4], 9);
		TalsatiaBridge.updateSound(new short[4], 3);
		assertEquals(Arrays.asList("[4] 4", "[4] 3"), Host.engine("nativeUpdateSound"));
	}
}
