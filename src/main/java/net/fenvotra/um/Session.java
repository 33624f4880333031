/*
 * Captures the microphone, and the camera when video is on, for the native encoders.
 * startRecording sets up the native filter and audio encoder, opens an AudioRecord and starts a
 * dedicated thread. That thread reads fixed-size frames, passes a copy of each to the registered
 * writer, filters and encodes it, and paces itself to real time. Camera frames arrive on a
 * separate handler thread and go to the native video encoder. micThread acts as the run flag for
 * the audio loop, and camera state is guarded by the object lock, which the camera's open callback
 * also takes.
 */
package net.fenvotra.um;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * The capture side of a call or a voice message: the microphone, and the camera for video, feed
 * the native encoders, whose output comes back through the Native.EncodeCallback registered by
 * the caller. Each microphone frame is also handed to the registered FileWriterMic (recording).
 */
public class Session {
	private static final String TAG = "Session";

	/**
	 * What to capture and how to encode it; sizes in pixels, rates in bit/s, Hz and frames/s.
	 */
	public static class RecordParameters {
		public int video_width;
		public int video_height;
		public int video_fps_max;
		public int video_bitrate;
		public int audio_bitrate;
		public int audio_frame_msec;
		public int audio_sampling_rate;
		public boolean audio_enable;
		public boolean video_enable;
	}

	public interface OnMicCallback {
		/**
		 * The microphone delivers frames; sessionId is its audio session.
		 */
		void onStartMic(int sessionId);

		/**
		 * The microphone could not be started or stopped delivering (an AudioRecord error code).
		 */
		void onMicError(int error);
	}

	/**
	 * Replaced as a whole when startRecording gets parameters. The fields default to zero and
	 * false.
	 */
	public RecordParameters params = new RecordParameters();
	/**
	 * These fields are volatile because callers write them while the capture thread reads them
	 * without the lock.
	 */
	private volatile AudioPlayer.FileWriterMic micWriter;
	private volatile OnMicCallback micCallback;
	private volatile AudioRecord recorder;
	private volatile Thread micThread;
	/**
	 * Set by the capture thread on its first frame, and reset to 0 by stop.
	 */
	private volatile int audioRecorderSessionId;

	/**
	 * Front camera until backCamera(true) is called.
	 */
	private boolean backCamera = false;
	/**
	 * Kept so that backCamera can reopen the camera later.
	 */
	private Context cameraContext;
	private HandlerThread cameraThread;
	private CameraDevice camera;
	private ImageReader imageReader;

	public void registerMicCallback(AudioPlayer.FileWriterMic writer) {
		micWriter = writer;
	}

	public void setOnMicCallback(OnMicCallback callback) {
		micCallback = callback;
	}

	/**
	 * The microphone's audio session, 0 until it delivers frames.
	 */
	public int getAudioRecorderSessionId() {
		return audioRecorderSessionId;
	}

	/**
	 * AudioRecord's recording state (3 while recording), null without a microphone.
	 */
	public Integer getRecordingState() {
		AudioRecord r = recorder;
		return r == null ? null : r.getRecordingState();
	}

	public boolean isAudioActive() {
		// True from startRecording until the capture loop ends or stop runs.
		return micThread != null;
	}

	/**
	 * Starts the encoders and the microphone (and the camera when video is enabled). False when
	 * the microphone can't be opened.
	 */
	public synchronized boolean startRecording(Context context, RecordParameters parameters) {
		if (parameters != null)
			params = parameters;
		// Already capturing: nothing is restarted and the call counts as a success.
		if (micThread != null)
			return true;
		final int rate = params.audio_sampling_rate;
		// 16-bit mono uses 2 bytes per sample. At 16000 Hz and 20 ms, a frame is 16000*20/1000*2 =
		// 640 bytes; at 8000 Hz and 30 ms it is 480 bytes.
		final int frameBytes = rate * params.audio_frame_msec / 1000 * 2;
		// The native filter and encoder are set up before the microphone opens, because the
		// capture thread starts feeding them at once.
		Native.aFilterSetup(params.audio_frame_msec, rate);
		Native.aFilterActivate(true, true, false, false);
		Native.createAudioEncoder(1, rate, params.audio_bitrate);
		// The buffer holds at least two frames, or the platform's minimum if that is larger.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), frameBytes * 2);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, rate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// The constructor doesn't throw when the microphone can't be opened; the state shows it
		// instead.
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			onMicError(AudioRecord.ERROR);
			return false;
		}
		record.startRecording();
		// Starting can also fail without an exception, for example when the microphone is held
		// elsewhere. The recording state shows it.
		if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			record.release();
			onMicError(AudioRecord.ERROR_INVALID_OPERATION);
			return false;
		}
		// Published before the thread starts, so getRecordingState and stop can see it.
		recorder = record;
		// A platform that gives the microphone no session of its own gets a fresh one, so that
		// players can still be attached.
		final int sessionId = record.getAudioSessionId() != 0 ? record.getAudioSessionId()
				: ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
		// The loop runs only while micThread is this thread, so stop ends it by clearing the
		// field.
		micThread = new Thread(() -> captureAudio(record, frameBytes, sessionId), "Session mic");
		micThread.start();
		// Video starts after audio and only when enabled. A missing camera is only logged, and
		// audio goes on.
		if (params.video_enable)
			startVideo(context);
		return true;
	}

	private void captureAudio(AudioRecord record, int frameBytes, int sessionId) {
		// Urgent-audio priority keeps the reads on time.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		byte[] frame = new byte[frameBytes];
		// A direct buffer, reused for every frame, carries the PCM to the native encoder.
		ByteBuffer pcm = ByteBuffer.allocateDirect(frameBytes);
		long start = System.nanoTime();
		long frames = 0;
		// Checked once per frame, so clearing micThread ends the loop after the current read.
		while (micThread == Thread.currentThread()) {
			int read = record.read(frame, 0, frameBytes);
			// A negative value is an AudioRecord error code. The loop ends and micThread is
			// cleared below.
			if (read < 0) {
				Log.e(TAG, "Microphone read error " + read);
				onMicError(read);
				break;
			}
			// No data yet, so read again.
			if (read == 0)
				continue;
			// Only on the first frame with data does the session id become visible and onStartMic
			// fire, on this capture thread.
			if (frames == 0) {
				audioRecorderSessionId = sessionId;
				OnMicCallback callback = micCallback;
				if (callback != null)
					callback.onStartMic(sessionId);
			}
			AudioPlayer.FileWriterMic writer = micWriter;
			if (writer != null)
				writer.writeMic(ByteBuffer.wrap(java.util.Arrays.copyOf(frame, read)));
			// The whole array goes to the native filter before it is copied into pcm for the
			// encoder.
			Native.aFilterProcess(frame);
			// clear resets the position to 0, so put writes from the start. The count read tells
			// the encoder how many bytes are valid.
			pcm.clear();
			pcm.put(frame, 0, read);
			// Microseconds of a monotonic clock: rising and never 0 (0 marks control frames).
			Native.encodeAudioFrame(System.nanoTime() / 1000, pcm, read);
			frames++;
			// A microphone that answers faster than real time is held to one frame per frame time.
			long ahead = frames * params.audio_frame_msec - (System.nanoTime() - start) / 1000000;
			if (ahead > 0) {
				try {
					Thread.sleep(ahead);
				} catch (InterruptedException e) {
					// An interrupt ends capture the same way stop does.
					break;
				}
			}
		}
		// The field is cleared only if it still points to this thread, so an old loop ending never
		// clears a newer capture thread.
		if (micThread == Thread.currentThread())
			micThread = null;
	}

	/**
	 * Runs on whichever thread hit the error: the caller of startRecording or the capture thread.
	 */
	private void onMicError(int error) {
		OnMicCallback callback = micCallback;
		if (callback != null)
			callback.onMicError(error);
	}

	/**
	 * Resets the native decoder, then sets its rate. frameMsec is only logged.
	 */
	public void configureDecoder(String decoderId, int sampleRate, int frameMsec) {
		Native.decoderReset(decoderId);
		Native.decoderAudioSetFormat(decoderId, 1, sampleRate);
		Log.d(TAG, "decoder " + decoderId + ": " + sampleRate + " Hz, " + frameMsec + " ms frames");
	}

	public void registerDecodeCallback(String decoderId, Native.DecodeCallback callback) {
		// Decoded output for that decoder id goes to the callback.
		Native.registerDecodeCallback(decoderId, callback);
	}

	/**
	 * Opens the camera (front, or back after backCamera(true)) and encodes its frames.
	 */
	public synchronized void startVideo(Context context) {
		// Only one camera is opened at a time, and none when video is disabled.
		if (camera != null || !params.video_enable)
			return;
		// The application context is kept so that backCamera can reopen the camera without holding
		// an activity.
		cameraContext = context.getApplicationContext();
		CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			String id = null;
			// When several cameras face the same way, the last matching id in the list wins.
			for (String cameraId : manager.getCameraIdList()) {
				Integer facing = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
				if (facing != null && facing == (backCamera ? CameraCharacteristics.LENS_FACING_BACK
						: CameraCharacteristics.LENS_FACING_FRONT))
					id = cameraId;
			}
			if (id == null) {
				Log.w(TAG, "No " + (backCamera ? "back" : "front") + " camera");
				return;
			}
			// The encoder is created with the same size and frame rate that the capture requests.
			Native.createVideoEncoder(params.video_width, params.video_height, params.video_bitrate, params.video_fps_max);
			cameraThread = new HandlerThread("Session camera");
			cameraThread.start();
			Handler handler = new Handler(cameraThread.getLooper());
			// The reader uses YUV_420_888 at the encoder's size and holds at most 2 images at
			// once.
			imageReader = ImageReader.newInstance(params.video_width, params.video_height, ImageFormat.YUV_420_888, 2);
			// Frames arrive on the camera thread, not on the caller's thread.
			imageReader.setOnImageAvailableListener(this::encodeImage, handler);
			// Opening is asynchronous, so onOpened may come after stopVideo has already run.
			manager.openCamera(id, new CameraDevice.StateCallback() {
				@Override
				public void onOpened(CameraDevice device) {
					// The lock lets onOpened see stopVideo's work. A null imageReader means video
					// was stopped before the camera opened, so the device is closed at once.
					synchronized (Session.this) {
						if (imageReader == null) {
							device.close();
							return;
						}
						camera = device;
						startCapture(device, handler);
					}
				}

				@Override
				public void onDisconnected(CameraDevice device) {
					// Only the device is closed here. The camera field and the thread remain until
					// stopVideo.
					device.close();
				}

				@Override
				public void onError(CameraDevice device, int error) {
					Log.e(TAG, "Camera error " + error);
					device.close();
				}
			}, handler);
		} catch (CameraAccessException | SecurityException e) {
			Log.e(TAG, e.getMessage(), e);
			// Clears the thread and reader that were already created.
			stopVideo();
		}
	}

	@SuppressWarnings("deprecation")
	private void startCapture(CameraDevice device, Handler handler) {
		try {
			final CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
			request.addTarget(imageReader.getSurface());
			// Both ends of the range are equal, which asks auto-exposure to hold a fixed
			// video_fps_max.
			request.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(params.video_fps_max, params.video_fps_max));
			// The reader's surface is the only output, and the repeating request targets only it.
			device.createCaptureSession(Collections.singletonList(imageReader.getSurface()),
					new CameraCaptureSession.StateCallback() {
						@Override
						public void onConfigured(CameraCaptureSession session) {
							try {
								// Repeats until the session or device closes, with no per-frame
								// capture callback.
								session.setRepeatingRequest(request.build(), null, handler);
							} catch (CameraAccessException | IllegalStateException e) {
								Log.e(TAG, e.getMessage(), e);
							}
						}

						@Override
						public void onConfigureFailed(CameraCaptureSession session) {
							Log.e(TAG, "Camera capture could not be configured");
						}
					}, handler);
		} catch (CameraAccessException | IllegalStateException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void encodeImage(ImageReader reader) {
		// Takes the newest image and drops older ones, so a slow encoder skips frames instead of
		// falling behind.
		Image image = reader.acquireLatestImage();
		if (image == null)
			return;
		try {
			Image.Plane[] planes = image.getPlanes();
			// The timestamp goes from nanoseconds to microseconds, the unit the audio timestamps
			// use. The Y, U and V planes are passed with their row strides.
			Native.encodeVideoFrame(image.getTimestamp() / 1000, image.getWidth(), image.getHeight(),
					planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer(),
					planes[0].getRowStride(), planes[1].getRowStride(), planes[2].getRowStride(), 0);
		} finally {
			// Closing returns the image to the reader. Images that are never closed would fill the
			// 2-image limit.
			image.close();
		}
	}

	public synchronized void stopVideo() {
		// Each part is checked before closing, so this can run more than once or on a half-started
		// camera.
		if (camera != null)
			camera.close();
		camera = null;
		if (imageReader != null)
			imageReader.close();
		imageReader = null;
		// quitSafely lets callbacks already posted finish first.
		if (cameraThread != null)
			cameraThread.quitSafely();
		cameraThread = null;
	}

	/**
	 * Chooses the back (true) or front camera; a running camera is switched over.
	 */
	public synchronized void backCamera(boolean back) {
		// Same side as now, so nothing is restarted.
		if (backCamera == back)
			return;
		backCamera = back;
		// Only a running camera is restarted; otherwise the choice applies on the next startVideo.
		if (camera != null && cameraContext != null) {
			stopVideo();
			startVideo(cameraContext);
		}
	}

	/**
	 * Stops the microphone and the camera and frees the native audio filter and encoders.
	 */
	public synchronized void stop() {
		Thread thread = micThread;
		// Cleared first, so the loop stops at its next check.
		micThread = null;
		if (thread != null) {
			try {
				// Waits up to a second for the loop to finish before the recorder below is stopped
				// and released.
				thread.join(1000);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
			}
		}
		AudioRecord record = recorder;
		recorder = null;
		if (record != null) {
			record.stop();
			record.release();
		}
		// Reset to 0, so getAudioRecorderSessionId reports no microphone.
		audioRecorderSessionId = 0;
		stopVideo();
		// Native state is freed last, after both sources have stopped feeding it.
		Native.aFilterCleanup();
		Native.cleanup();
	}
}
