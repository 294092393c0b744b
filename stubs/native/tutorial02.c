/*
 * tutorial02.c - stand-in for the app's native player bridge (libtutorial02).
 *
 * The real bridge is a renderer that is not rebuilt here. This stand-in keeps
 * the player state (URI, surface, play/pause flags, position) the way the Java
 * callers in VideoEditorFragment read it, and renders nothing. Only
 * naConversion does real work: it remuxes a file through FFmpeg's libavformat.
 */

#define _POSIX_C_SOURCE 200809L /* strdup, clock_gettime */

#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>

#define FN(name) Java_com_zentetia_aplive_aplive_videoeditor_VideoEditorFragment_##name

/* Player state; naGetTime is polled from another thread, so guard it. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *uri;          /* last URI given to naInit */
static jobject surface;    /* global ref to the current Surface */
static int playing;        /* 1 between naPlay and naStop */
static int paused;         /* 1 after naPause until naPlay/naReplay */
static double position;    /* seconds, as of 'since' */
static double since;       /* monotonic time position was last set */

static double now(void)
{
    struct timespec ts;

    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* Current position; call with lock held. */
static double current_position(void)
{
    if (playing && !paused)
        return position + (now() - since);
    return position;
}

/* Fix the position at 'pos' from now on; call with lock held. */
static void set_position(double pos)
{
    position = pos;
    since = now();
}

JNIEXPORT jint JNICALL FN(naRegister)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    return 0;
}

JNIEXPORT jint JNICALL FN(naInit)(JNIEnv *env, jclass cls, jstring juri)
{
    const char *s = NULL;
    jint ret = -1;

    (void)cls;
    if (juri && !(s = (*env)->GetStringUTFChars(env, juri, NULL)))
        return -1;

    pthread_mutex_lock(&lock);
    free(uri);
    uri = NULL;
    if (s && s[0] && (uri = strdup(s)))
        ret = 0;
    playing = 0;
    paused = 0;
    set_position(0);
    pthread_mutex_unlock(&lock);

    if (s)
        (*env)->ReleaseStringUTFChars(env, juri, s);
    return ret;
}

JNIEXPORT void JNICALL FN(naSetSurface)(JNIEnv *env, jclass cls, jobject surf)
{
    (void)cls;
    pthread_mutex_lock(&lock);
    if (surface)
        (*env)->DeleteGlobalRef(env, surface);
    surface = surf ? (*env)->NewGlobalRef(env, surf) : NULL;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(naStop)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    pthread_mutex_lock(&lock);
    set_position(current_position());
    playing = 0;
    paused = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(naSetup)(JNIEnv *env, jclass cls, jint width, jint height)
{
    (void)env;
    (void)cls;
    (void)width;
    (void)height;
    return 0;
}

/* Play on from the held position (naPlay and naReplay). */
static void resume(void)
{
    pthread_mutex_lock(&lock);
    set_position(current_position());
    playing = 1;
    paused = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(naPlay)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    resume();
}

JNIEXPORT void JNICALL FN(naPause)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    pthread_mutex_lock(&lock);
    set_position(current_position());
    paused = 1;
    pthread_mutex_unlock(&lock);
}

/* Remux every stream of 'in' into 'out' (stream copy); 0 or a negative error. */
static int remux(const char *in, const char *out)
{
    AVFormatContext *ic = NULL, *oc = NULL;
    AVPacket *pkt = NULL;
    int opened = 0, ret;
    unsigned i;

    if ((ret = avformat_open_input(&ic, in, NULL, NULL)) < 0)
        goto end;
    if ((ret = avformat_find_stream_info(ic, NULL)) < 0)
        goto end;
    if ((ret = avformat_alloc_output_context2(&oc, NULL, NULL, out)) < 0)
        goto end;

    for (i = 0; i < ic->nb_streams; i++) {
        AVStream *st = avformat_new_stream(oc, NULL);

        if (!st) {
            ret = AVERROR(ENOMEM);
            goto end;
        }
        if ((ret = avcodec_parameters_copy(st->codecpar, ic->streams[i]->codecpar)) < 0)
            goto end;
        st->codecpar->codec_tag = 0;
    }

    if (!(oc->oformat->flags & AVFMT_NOFILE)) {
        if ((ret = avio_open(&oc->pb, out, AVIO_FLAG_WRITE)) < 0)
            goto end;
        opened = 1;
    }
    if ((ret = avformat_write_header(oc, NULL)) < 0)
        goto end;

    if (!(pkt = av_packet_alloc())) {
        ret = AVERROR(ENOMEM);
        goto end;
    }
    while ((ret = av_read_frame(ic, pkt)) >= 0) {
        AVStream *ist = ic->streams[pkt->stream_index];
        AVStream *ost = oc->streams[pkt->stream_index];

        av_packet_rescale_ts(pkt, ist->time_base, ost->time_base);
        pkt->pos = -1;
        ret = av_interleaved_write_frame(oc, pkt);
        av_packet_unref(pkt);
        if (ret < 0)
            break;
    }
    if (ret == AVERROR_EOF)
        ret = 0;
    if (av_write_trailer(oc) < 0 && ret == 0)
        ret = -1;

end:
    av_packet_free(&pkt);
    avformat_close_input(&ic);
    if (opened)
        avio_closep(&oc->pb);
    avformat_free_context(oc);
    return ret < 0 ? ret : 0;
}

JNIEXPORT jint JNICALL FN(naConversion)(JNIEnv *env, jclass cls, jstring jin, jstring jout)
{
    const char *in = NULL, *out = NULL;
    jint ret = -1;

    (void)cls;
    if (jin && jout && (in = (*env)->GetStringUTFChars(env, jin, NULL))
        && (out = (*env)->GetStringUTFChars(env, jout, NULL)))
        ret = remux(in, out);

    if (in)
        (*env)->ReleaseStringUTFChars(env, jin, in);
    if (out)
        (*env)->ReleaseStringUTFChars(env, jout, out);
    return ret;
}

JNIEXPORT void JNICALL FN(naSeek)(JNIEnv *env, jclass cls, jdouble val)
{
    (void)env;
    (void)cls;
    pthread_mutex_lock(&lock);
    set_position(val);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(naIsPlaying)(JNIEnv *env, jclass cls)
{
    jint r;

    (void)env;
    (void)cls;
    pthread_mutex_lock(&lock);
    r = playing;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jdouble JNICALL FN(naGetTime)(JNIEnv *env, jclass cls)
{
    double t;

    (void)env;
    (void)cls;
    pthread_mutex_lock(&lock);
    t = current_position();
    pthread_mutex_unlock(&lock);
    return t;
}

JNIEXPORT jint JNICALL FN(pauseState)(JNIEnv *env, jclass cls)
{
    jint r;

    (void)env;
    (void)cls;
    pthread_mutex_lock(&lock);
    r = paused;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT void JNICALL FN(naReplay)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    resume();
}

/* Width and height from the URI's "resolution=WxH" query parameter, or 0, 0. */
JNIEXPORT jintArray JNICALL FN(naGetVideoRes)(JNIEnv *env, jclass cls)
{
    jint res[2] = { 0, 0 };
    jintArray arr;
    const char *p;

    (void)cls;
    pthread_mutex_lock(&lock);
    p = uri ? strchr(uri, '?') : NULL;
    while (p) {
        p++;
        if (!strncmp(p, "resolution=", 11)) {
            char *x, *e;
            long w = strtol(p + 11, &x, 10), h;

            if (x > p + 11 && (*x == 'x' || *x == 'X')) {
                h = strtol(x + 1, &e, 10);
                if (e > x + 1 && (*e == '\0' || *e == '&' || *e == '#')) {
                    res[0] = (jint)w;
                    res[1] = (jint)h;
                }
            }
            break;
        }
        p = strchr(p, '&');
    }
    pthread_mutex_unlock(&lock);

    if (!(arr = (*env)->NewIntArray(env, 2)))
        return NULL;
    (*env)->SetIntArrayRegion(env, arr, 0, 2, res);
    return arr;
}

JNIEXPORT jint JNICALL FN(getSeekPosition)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    return 0; /* seeks complete at once here */
}
