/*
 * Stand-in for the DVR maker's native video decoder, libXDecoder.so, which can't be had.
 * It gives XDecoder's natives (JNI, default package) and decodes only the plainest raw format,
 * the one the DVR stand-in (stubs/DvrStandIn.java) sends:
 *   2 bytes little-endian width, 2 bytes little-endian height,
 *   then width*height pixels of 3 bytes R, G, B, row by row.
 * Each channel keeps a brightness, contrast and saturation of -100..100 (0 at start),
 * applied to every pixel it decodes.
 */
#include <jni.h>

#define CHANNELS 16

static int brightness[CHANNELS];
static int contrast[CHANNELS];
static int saturation[CHANNELS];

static int clamp(int value) {
    return value < 0 ? 0 : value > 255 ? 255 : value;
}

/* query 1 returns the channel's value and changes nothing; query 0 sets it */
static jint setting(int *values, jint channel, jint value, jint query) {
    int *slot = &values[channel & (CHANNELS - 1)];
    if (query == 0) {
        *slot = value;
    }
    return *slot;
}

/* returns width * 1000 + height, or 0 for a short frame or one larger than rgb */
JNIEXPORT jint JNICALL Java_XDecoder_decode(JNIEnv *env, jclass cls, jint channel, jbyteArray data,
                                            jint len, jintArray rgb, jint mode, jint full) {
    int slot = channel & (CHANNELS - 1);
    jsize available = (*env)->GetArrayLength(env, data);
    if (len > available) {
        len = available;
    }
    if (len < 4) {
        return 0;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    const unsigned char *bytes = (const unsigned char *) in;
    int width = bytes[0] | bytes[1] << 8;
    int height = bytes[2] | bytes[3] << 8;
    long pixels = (long) width * height;
    int result = 0;
    if (pixels > 0 && 4 + pixels * 3 <= len && pixels <= (*env)->GetArrayLength(env, rgb)) {
        jint *out = (*env)->GetIntArrayElements(env, rgb, NULL);
        const unsigned char *p = bytes + 4;
        for (long i = 0; i < pixels; i++, p += 3) {
            int c[3];
            int gray = (p[0] * 299 + p[1] * 587 + p[2] * 114) / 1000;
            for (int k = 0; k < 3; k++) {
                int v = gray + (p[k] - gray) * (100 + saturation[slot]) / 100;
                v = (v - 128) * (100 + contrast[slot]) / 100 + 128;
                c[k] = clamp(v + brightness[slot] * 128 / 100);
            }
            out[i] = c[0] << 16 | c[1] << 8 | c[2];
        }
        (*env)->ReleaseIntArrayElements(env, rgb, out, 0);
        result = width * 1000 + height;
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    return result;
}

JNIEXPORT jint JNICALL Java_XDecoder_setBrightness(JNIEnv *env, jclass cls, jint channel, jint value, jint query) {
    return setting(brightness, channel, value, query);
}

JNIEXPORT jint JNICALL Java_XDecoder_setContrast(JNIEnv *env, jclass cls, jint channel, jint value, jint query) {
    return setting(contrast, channel, value, query);
}

JNIEXPORT jint JNICALL Java_XDecoder_setSaturation(JNIEnv *env, jclass cls, jint channel, jint value, jint query) {
    return setting(saturation, channel, value, query);
}

JNIEXPORT jint JNICALL Java_XDecoder_clean(JNIEnv *env, jclass cls) {
    for (int i = 0; i < CHANNELS; i++) {
        brightness[i] = contrast[i] = saturation[i] = 0;
    }
    return 0;
}
