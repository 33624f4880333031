/*
 * Plays decoded audio for several decoders at once, each keyed by a decoder id with its own
 * AudioTrack, bounded frame queue, last-played timestamp and playback thread. Producers hand
 * encoded frames to pushFrame; each playback thread pulls them through nextFrame, which drops
 * stale timestamps, decodes through Native and runs the output filter, then writes the samples to
 * its track. play must run for an id before pushFrame accepts its frames. stop(id) tears one id
 * down, while stop() clears the shared playing flag that every thread loops on; the shared focus
 * and pause flags decide whether threads write or pause.
 */
package net.fenvotra.um;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class AudioPlayer implements AudioManager.OnAudioFocusChangeListener {
	private static final String TAG = "AudioPlayer";
	private int sampling_rate;
	private volatile boolean playing = false;
	private boolean pause = false;
	private final Object lock = new Object();
	/**
	 * The four maps are written together under lock, but pushFrame, nextFrame, getSessionId and
	 * mute read them without it; lastTimeStamp is also written by each playback thread, so it is
	 * synchronized itself.
	 */
	private final Map<String, ArrayBlockingQueue<Frame>> frameBuffer = new LinkedHashMap<>();
	private final Map<String, Long> lastTimeStamp = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<String, Thread> audioThreadPool = new LinkedHashMap<>();
	private final Map<String, AudioTrack> audioSessions = new LinkedHashMap<>();
	private boolean focusAcquired = false;
	private FileWriterDyn fileWriter;

	/**
	 * Replaces any session already running for this id, builds a mono 16-bit track at
	 * sampling_rate, requests audio focus on API 26 and up, then registers everything and starts
	 * the playback thread.
	 */
	public void play(Context ctx, final String decoderId, int sessionId) {
		synchronized (lock) {
			if (audioThreadPool.get(decoderId) != null)
				stop(decoderId);
		}
		int minBufferSize = AudioTrack.getMinBufferSize(sampling_rate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

		AudioTrack audio;

		Log.e("SESSION_ID", "CREATE AUDIO TRACK WITH SESSION ID - " + sessionId);
		AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();

		// The track buffer is ten times the platform minimum for this format, giving room for the
		// bursts of non-blocking writes below.
		audio = new AudioTrack(attributes,
				new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
						.setSampleRate(sampling_rate).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build(),
				minBufferSize * 10, AudioTrack.MODE_STREAM, sessionId != 0 ? sessionId : 0);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			AudioFocusRequest focusRequest =
					new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
							.setAudioAttributes(attributes)
							.setAcceptsDelayedFocusGain(true)
							.setOnAudioFocusChangeListener(this)
							.build();
			final int res = audioManager.requestAudioFocus(focusRequest);
			// On a failed focus request the method returns before any thread starts or any map
			// entry is made, so pushFrame keeps dropping frames for this id.
			if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
				Log.e(TAG, "Couldn't acquire audio focus to start playback");
				return;
			} else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				focusAcquired = true;
			} else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
				focusAcquired = false;
			}
			Log.i(TAG, "Audio focus is "+ (focusAcquired ? "acquired" : "not acquired"));
		}
		else {
			focusAcquired = true;
			Log.w(TAG, "Audio focus is not used in this version of Android");
		}

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
				Native.decoderReset(decoderId);
				// The loop ends when stop() clears playing or when an interrupt from stop(id)
				// breaks a blocked take().
				while (playing) {
					short[] data;
					try {
						data = nextFrame(decoderId);
					} catch (InterruptedException e) {
						Log.w(TAG, "Thread interrupted");
						break;
					}
					if (data != null) {
						try {
							// While paused or without focus, decoded samples are discarded rather
							// than queued, so playback resumes with current audio.
							if (!pause && focusAcquired) {
								if (android.os.Build.VERSION.SDK_INT >= 23) {
									// Non-blocking writes may accept fewer samples than given when
									// the track buffer is full; the rest are not retried.
									audio.write(data, 0, data.length, AudioTrack.WRITE_NON_BLOCKING);
								} else {
									audio.write(data, 0, data.length);
								}
								audio.play();
								if (fileWriter != null)
									fileWriter.writeDyn(data);

							} else {
								audio.pause();
								Log.e(TAG, "Decoder underrun");
							}
						} catch (Throwable e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				}
				// Locking on the track keeps this flush and release from overlapping the same
				// sequence in stop(id).
				synchronized (audio) {
					if (audio.getState() != AudioTrack.STATE_UNINITIALIZED) {
						audio.flush();
						audio.release();
					}
				}

				Log.i(TAG, String.format("Thread audio playback [%s] stopped", decoderId));
			}
		});
		// All maps are filled before start so the thread's first nextFrame finds its queue;
		// setting the shared playing flag here also lets threads of other ids keep looping.
		synchronized (lock) {
			playing = true;
			audioSessions.put(decoderId, audio);
			audioThreadPool.put(decoderId, t);
			lastTimeStamp.put(decoderId, 0L);
			frameBuffer.put(decoderId, new ArrayBlockingQueue<Frame>(50));
			t.start();
		}
	}

	/**
	 * Accepts a frame only for a registered id and only if it is newer than the last played one;
	 * offer drops it silently once 50 frames are queued.
	 */
	public void pushFrame(int count, long ts, byte[] data, String decoderId) throws InterruptedException {
		Long lastTs = lastTimeStamp.get(decoderId);
		ArrayBlockingQueue<Frame> buffer = frameBuffer.get(decoderId);
		if ((lastTs == null || ts > lastTs) && buffer != null)
			buffer.offer(new Frame(count, ts, data));
	}

	/**
	 * Blocks until a frame newer than the last played timestamp arrives. With lastTs 100 and
	 * queued timestamps 90 then 120, 90 is discarded, 120 is decoded and lastTs becomes 120; a
	 * lastTs of 0 accepts any frame.
	 */
	private short[] nextFrame(String decoderId) throws InterruptedException {
		ArrayBlockingQueue<Frame> frameBuffer = this.frameBuffer.get(decoderId);
		Long lastTs = lastTimeStamp.get(decoderId);
		if (lastTs == null)
			lastTs = 0L;
		if (frameBuffer != null) {
			Frame frame = frameBuffer.take();
			while (lastTs != 0 && frame.timestamp <= lastTs) {
				frame = frameBuffer.take();
				Log.d(TAG, "Old frame " + frame.count);
			}
			lastTimeStamp.put(decoderId, frame.timestamp);

			short[] raw = Native.decodeAudioFrameDirect(decoderId, frame.frame);
			if (raw != null) {
				Native.aFilterPassOutput(raw);
			}
			return raw;
		}
		return null;
	}

	public Integer getSessionId(String decoderId) {
		AudioTrack a = audioSessions.get(decoderId);

		if (a != null)
			return a.getAudioSessionId();
		return null;
	}

	public void stop(final String decoderId) {
		synchronized (lock) {
			Thread t = audioThreadPool.get(decoderId);
			if (t != null) {
				try {
					// Interrupts the thread first so a blocked take() ends, then waits at most 2
					// seconds for it; a thread stopping itself skips the join.
					if (!t.isInterrupted()) t.interrupt();
					if (Thread.currentThread() != t) {
						t.join(2*1000);
					}
				} catch (Throwable e) {
				}
			}
			ArrayBlockingQueue<Frame> q = frameBuffer.get(decoderId);
			if (q != null) q.clear();

			AudioTrack audio = audioSessions.get(decoderId);
			if (audio != null && audio.getState() != AudioTrack.STATE_UNINITIALIZED) {
				synchronized (audio) {
					try {
						audio.flush();
						audio.release();
					} catch (Throwable e) {
					}
				}
			}

			lastTimeStamp.remove(decoderId);
			audioSessions.remove(decoderId);
			frameBuffer.remove(decoderId);
		}
	}

	/**
	 * Iterates over a copy of the keys because stop(id) removes entries from frameBuffer during
	 * the loop.
	 */
	public void stop() {
		synchronized (lock) {
			playing = false;
			pause = false;
			for (String decoderId : new LinkedHashSet<>(frameBuffer.keySet()))
				stop(decoderId);
		}
		Log.d(TAG, "stop finished");
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Android gain codes are positive and loss codes negative, so a transient or duckable loss
		// also pauses playback.
		focusAcquired = focusChange > 0;
		Log.i(TAG, "Audio focus changed: " + (focusAcquired ? "acquired" : "lost"));
	}

	/**
	 * Applies to every registered track at once; volume is either silent or full.
	 */
	public void mute(boolean _mute) {
		for (AudioTrack a : audioSessions.values())
			a.setVolume(_mute ? 0 : 1);
	}

	class Frame {
		final int count;
		final long timestamp;
		final byte[] frame;

		Frame(int count, long timestamp, byte[] frame) {
			this.count = count;
			this.timestamp = timestamp;
			this.frame = frame;
		}
	}

	/**
	 * The writer may be null; when set it receives each chunk written to a track.
	 */
	public AudioPlayer(int sampling_rate, FileWriterDyn fileWriter){
		this.sampling_rate = sampling_rate;
		this.fileWriter = fileWriter;
	}

	public interface FileWriterMic {
		void writeMic(ByteBuffer t);
	}
	public interface FileWriterDyn {
		void writeDyn(short[] t);
	}
}
