/*
 * Stand-in for libcore.so, the native codec behind net.fenvotra.um.Native, which can't be had: only the
 * native methods the app calls. Audio passes through as 16-bit PCM: the encoder hands every frame at once
 * to the registered EncodeCallback as an audio frame (type 10) with 20 bytes reserved for the sender's
 * header before the PCM, under a non-zero, rising timestamp; the direct decoder gives the PCM back as
 * samples. The audio filters change nothing, and video is not coded (no frames, no callbacks).
 * Built by the app's Maven build with the machine's C compiler.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define FRAME_HEADER 20
#define FRAMETYPE_AUDIO 10

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject encodeCallback;
static jlong lastTimestamp;

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_net_fenvotra_um_Native_##name

NATIVE(void, registerEncodeCallback)(JNIEnv *env, jclass cls, jobject callback) {
    pthread_mutex_lock(&lock);
    if (encodeCallback)
        (*env)->DeleteGlobalRef(env, encodeCallback);
    encodeCallback = callback ? (*env)->NewGlobalRef(env, callback) : NULL;
    pthread_mutex_unlock(&lock);
}

NATIVE(jboolean, createAudioEncoder)(JNIEnv *env, jclass cls, jint channels, jint rate, jint bitRate) {
    return JNI_TRUE;
}

NATIVE(jboolean, encodeAudioFrame)(JNIEnv *env, jclass cls, jlong timestamp, jobject audioData, jint length) {
    jbyte *pcm = (*env)->GetDirectBufferAddress(env, audioData);
    jbyteArray frame = pcm ? (*env)->NewByteArray(env, FRAME_HEADER + length) : NULL;
    if (!frame)
        return JNI_FALSE;
    (*env)->SetByteArrayRegion(env, frame, FRAME_HEADER, length, pcm);
    pthread_mutex_lock(&lock);
    jlong ts = timestamp > lastTimestamp ? timestamp : lastTimestamp + 1;
    lastTimestamp = ts;
    jobject callback = encodeCallback ? (*env)->NewLocalRef(env, encodeCallback) : NULL;
    pthread_mutex_unlock(&lock);
    if (!callback)
        return JNI_FALSE;
    jmethodID onFrameEncoded = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onFrameEncoded", "(JI[B)V");
    (*env)->CallVoidMethod(env, callback, onFrameEncoded, ts, FRAMETYPE_AUDIO, frame);
    return JNI_TRUE;
}

NATIVE(jshortArray, decodeAudioFrameDirect)(JNIEnv *env, jclass cls, jstring operatorId, jbyteArray input) {
    jsize count = input ? (*env)->GetArrayLength(env, input) / 2 : 0;
    if (count == 0)
        return NULL;
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    jshortArray samples = (*env)->NewShortArray(env, count);
    jshort *out = samples ? (*env)->GetShortArrayElements(env, samples, NULL) : NULL;
    if (out) {
        for (jsize i = 0; i < count; i++) /* little-endian PCM */
            out[i] = (jshort) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        (*env)->ReleaseShortArrayElements(env, samples, out, 0);
    }
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    return samples;
}

NATIVE(void, decoderReset)(JNIEnv *env, jclass cls, jstring operatorId) {}

NATIVE(void, decoderAudioSetFormat)(JNIEnv *env, jclass cls, jstring operatorId, jint channels, jint rate) {}

NATIVE(void, registerDecodeCallback)(JNIEnv *env, jclass cls, jstring operatorId, jobject callback) {}

NATIVE(void, aFilterSetup)(JNIEnv *env, jclass cls, jint frameLengthMsec, jint rate) {}

NATIVE(void, aFilterActivate)(JNIEnv *env, jclass cls, jboolean aec, jboolean agc, jboolean analog, jboolean vad) {}

NATIVE(jint, aFilterProcess)(JNIEnv *env, jclass cls, jbyteArray audioIn) {
    return 0;
}

NATIVE(jint, aFilterPassOutput)(JNIEnv *env, jclass cls, jshortArray audioOut) {
    return 0;
}

NATIVE(void, aFilterCleanup)(JNIEnv *env, jclass cls) {}

NATIVE(void, cleanup)(JNIEnv *env, jclass cls) {}

NATIVE(jboolean, createVideoEncoder)(JNIEnv *env, jclass cls, jint width, jint height, jint maxBandwidth, jint frameRate) {
    return JNI_FALSE;
}

NATIVE(jboolean, encodeVideoFrame)(JNIEnv *env, jclass cls, jlong timestamp, jint width, jint height, jobject y,
                                   jobject u, jobject v, jint yStride, jint uStride, jint vStride, jint forceFrameType) {
    return JNI_FALSE;
}

NATIVE(jboolean, decodeVideoFrame)(JNIEnv *env, jclass cls, jstring operatorId, jlong captureTime, jbyteArray bitstream) {
    return JNI_FALSE;
}
