/*
 * Drives the media side of a call: a native recording session, the audio mode, and the flow of
 * encoded frames to and from the sendFrame callback. Outgoing frames from onFrameEncoded or the
 * control methods wait in sendChannel until a single sender coroutine stamps a 20-byte header into
 * them. onFrame parses that header on incoming frames: control frames go to mediaCallback, audio
 * goes to the AudioPlayer on its own pool, and video goes to a queue that runVideoThread decodes
 * per member in count order. Members get decoders only after the mic session has an id. Recording
 * writes dyn and mic PCM files, which recordOff merges into one WAV.
 */
package com.bratabex.cphone.model

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Build
import android.os.Process
import android.text.format.DateFormat
import android.util.Log

import com.bratabex.cphone.utils.PcmConverter
import com.bratabex.cphone.utils.convertInfo
import com.bratabex.cphone.utils.getFile
import com.bratabex.cphone.utils.launch
import com.bratabex.cphone.utils.unConvertInfo

import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.Date
import java.util.TreeMap
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.newFixedThreadPoolContext

import net.fenvotra.um.AudioPlayer
import net.fenvotra.um.Native
import net.fenvotra.um.Session

class MediaProcessor(
        private val context: Context,
        private val callType: Int,
        private var groupCall: Boolean,
        private var sendFrame: ((ByteArray, MediaProcessor) -> Unit)?,
        val mediaCallback: ((number:String, type: Int) -> Unit)?) : Native.EncodeCallback,
        Native.DecodeCallback,
        OnFrame,
        AudioPlayer.FileWriterDyn,
        AudioPlayer.FileWriterMic, Session.OnMicCallback {

    companion object {
        /**
         * Log tag of this class, named after MediaProcessor.
         */
        private val TAG: String = MediaProcessor::class.java.simpleName

        /**
         * Set by start and cleared by stop, so it is non-null only while a processor is running.
         */
        var instance:MediaProcessor? = null

        /**
         * Byte layout at the front of every frame: a 4-byte packed int plus two 8-byte longs, 4 +
         * 8 + 8 = 20.
         */
        const val HEADER_SIZE = 20
        /**
         * Control frame types, all above 90. They travel with timestamp 0, and onFrame hands them
         * to mediaCallback instead of a decoder.
         */
        const val KEY_ERROR = 94
        const val SELF_VIDEO_START = 95
        const val SELF_VIDEO_STOP = 96
        const val SEND_VIDEO_START = 97
        const val SEND_VIDEO_STOP = 98
        const val STOP_VIDEO = 99
        const val RECORDS_FOLDER = "records"
        const val RECORDS_EXT = ".record"

        /**
         * Merges the mic and dyn PCM files of one recording into a WAV in the same folder. The
         * output name starts with the count of .record.wav files already there, so with two
         * earlier recordings it begins with 2_ followed by the ddMMyy_kkmm time. The intermediate
         * file is the dyn name with .pcm replaced, so 1700.dyn.pcm becomes 1700.dyn.mix.pcm. All
         * three PCM files are deleted in finally whether or not conversion succeeds, and null is
         * returned on any failure.
         */
        fun mergeRecords(dyn: File, mic: File, converter: PcmConverter): File? {
            val n = dyn.parentFile?.list()?.filter { it.contains("$RECORDS_EXT.wav") }?.size?:0
            val mixPcm = File(dyn.parent, dyn.name.replace(".pcm", ".mix.pcm"))
            return try {
                val outFile = File(dyn.parent, "${n}_${DateFormat.format("ddMMyy_kkmm", Date().time)}$RECORDS_EXT.wav")
                converter.mergePcm(mic, dyn, mixPcm)
                converter.convertToWav(mixPcm, outFile)
                outFile
            } catch (ex: Throwable) {
                Log.e(TAG, ex.message, ex)
                null
            } finally {
                dyn.delete()
                mic.delete()
                mixPcm.delete()
            }
        }
    }

    /**
     * Fallback decoder name, used in runVideoThread when a buffered frame carries no number.
     */
    private var decoderId: String = "Decoder1"
    private var recParams: Session.RecordParameters? = null
    private var dynRecordFile: File? = null
    private var micRecordFile: File? = null
    private var dynRecordFileOut: FileOutputStream? = null
    private var micRecordFileOut: FileOutputStream? = null
    /**
     * Gate checked by writeDyn and writeMic on every frame. recordPause clears it without closing
     * the streams.
     */
    private var record = false
    /**
     * Running byte total across both record streams; it is used only in a log line.
     */
    private var writeSize: Int = 0
    private var pcmConverter: PcmConverter? = null
    /**
     * Single-thread contexts keep audio decoding, video decoding and sending each in order on its
     * own thread. stop shuts all three down.
     */
    private var decoderAPool =  newFixedThreadPoolContext(1,"DecoderA pool")
    private var videoPool =  newFixedThreadPoolContext(1,"DecoderV pool")
    private var senderPool =  newFixedThreadPoolContext(1,"Sender pool")
    private var onFrame : ((Bitmap, String)-> Unit)? = null
    private var onPreviewFrame : ((Bitmap)-> Unit)? = null
    public var onRecordError : ((error: Int)->Unit)? = null
    public var onRecordActuallyStart : (()->Unit)? = null
    internal var audioPlayer : AudioPlayer? = null
    /**
     * Both queues hold at most 50 frames, and offer drops new frames when a queue is full instead
     * of blocking the codec callback.
     */
    private var sendChannel: ArrayBlockingQueue<SendFrame>? = null
    private var videoFrameChannel: ArrayBlockingQueue<SendFrame>? = null
    /**
     * Holds the last decoded video count per member. A value of -1 means no video has arrived yet.
     * runVideoThread discards video frames from any member missing from this map.
     */
    private var videoInCounter = LinkedHashMap<String, Int>()
    /**
     * Per-type outgoing counters that number encoded audio and video frames separately; stop
     * resets both.
     */
    private var outVCount = 0
    private var outACount = 0

    private var audioManager: AudioManager? = null
    /**
     * -3 is below every AudioManager mode constant, so stop restores a mode only if
     * startMediaSession saved one or the caller passes audioMode.
     */
    public var oldAudioMode = -3

    /**
     * Members whose decoders could not be set up yet because the recorder session id was still 0.
     */
    private var waitForMic = HashSet<String>()
    private var videoThread: Job? = null
    private var sendThread: Job? = null
    private var session: Session? = null
    private var receiveVideo = false

    fun setOnFrameListener(onFrame : ((Bitmap, String)-> Unit)?){
        this.onFrame = onFrame
    }

    fun setOnPreviewFrameListener(onPreviewFrame : ((Bitmap)-> Unit)?){
        this.onPreviewFrame = onPreviewFrame
    }

    /**
     * Starts the session first and only then publishes this processor as instance.
     */
    public fun start(
            isSpeakerphoneOnStart: Boolean,
            vararg numbers: String?) {
        startMediaSession(isSpeakerphoneOnStart,*numbers)
        instance = this
    }

    private fun startMediaSession(
            isSpeakerphoneOnStart: Boolean,
            vararg numbers: String?) {

        // Group calls use a lighter video profile: 176x144 at up to 7 fps with bitrate 250000,
        // against 640x480 at 15 fps with 1000000 for one-to-one calls. Audio is always 8000 Hz in
        // 120 ms frames.
        val recParams = Session.RecordParameters()
        recParams.video_width = if (groupCall) 176 else 640
        recParams.video_height = if (groupCall) 144 else 480
        recParams.video_fps_max = if (groupCall) 7 else 15
        recParams.video_bitrate = if (groupCall) 250000 else 1000000
        recParams.audio_bitrate = 8000
        recParams.audio_frame_msec = 120
        recParams.audio_sampling_rate = 8000
        recParams.audio_enable = true
        // Video is sent only when callType is 1.
        recParams.video_enable = callType == 1
        val session = Session()
        // Group calls set up the incoming video queue and decoder thread even when this side sends
        // no video.
        receiveVideo = recParams.video_enable || groupCall
        // The encoder callback, both queues and their consumer coroutines are all set up before
        // startRecording, so the first encoded frame already has a queue to land in.
        Native.registerEncodeCallback(this)
        if (receiveVideo) {
            videoFrameChannel = ArrayBlockingQueue(50)
            videoThread = launch(videoPool) {
                runVideoThread(this)
            }
        }
        sendChannel = ArrayBlockingQueue(50)
        sendThread = launch(senderPool) {
            runSenderThread(this)
        }

        pcmConverter = PcmConverter(mySampleRate = recParams.audio_sampling_rate)
        session.registerMicCallback(this)
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Saves the previous mode for stop to restore, then switches to communication mode.
        audioManager?.let {
            oldAudioMode = it.mode
            it.mode = AudioManager.MODE_IN_COMMUNICATION
            it.isSpeakerphoneOn = isSpeakerphoneOnStart
        }

        // The player receives this processor, which implements both FileWriterDyn and
        // FileWriterMic.
        audioPlayer = AudioPlayer(recParams.audio_sampling_rate, this@MediaProcessor)
        session.setOnMicCallback(this)

        this.session = session

        // Members are added only when startRecording reports true, and null numbers are skipped.
        // recParams is stored afterwards so that recordPlay can reuse it.
        if (this.session?.startRecording(context, recParams) == true) {
            numbers.forEach {
                if (it != null)
                    addMember(it)
            }
        }
        this.recParams = recParams
    }

    /**
     * Does nothing if the player already has a session for this id. When the recorder session id
     * is set, it configures a decoder with the session's rate and frame length, starts playback on
     * that id, and sets the video counter to -1. When the id is 0, it parks the member in
     * waitForMic instead.
     */
    @Synchronized fun addMember(decoderId: String) {
        val audioPlayer = audioPlayer
        val session = session
        if (audioPlayer?.getSessionId(decoderId) == null && session != null) {
            if (session.audioRecorderSessionId != 0) {
                session.configureDecoder(decoderId, session.params.audio_sampling_rate, session.params.audio_frame_msec)
                session.registerDecodeCallback(decoderId, this)
                this.audioPlayer?.play(context, decoderId, session.audioRecorderSessionId)
                videoInCounter[decoderId] = -1
                waitForMic.remove(decoderId)
            } else waitForMic.add(decoderId)
        }
    }

    /**
     * Acts only for members that have a player session. It stops playback, resets the native
     * decoder, and drops the member's waitForMic and counter entries, so later video from that
     * member is discarded.
     */
    @Synchronized fun removeMember(decoderId: String) {
        val audioPlayer = audioPlayer
        if( audioPlayer?.getSessionId(decoderId) != null){
            this.audioPlayer?.stop(decoderId)
            Native.decoderReset(decoderId)
            waitForMic.remove(decoderId)
            videoInCounter.remove(decoderId)
        }
    }

    /**
     * Runs onRecordActuallyStart at most once, then retries every parked member. The set is copied
     * first because addMember removes entries from it. The nested lock is the same monitor that
     * addMember takes, and it is reentrant.
     */
    override fun onStartMic(sessionId: Int) {
        synchronized(this) {
            if (onRecordActuallyStart != null) {
                onRecordActuallyStart?.invoke()
                onRecordActuallyStart = null
            }
            waitForMic.toList().forEach {
                addMember(it)
            }

        }
    }

    override fun onMicError(error: Int) {
        // Reads the field into a local, so a concurrent stop that nulls it cannot change it
        // between the check and the call.
        val recErrorLink = onRecordError
        recErrorLink?.invoke(error)
    }

    /**
     * Writes each dyn frame as little-endian 16-bit samples while recording. Any failure ends the
     * recording through recordOff.
     */
    override fun writeDyn(frame: ShortArray) {
        try {
                if (record) {
                    val stream = dynRecordFileOut
                    if (stream != null) {
                        val buffer = ByteBuffer.wrap(frame.toBytes(false))
                        buffer.writeToFile(stream)
                    }
                }

        } catch (ex: Throwable) {
            Log.e(TAG, ex.message, ex)
            recordOff()
        }
    }

    /**
     * Splits each 16-bit sample into two bytes. For example, 0x1234 becomes 34 12 little-endian or
     * 12 34 big-endian, and -2 (0xFFFE) becomes FE FF little-endian.
     */
    private fun ShortArray.toBytes(bigEndian: Boolean): ByteArray {
        val bytes = ByteArray(size * 2)

        forEachIndexed { i, value ->
            val low = (value.toInt() and 0xff).toByte()
            val high = ((value.toInt() shr 8) and 0xff).toByte()
            when (bigEndian) {
                true -> {
                    bytes[i * 2] = high
                    bytes[i * 2 + 1] = low
                }
                else -> {
                    bytes[i * 2] = low
                    bytes[i * 2 + 1] = high
                }
            }
        }
        return bytes
    }

    /**
     * Mic frames already arrive as bytes and are written unchanged. A failure ends the recording,
     * as in writeDyn.
     */
    override fun writeMic(frame: ByteBuffer) {
        if (record) {
            val stream = micRecordFileOut
            if (stream != null) {
                try {
                    frame.writeToFile(stream)
                } catch (ex: Throwable) {
                    Log.e(TAG, ex.message, ex)
                    recordOff()
                }
            }
        }
    }

    /**
     * Copies capacity() bytes starting at index 0, whatever position and limit the caller left,
     * and moves the buffer's position to the end. An empty buffer writes nothing.
     */
    private fun ByteBuffer.writeToFile(stream: FileOutputStream) {
        if (capacity() > 0) {
            val bytes = ByteArray(capacity())
            writeSize += bytes.size
            rewind()
            get(bytes, 0, bytes.size)

            stream.write(bytes)
            Log.d(TAG, "pcm writeDyn:$writeSize")
        }
    }

    /**
     * Stops new output first: it clears the callbacks, cancels the consumer coroutines and calls
     * shutdownNow on the pools, which interrupts threads blocked in take(). It then clears the
     * queues and counters, stops the session, closes any recording through recordOff, and unmutes
     * the mic.
     */
    @Synchronized public fun stop(audioMode: Int? = null, isSpeakerphoneOn: Boolean = true){
        sendFrame = null
        onRecordActuallyStart = null
        onRecordError = null
        audioPlayer?.stop()
        audioPlayer = null
        try {
            videoThread?.cancel()
            videoThread = null
        } catch (_: Throwable) {
        }

        try {
            sendThread?.cancel()
            sendThread = null
        } catch (_: Throwable) {
        }
        (decoderAPool.executor as ExecutorService).shutdownNow()
        (videoPool.executor as ExecutorService).shutdownNow()
        (senderPool.executor as ExecutorService).shutdownNow()

        sendChannel?.clear()
        sendChannel = null
        videoFrameChannel?.clear()
        videoFrameChannel = null
        videoInCounter.clear()
        outVCount = 0
        outACount = 0
        session?.stop()
        session = null
        receiveVideo = false
        recordOff()

        setMicMuted(false)

        // An explicit audioMode wins. Otherwise a saved MODE_IN_COMMUNICATION becomes MODE_NORMAL
        // and any other saved mode, such as MODE_RINGTONE, is put back unchanged. If nothing was
        // saved and audioMode is null, the mode is left alone.
        if(oldAudioMode >= AudioManager.MODE_INVALID || audioMode != null) {
            audioManager?.let {
                it.mode = when{
                    audioMode != null -> audioMode
                    oldAudioMode == AudioManager.MODE_IN_COMMUNICATION -> AudioManager.MODE_NORMAL
                    else -> oldAudioMode
                }
            }
        }
        // Speakerphone is set on every stop, to true unless the caller passes otherwise.
        audioManager?.let { it.isSpeakerphoneOn = isSpeakerphoneOn }
        instance = null
    }

    /**
     * Last incoming timestamp, shared across all members and used only to log gaps.
     */
    private var lastTimeStamp: Long = 0

    /**
     * Timestamp 0 is reserved for control frames, so encoded frames carrying it are dropped. Type
     * 10 is numbered by outACount and every other type by outVCount, and the pre-increment makes
     * the first frame of each kind count 1. runSenderThread overwrites the first HEADER_SIZE bytes
     * of buffer with the header, so the payload must start after them.
     */
    override fun onFrameEncoded(timestamp: Long, frametype: Int, buffer: ByteArray) {
        if (timestamp == 0L) {
            Log.d(TAG, "reject_enc $timestamp:$frametype:${buffer.size - 20} ->")
            return
        }
        val count = if (frametype == 10) {
            ++outACount
        } else {
            ++outVCount
        }

        sendFrame(timestamp,buffer, frametype, count)

    }

    /**
     * number is set only for incoming frames, where it names the member.
     */
    class  SendFrame(val timestamp: Long, val buffer: ByteArray, val frametype: Int, val count: Int, val number: String? = null)

    /**
     * Queues a frame for runSenderThread. The frame is silently lost if the queue is full or does
     * not exist.
     */
    public fun sendFrame(timestamp: Long, buffer: ByteArray, frametype: Int, count: Int){
        try {
            sendChannel?.offer(SendFrame(timestamp, buffer, frametype, count))
        }catch (ex: Throwable){
        }
    }

    /**
     * Ignores frames when there is no session or the frame is shorter than the header. The header
     * is read big-endian, as runSenderThread writes it, and unConvertInfo splits the packed int
     * into type and count. Timestamp 0 marks a control frame: types above 90 go to mediaCallback,
     * 99 also stops local video, and nothing is decoded. Type 10 audio goes to the player with the
     * header cut off. Other types are queued whole when receiveVideo is on.
     */
    override fun onFrame(number: String, frame: ByteArray?) {
        if(session != null && frame != null && frame.size >= HEADER_SIZE) {
            // Header: packed frame type and count, capture timestamp, send time
            val bb = ByteBuffer.wrap(frame)
            val mixed = bb.int
            val timeStamp = bb.long
            val sendTime = bb.long
            // Compares the sender's clock with the local one, so the measured delay includes any
            // clock difference between the two devices.
            val outDelay = System.currentTimeMillis() - sendTime
            if (outDelay > 2000)
                Log.e("OUT_FRAME", "Frame timeout ${outDelay}")

            // The gap is compared with 2000000 in timestamp units and logged divided by 1000.
            if (timeStamp - lastTimeStamp > 2000000)
                Log.e("SERVER_SKIP_FRAMES", "skipDuration:${(timeStamp - lastTimeStamp) / 1000}")
            lastTimeStamp = timeStamp
            val frametype: Int
            val count: Int
            val size = frame.size - HEADER_SIZE
            val convert = mixed.unConvertInfo()
            frametype = convert.first
            count = convert.second
            if(timeStamp == 0L) {
                if(frametype > 90) {
                    if(frametype == 99){
                        session?.stopVideo()
                    }
                    mediaCallback?.invoke(number, frametype)
                }
                Log.i(TAG, "reject_dec frametype:$frametype, size:$size number:${number}")
                return
            }
            if (frame.size > 12000) {
                Log.e(TAG, "onFrame: suspicious large data timeStamp" + timeStamp + ", size:" + size + " number:${number}")
            }

            if(frametype == 10) {
                // Pushing on the decoder pool lets onFrame return without waiting for the player.
                launch(decoderAPool) {
                    Log.d(TAG, "onAFrame: count:" + count + ", timeStamp:" + timeStamp + ", size:" + size + " number:${number}")
                    audioPlayer?.pushFrame(count, timeStamp, cutBuffer(frame), number)
                }
            } else {
                Log.d(TAG, "onVFrame: count:" + count + ", timeStamp" + timeStamp + ", frametype:" + frametype
                        + ", size:" + size + " number:${number} videoFrameChannel.size:${videoFrameChannel?.size}");
                try{
                    if (receiveVideo) {
                        // The queued frame keeps its header; runVideoThread cuts it off when
                        // decoding.
                        videoFrameChannel?.offer(SendFrame(timeStamp, frame, frametype, count, number))
                    }
                }catch (ex: Throwable){
                }
            }
        }
    }

    /**
     * Hands the decoded pixels on as a cx by cy bitmap together with the member's decoder id.
     */
    override fun onVFrameDecoded(decoderId: String, timestamp: Long, buffer: ByteArray, cx: Int, cy: Int) {
        Log.d(TAG, "onVFrameDecoded(..., $timestamp, ${buffer.size}, $cx, $cy)")
        onFrame?.let { it(buffer.createBitmap(cx, cy), decoderId) }
    }

    override fun onAFrameDecoded(decoderId: String?, timestamp: Long, buffer: ShortArray?) {
       Log.d(TAG, "---:${timestamp}")
    }

    override fun onFramePreEncoded(buffer: ByteArray?, cx: Int, cy: Int) {
        Log.d(TAG, "onFramePreEncoded(buffer:${buffer?.size}, cx:$cx, cy:$cy)")
        onPreviewFrame?.let { it(buffer!!.createBitmap(cx, cy)) }
    }

    /**
     * Copies raw pixels into a new ARGB_8888 bitmap. The array must hold at least cx * cy * 4
     * bytes, for example 101376 for 176x144, or copyPixelsFromBuffer throws.
     */
    fun ByteArray.createBitmap(cx: Int, cy: Int): Bitmap {
        val bb = ByteBuffer.wrap(this)
        val bmp = Bitmap.createBitmap(cx, cy, Bitmap.Config.ARGB_8888)
        bmp.copyPixelsFromBuffer(bb)
        return bmp
    }

    override fun onError(encode_error: Int) {
        Log.d(TAG, "onError(encode_error:$encode_error)")
    }

    /**
     * Switching from receiving to not receiving sends one STOP_VIDEO control frame. Its zero
     * buffer gets a header from runSenderThread, and timestamp 0 makes peers treat it as control.
     * Switching on sends nothing.
     */
    public fun receiveVideo(receive: Boolean) {
        if (receiveVideo && !receive) {
            sendFrame(0, ByteArray(MediaProcessor.HEADER_SIZE), MediaProcessor.STOP_VIDEO, 0)
        }
        receiveVideo = receive
    }

    /**
     * Peers are told first with a control frame, and only then are the session parameters and
     * camera changed; startVideo follows the same order.
     */
    public fun stopVideo() {
        sendFrame(0, ByteArray(MediaProcessor.HEADER_SIZE), MediaProcessor.SEND_VIDEO_STOP, 0)
        session?.params?.video_enable = false
        session?.stopVideo()
    }

    public fun startVideo() {
        sendFrame(0, ByteArray(MediaProcessor.HEADER_SIZE), MediaProcessor.SEND_VIDEO_START, 0)
        session?.params?.video_enable = true
        session?.startVideo(context)
    }

    public fun backCamera(backCamera: Boolean) {
        session?.backCamera(backCamera)
    }


    public fun recordOn(number: String, onStop : ()->Unit) {
        try {
            record = false
            recordOff()

            val bd = getFile(context, "$RECORDS_FOLDER/${number.removeSuffix("@xxx")}")
            bd.mkdirs()
            val time = Date().time
            val dynFile = File(bd, "$time.dyn.pcm")
            val micFile = File(bd, "$time.mic.pcm")

            dynFile.delete()
            micFile.delete()

            if (dynFile.createNewFile() && micFile.createNewFile()) {
                dynRecordFile = dynFile
                dynRecordFileOut = FileOutputStream(dynFile)
                micRecordFile = micFile
                micRecordFileOut = FileOutputStream(micFile)
                record = true
            }else{
                Log.e(TAG,"Не могу создать файлы для записи ${dynFile.absolutePath} и ${micFile.absolutePath}")
                onStop()
            }
        }catch (ex: Throwable){
            Log.e(TAG,ex.message,ex)
            onStop()
        }
    }

    val recorderState: Int
        get(){
            // Returns 1 when there is no session.
            return session?.recordingState?:1
        }

    fun isRecording(): Boolean {
            return record
        }

    /**
     * Stops file writes but keeps the streams open, so recordPlay can resume into the same files.
     */
    fun recordPause(withSession: Boolean = false) {
        if(record){
            record = false
            if(withSession && session?.isAudioActive == true){
                session?.stopVideo()
            }
        }
    }

    /**
     * Resumes only while the streams are still open; after recordOff they are null and this does
     * nothing. If audio is inactive, it restarts session recording with the saved parameters.
     */
    fun recordPlay(){
        if(!record && dynRecordFileOut != null){
            record = true
            if(session?.isAudioActive != true) {
                session?.startRecording(context, recParams)
            }
        }
    }


    /**
     * Closes both streams. If both files exist, it merges them on a coroutine and passes the WAV
     * file, or null on failure, to onFinish. If closing throws, onFinish gets null at once. If
     * either file is missing, onFinish is not called. The fields are cleared in every case, so a
     * repeated call only resets the flags.
     */
    fun recordOff(onFinish: ((file:File?)->Unit)? = null) {
        record = false
        onRecordActuallyStart = null
        try {
            dynRecordFileOut?.flush()
            dynRecordFileOut?.close()
            micRecordFileOut?.flush()
            micRecordFileOut?.close()
            val dyn = dynRecordFile
            val mic = micRecordFile
            val converter = pcmConverter
            if(dyn != null && mic != null && converter != null && dyn.exists() && mic.exists()) {
                launch {
                    mergeRecords(dyn, mic, converter).let { onFinish?.invoke(it) }
                }
            }
        } catch (ex: Throwable) {
            onFinish?.invoke(null)
            Log.e(TAG, ex.message, ex)
        } finally {
            dynRecordFile = null
            dynRecordFileOut = null
            micRecordFile = null
            micRecordFileOut = null
        }
    }

    /**
     * Holds MODE_IN_COMMUNICATION only while changing the mute flag, then restores the previous
     * mode.
     */
    fun setMicMuted(mute: Boolean)
    {
        audioManager?.let{ audioManager ->

            val internalMode = audioManager.mode
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            if (audioManager.isMicrophoneMute != mute)
                audioManager.isMicrophoneMute = mute
            audioManager.mode = internalMode
        }
    }

    /**
     * Sets speakerphone in communication mode. When turning it on, the voice-call volume is raised
     * to its maximum only if it is above 0 and isUnmuted is false. Below API 23, isUnmuted stays
     * false.
     */
    fun noise(noise: Boolean){
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager?.isSpeakerphoneOn = noise
        if(noise){
            audioManager?.apply {
                var isUnmuted = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    isUnmuted = !isStreamMute(AudioManager.STREAM_VOICE_CALL)
                }
                if (this.getStreamVolume(AudioManager.STREAM_VOICE_CALL) > 0 && !isUnmuted) {
                    setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                            0)
                }
            }
        }
    }

    /**
     * Returns a copy of the payload after the header, so 120 bytes give 100. Callers must pass at
     * least HEADER_SIZE bytes.
     */
    public fun cutBuffer(bufferWithHeader: ByteArray): ByteArray {
        val buffer = ByteArray(bufferWithHeader.size - HEADER_SIZE)
        System.arraycopy(bufferWithHeader, HEADER_SIZE, buffer, 0, buffer.size)
        return buffer
    }

    /**
     * Decodes each member's video in count order on the video pool. A frame one past the member's
     * last count is decoded, and so is a key frame of type 1, which also sets the counter to its
     * own count and drops buffered frames. Later frames are buffered, and earlier ones are
     * dropped. For example, a first frame with count 40 finds -1, takes 39 as the last count and
     * is decoded at once. A key frame with count 60 arriving after count 50 is decoded and sets
     * the counter to 60.
     */
    suspend fun runVideoThread(coroutineScope: CoroutineScope) {

        // Frames that arrived ahead of the expected count, keyed by count
        val pendingFrames = TreeMap<Int, SendFrame>()
        val maxPending = 50

        // Raises the priority of the single pool thread this loop runs on.
        Process.setThreadPriority(Process.THREAD_PRIORITY_VIDEO)
        try {
            while (coroutineScope.isActive) {

                val sendFrame = videoFrameChannel?.take()
                if (sendFrame != null) {
                    // Skips frames without a number and frames from members not in videoInCounter.
                    val number = sendFrame.number ?: continue
                    var lastCounter: Int
                    lastCounter = videoInCounter[number] ?: continue
                    if (lastCounter < 0) lastCounter = sendFrame.count - 1

                    // Decode in order; a key frame (type 1) resets the sequence
                    if (lastCounter + 1 == sendFrame.count || sendFrame.frametype == 1) {
                        if (lastCounter + 1 == sendFrame.count) lastCounter++ else {
                            lastCounter = sendFrame.count
                            pendingFrames.clear()
                        }
                        // Removes every buffered entry here. Entries with counts above the current
                        // frame are decoded in ascending order and advance the counter.
                        if (pendingFrames.isNotEmpty()) {
                            val iterator = pendingFrames.iterator()
                            while (iterator.hasNext()) {
                                val entry = iterator.next()
                                if (entry.key > sendFrame.count) {
                                    Log.i(TAG, "decoding number:${entry.value.number} count:${entry.value.count}")
                                    Native.decodeVideoFrame(entry.value.number ?: decoderId, entry.value.timestamp, cutBuffer(entry.value.buffer))
                                    lastCounter = entry.key

                                }
                                iterator.remove()
                            }
                        }

                        videoInCounter[number] = lastCounter

                        Log.i(TAG, "decoding number:${number} count:${sendFrame.count}")
                        Native.decodeVideoFrame(number, sendFrame.timestamp, cutBuffer(sendFrame.buffer))

                    } else if (sendFrame.count > lastCounter) {
                        if (!pendingFrames.containsKey(sendFrame.count) && pendingFrames.size >= maxPending) {
                            val oldest = pendingFrames.iterator()
                            oldest.next()
                            oldest.remove()
                        }
                        pendingFrames.put(sendFrame.count, sendFrame)
                    }
                }
            }
        } catch (ex: Exception) {
            Log.d(TAG, ex.message, ex)
        }
    }


    /**
     * Sends queued frames one at a time. The header is written into the first 20 bytes of the
     * frame's own array, big-endian by ByteBuffer default: the packed type and count from
     * convertInfo, the frame timestamp, and the current time in ms, which onFrame uses for its
     * delay check. The array is then handed to the sendFrame callback.
     */
    suspend fun runSenderThread(coroutineScope: CoroutineScope) {
        var mixedCount = 0
        try {
            while (coroutineScope.isActive) {
                try {
                    val sendFrame = sendChannel?.take()
                    if (sendFrame != null) {
                        val sendTime = System.currentTimeMillis()

                        val mixed = convertInfo(sendFrame.frametype, sendFrame.count)

                        val bb = ByteBuffer.wrap(sendFrame.buffer)
                        bb.putInt(mixed)
                        bb.putLong(sendFrame.timestamp)
                        bb.putLong(sendTime)

                        // stop sets sendFrame to null, so frames left over after stop are not
                        // forwarded.
                        this.sendFrame?.invoke(sendFrame.buffer, this@MediaProcessor)
                        mixedCount++

                        if (sendFrame.buffer.size > 12000) {
                            Log.e(TAG, "outFrame: suspicious large data timeStamp:" + sendFrame.timestamp + ", size:" + sendFrame.buffer.size)
                        }

                        if (sendFrame.frametype != 10)
                            Log.d(TAG, "outVFrame count:" + sendFrame.count + " timeStamp:" + sendFrame.timestamp + " frametype:" + sendFrame.frametype + " size:" + (sendFrame.buffer.size - HEADER_SIZE) + " sendChannel.size:" + sendChannel?.size)
                        else
                            Log.d(TAG, "outAFrame count:" + sendFrame.count + " timeStamp:" + sendFrame.timestamp + "  size:" + (sendFrame.buffer.size - HEADER_SIZE) + " sendChannel.size:" + sendChannel?.size)
                    }

                    // Frames numbered by the encoder minus frames sent approximates the queue
                    // backlog; more than 50 is logged.
                    val difCount = outACount + outVCount - mixedCount
                    if (difCount > 50)
                        Log.e(TAG, "In sendChannel more then " + difCount + " elements")

                } catch (ex: Throwable) {
                    // Any failure, including interruption from stop, ends the loop for good.
                    Log.d(TAG, ex.message, ex)
                    break
                }
            }
        } catch (ex: Throwable) {
            Log.d(TAG, ex.message, ex)
        }
    }

}
