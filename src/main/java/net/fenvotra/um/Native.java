package net.fenvotra.um;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Makes native calls into libcore.so.
 */
public class Native {
	/**
	 * Runs a logcat command filtered to this process ID and waits until it exits.
	 */
	private static void logcat() {
		String cmd = "logcat -p '" + android.os.Process.myPid() + "'";
		try {
			Runtime.getRuntime().exec(cmd).waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	static {
		// Runs when the class first loads, so any native method call loads the library before it
		// runs.
		System.loadLibrary("core");
		// This call blocks class loading until the logcat process exits.
		logcat();
	}

	/**
	 * Initialize audio encoder.
	 *
	 * @param channelCount 1 for mono, 2 for stereo
	 * @param sampleRate sampling rate in Hz
	 * @param bitRate bit rate in bps
	 */
	public static native boolean createAudioEncoder(int channelCount, int sampleRate, int bitRate);

	/**
	 * Initialize video encoder.
	 *
	 * @param width
	 * @param height
	 * @param maxBandwidth Maximum bit rate in bps.
	 * @param frameRate frames per second
	 */
	public static native boolean createVideoEncoder(int width, int height, int maxBandwidth, int frameRate);

	/**
	 * Encodes a video frame.
	 *
	 * @param timestamp frame timestamp
	 * @param width frame width
	 * @param height frame height
	 * @param yPlane Y plane of frame
	 * @param uPlane U plane of frame
	 * @param vPlane V plane of frame
	 * @param yStride byte stride of Y plane
	 * @param uStride byte stride of U plane
	 * @param vStride byte stride of V plane
	 * @param forceFrameType frame type to force
	 */
	public static native boolean encodeVideoFrame(long timestamp, int width, int height,
										   ByteBuffer yPlane, ByteBuffer uPlane,
										   ByteBuffer vPlane, int yStride,
										   int uStride, int vStride,
										   int forceFrameType);

	/**
	 * Encodes an audio frame.
	 *
	 * @param timestamp frame timestamp
	 * @param audioData audio data
	 * @param lengthInBytes audio data length in bytes
	 */
	public static native boolean encodeAudioFrame(long timestamp, ByteBuffer audioData, int lengthInBytes);

	/**
	 * Decodes a video frame.
	 *
	 * @param operatorId operator to be decoded
	 * @param captureTime frame capture timestamp
	 * @param bitstream encoded frame
	 */
	public native static boolean decodeVideoFrame(String operatorId,
									 long captureTime, byte[] bitstream);

	/**
	 * Decodes an audio frame.
	 *
	 * @param operatorId operator to be decoded
	 * @param captureTime frame capture timestamp
	 * @param bitstream encoded frame
	 */
	public native static boolean decodeAudioFrame(String operatorId,
									 long captureTime, byte[] bitstream);

	/**
	 * Decodes one encoded frame for the given decoder and returns its PCM samples; AudioPlayer
	 * treats a null result as a frame with no output.
	 */
	public native static short[] decodeAudioFrameDirect(String operatorId,
														byte[] input);
	public static native void decoderVideoSetSizeRequired(String operatorId,
														  int width, int height);

	/**
	 * Sets the decoded output format for one decoder to the given channel count and sample rate in
	 * Hz.
	 */
	public static native void decoderAudioSetFormat(String operatorId,
													int channels, int samplerate);
	/**
	 * Returns the audio frame length of one decoder, in milliseconds.
	 */
	public static native int decoderAudioGetFramePeriodMsec(String operatorId);

	/**
	 * Reads decoded PCM for one decoder into the given buffer.
	 */
	public native static boolean decoderAudioRead(String operatorId, ByteBuffer pcm);

	/**
	 * Returns the playback timestamp of one decoder.
	 */
	public static native long decoderGetPlaybackTimestamp(String operatorId);

	/**
	 * Reset the decoders. Should be called before any decoding is done.
	 *
	 * @param operatorId operator ID
	 */
	public static native void decoderReset(String operatorId);

	/**
	 * Register callback to receive decoded pictures
	 *
	 * @param operatorId operator ID
	 * @param callback decode callback interface
	 */
	public static native void registerDecodeCallback(String operatorId, DecodeCallback callback);

	/**
	 * Register callback for encoder errors and encoded data
	 *
	 * @param callback encode callback interface
	 */
	public static native void registerEncodeCallback(EncodeCallback callback);

	/**
	 *	Release all base level resources before destruction
	 */
	public static native void cleanup();

	/**
	 * Initialize audio filter processor
	 *
	 * @param frameLengthMsec Frame length in milliseconds
	 * @param sampleRate Sampling rate in Hz
	 */
	public static native void aFilterSetup(int frameLengthMsec, int sampleRate);

	/**
	 * Set up and configure audio filter parameters
	 *
	 * @param aecEnableFlag Echo canceler enable flag
	 * @param agcEnableFlag Auto gain enable flag
	 * @param analogControl Auto gain controller for analog input
	 * @param vadEnableFlag Voice activity detector enable flag
	 */
	public static native void aFilterActivate(boolean aecEnableFlag, boolean agcEnableFlag,
									   boolean analogControl, boolean vadEnableFlag);

	/**
	 * Called to top level audio processor of input mic audio data
	 *
	 * @param audioIn input audio data
	 */
	public static native int aFilterProcess(byte audioIn[]);

	/**
	 * Called on decoded audio data before playback.
	 *
	 * @param audioOut outgoing audio data
	 */
	public static native int aFilterPassOutput(short audioOut[]);

	/**
	 * Release any audio filter processor resources at call cleanup
	 */
	public static native void aFilterCleanup();

	/**
	 * Receives decoded output; the operator ID tells apart the decoders.
	 */
	public interface DecodeCallback {
		/**
		 * Get callback on video frame decoded
		 */
		void onVFrameDecoded(String operatorId, long timestamp, byte[] frame, int width, int height);

		/**
		 * Get callback on audio frame decoded
		 */
		void onAFrameDecoded(String operatorId, long timestamp, short[] out);
	}

	public interface EncodeCallback {
		/**
		 * Error code passed to onError.
		 */
		int ENCODE_ERROR_AUDIO_SHUTDOWN = 1;

		/**
		 * The values from 1 to 3 are video frame types, and 10 marks an audio frame in
		 * onFrameEncoded.
		 */
		int FRAMETYPE_videoFrameTypeIDR = 1;
		int FRAMETYPE_videoFrameTypeI   = 2;
		int FRAMETYPE_videoFrameTypeP   = 3;
		int FRAMETYPE_audioFrameType    = 10;

		/**
		 * Get callback on video or audio frame encoded
		 */
		void onFrameEncoded(long ts, int type, byte[] data);
		/**
		 * Called with frame data and its width and height before encoding.
		 */
		void onFramePreEncoded(byte[] data, int w, int h);
		void onError(int err);
	}
}
