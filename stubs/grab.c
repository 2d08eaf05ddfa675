/*
 * Stand-in for the camera runtime's native library TorlaLix: image acquisition. A thread per
 * grabbing handle makes the virtual camera's frames and hands them to callbacks or a queue.
 */
#include <errno.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "camera.h"

#define EVENT_EXPOSURE_END 0x9001

static unsigned long long now_us(clockid_t clock)
{
    struct timespec t;

    clock_gettime(clock, &t);
    return t.tv_sec * 1000000ULL + t.tv_nsec / 1000;
}

static void add_ns(struct timespec *t, long long ns)
{
    ns += t->tv_nsec;
    t->tv_sec += ns / 1000000000;
    t->tv_nsec = ns % 1000000000;
    if (t->tv_nsec < 0) {
        t->tv_sec--;
        t->tv_nsec += 1000000000;
    }
}

/* Level of colour channel ch at (x, y) in frame num, brightened by k. */
static int level(int x, int y, int ch, unsigned num, double k)
{
    double v = ((((x >> 3) * (ch + 1) + (y >> 3) + num) % 16) * 12 + 30) * k;

    return v > 255 ? 255 : (int)v;
}

/* Frame num of camera c as it is set now; called under LOCK. */
static Frame *make_frame(Camera *c, unsigned num)
{
    static const int RGGB[] = { 0, 1, 1, 2 };
    Frame *f = calloc(1, sizeof *f);
    int w = (int)c->val[F_WIDTH].n, h = (int)c->val[F_HEIGHT].n, pix = (int)c->val[F_PIXEL].n;
    int x, y, ch, bytes = pix_bytes(pix);
    double k = c->val[F_EXPOSURE].n / 10000 * pow(10, c->val[F_GAIN].n / 20);
    unsigned char *d = malloc((size_t)w * h * bytes), *p = d;
    long long sum = 0;

    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++)
            for (ch = 0; ch < bytes; ch++, p++) {
                *p = level(x, y, pix == PIX_RGB8 ? ch : pix == PIX_BAYERRG8 ? RGGB[(y & 1) * 2 + (x & 1)] : 1, num, k);
                sum += *p;
            }
    f->w = w;
    f->h = h;
    f->pix = pix;
    f->num = num;
    f->avg = (int)(sum / ((long long)w * h * bytes));
    f->exposure = (float)c->val[F_EXPOSURE].n;
    f->gain = (float)c->val[F_GAIN].n;
    f->dev_ts = now_us(CLOCK_MONOTONIC);
    f->host_ts = now_us(CLOCK_REALTIME) / 1000;
    f->len = w * h * bytes;
    f->data = d;
    if (pix == PIX_HB_MONO8) {
        f->data = hb_encode(d, f, &f->len);
        free(d);
    }
    return f;
}

static void free_frame(Frame *f)
{
    free(f->data);
    free(f);
}

/* Drops the oldest queued frames of h until at most keep wait, counting them as lost if lost; under LOCK. */
static void drop(Hnd *h, int keep, int lost)
{
    Frame *f;

    for (; h->queued > keep; h->queued--, h->dropped += lost) {
        f = h->queue;
        h->queue = f->next;
        free_frame(f);
    }
}

void fill_frame_info(JNIEnv *env, jobject info, Frame *f, int len)
{
    jobject pix = enum_of(env, C_PIXEL, f->pix);

    setsh(env, info, "width", f->w);
    setsh(env, info, "height", f->h);
    seto(env, info, "pixelType", DEF("MvGvspPixelType"), pix);
    seti(env, info, "frameNum", f->num);
    setj(env, info, "devTimeStampHigh", f->dev_ts >> 32);
    setj(env, info, "devTimeStampLow", f->dev_ts & 0xFFFFFFFF);
    setj(env, info, "hostTimeStamp", f->host_ts);
    seti(env, info, "frameLen", len);
    seti(env, info, "secondCount", (int)(f->dev_ts / 1000000));
    seti(env, info, "cycleCount", (int)(f->dev_ts % 1000000));
    setf(env, info, "gain", f->gain);
    setf(env, info, "exposureTime", f->exposure);
    seti(env, info, "averageBrightness", f->avg);
    seti(env, info, "frameCounter", f->num);
    seti(env, info, "lostPacket", 0);
    (*env)->DeleteLocalRef(env, pix);
}

static void call_image(JNIEnv *env, Hnd *h, jobject cb, int kind, Frame *f)
{
    jbyteArray a = (*env)->NewByteArray(env, f->len);
    jobject info = (*env)->NewObject(env, C_FRAME_INFO, (*env)->GetMethodID(env, C_FRAME_INFO, "<init>", "()V"));
    jclass k = (*env)->GetObjectClass(env, cb);

    (*env)->SetByteArrayRegion(env, a, 0, f->len, (jbyte *)f->data);
    fill_frame_info(env, info, f, f->len);
    if (kind)
        (*env)->CallIntMethod(env, cb, (*env)->GetMethodID(env, k, "OnImageCallBack",
            "([B" DEF("MV_FRAME_OUT_INFO") DEF("Handle") ")I"), a, info, h->self);
    else
        (*env)->CallIntMethod(env, cb, (*env)->GetMethodID(env, k, "OnImageCallBack",
            "([B" DEF("MV_FRAME_OUT_INFO") ")I"), a, info);
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, info);
    (*env)->DeleteLocalRef(env, a);
}

static void call_event(JNIEnv *env, Hnd *h, jobject cb, int kind, unsigned num, unsigned long long ts)
{
    jobject ev = (*env)->NewObject(env, C_EVENT_INFO, (*env)->GetMethodID(env, C_EVENT_INFO, "<init>", "()V"));
    jclass k = (*env)->GetObjectClass(env, cb);

    sets(env, ev, "eventName", "ExposureEnd");
    setsh(env, ev, "eventID", EVENT_EXPOSURE_END);
    seti(env, ev, "blockIdLow", num);
    seti(env, ev, "blockIdHigh", 0);
    seti(env, ev, "timestampHigh", (int)(ts >> 32));
    seti(env, ev, "timestampLow", (int)ts);
    if (kind)
        (*env)->CallIntMethod(env, cb, (*env)->GetMethodID(env, k, "OnEventCallBack",
            "(" DEF("MV_EVENT_OUT_INFO") DEF("Handle") ")I"), ev, h->self);
    else
        (*env)->CallIntMethod(env, cb, (*env)->GetMethodID(env, k, "OnEventCallBack",
            "(" DEF("MV_EVENT_OUT_INFO") ")I"), ev);
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, ev);
}

/* Hands frame f of h to its callbacks or its queue; called under LOCK, which it leaves held. */
static void deliver(JNIEnv *env, Hnd *h, Frame *f)
{
    jobject image = NULL, event = h->event_cb ? (*env)->NewLocalRef(env, h->event_cb) : NULL;
    int image_kind = h->image_kind, event_kind = h->event_kind;
    unsigned num = f->num;
    unsigned long long ts = f->dev_ts;
    Frame **p;

    if (h->trans_type & 0x10000) {
        free_frame(f);
        f = NULL;
    } else {
        h->recv_frames++;
        h->recv_bytes += f->len;
        if (h->image_cb)
            image = (*env)->NewLocalRef(env, h->image_cb);
        else {
            for (p = &h->queue; *p; p = &(*p)->next)
                ;
            *p = f;
            f = NULL;
            h->queued++;
            drop(h, h->nodes, 1);
            pthread_cond_broadcast(&h->cond);
        }
    }
    pthread_mutex_unlock(&LOCK);
    if (image)
        call_image(env, h, image, image_kind, f);
    if (event)
        call_event(env, h, event, event_kind, num, ts);
    if (f)
        free_frame(f);
    if (image)
        (*env)->DeleteLocalRef(env, image);
    if (event)
        (*env)->DeleteLocalRef(env, event);
    pthread_mutex_lock(&LOCK);
}

static void *grab_thread(void *arg)
{
    Hnd *h = arg;
    Camera *c = h->cam;
    JNIEnv *env;
    struct timespec next, now;

    (*VM)->AttachCurrentThreadAsDaemon(VM, (void **)&env, NULL);
    clock_gettime(CLOCK_REALTIME, &next);
    pthread_mutex_lock(&LOCK);
    while (!h->stop) {
        if (c->val[F_TRIGGER_MODE].n) {
            if (!h->triggers) {
                pthread_cond_wait(&h->cond, &LOCK);
                continue;
            }
            h->triggers--;
        } else {
            clock_gettime(CLOCK_REALTIME, &now);
            if (next.tv_sec < now.tv_sec || (next.tv_sec == now.tv_sec && next.tv_nsec < now.tv_nsec))
                next = now;
            add_ns(&next, (long long)(1e9 / (c->val[F_RATE_ENABLE].n ? c->val[F_RATE].n : FEATURES[F_RATE].max)));
            while (!h->stop && pthread_cond_timedwait(&h->cond, &LOCK, &next) != ETIMEDOUT)
                ;
            if (h->stop)
                break;
        }
        (*env)->PushLocalFrame(env, 32);
        deliver(env, h, make_frame(c, h->frame_no++));
        (*env)->PopLocalFrame(env, NULL);
    }
    pthread_mutex_unlock(&LOCK);
    (*VM)->DetachCurrentThread(VM);
    return NULL;
}

void grab_stop(Hnd *h)
{
    pthread_mutex_lock(&LOCK);
    if (!h->grabbing) {
        pthread_mutex_unlock(&LOCK);
        return;
    }
    h->stop = 1;
    pthread_cond_broadcast(&h->cond);
    pthread_mutex_unlock(&LOCK);
    if (pthread_equal(pthread_self(), h->thread))
        pthread_detach(h->thread);
    else
        pthread_join(h->thread, NULL);
    pthread_mutex_lock(&LOCK);
    h->grabbing = 0;
    log_line(h, "stop grabbing");
    pthread_mutex_unlock(&LOCK);
}

/* A TriggerSoftware command on c; called under LOCK. */
void trigger(Camera *c)
{
    Hnd *h;

    for (h = HANDLES; h; h = h->next)
        if (h->cam == c && h->grabbing && c->val[F_TRIGGER_MODE].n && c->val[F_TRIGGER_SOURCE].n == 7) {
            h->triggers++;
            pthread_cond_broadcast(&h->cond);
        }
}

/* Wakes the grab threads of c to re-read its trigger mode; called under LOCK. */
void wake(Camera *c)
{
    Hnd *h;

    for (h = HANDLES; h; h = h->next)
        if (h->cam == c)
            pthread_cond_broadcast(&h->cond);
}

JNIEXPORT jint FN(MV_1CC_1StartGrabbing)(JNIEnv *env, jclass cls, jobject jh)
{
    Hnd *h = hnd(env, jh);
    Frame *f;
    int r;

    pthread_mutex_lock(&LOCK);
    r = check_open(h);
    if (!r && h->grabbing)
        r = MV_E_CALLORDER;
    if (!r) {
        while ((f = h->queue)) {
            h->queue = f->next;
            free_frame(f);
        }
        h->grabbing = 1;
        h->stop = h->triggers = h->queued = h->dropped = h->recv_frames = 0;
        h->recv_bytes = 0;
        h->frame_no = 0;
        log_line(h, "start grabbing");
        pthread_create(&h->thread, NULL, grab_thread, h);
    }
    pthread_mutex_unlock(&LOCK);
    return r;
}

JNIEXPORT jint FN(MV_1CC_1StopGrabbing)(JNIEnv *env, jclass cls, jobject jh)
{
    Hnd *h = hnd(env, jh);
    int r = check_open(h);

    if (!r && !h->grabbing)
        r = MV_E_CALLORDER;
    if (!r)
        grab_stop(h);
    return r;
}

static int reg(JNIEnv *env, Hnd *h, jobject cb, jobject *slot, int *kind_slot, int kind)
{
    int r = check_open(h);

    if (r)
        return r;
    pthread_mutex_lock(&LOCK);
    if (*slot)
        (*env)->DeleteGlobalRef(env, *slot);
    *slot = cb ? (*env)->NewGlobalRef(env, cb) : NULL;
    *kind_slot = kind;
    pthread_mutex_unlock(&LOCK);
    return MV_OK;
}

#define REG(slot, kind) Hnd *h = hnd(env, jh); return h ? reg(env, h, cb, &h->slot##_cb, &h->slot##_kind, kind) : MV_E_HANDLE

JNIEXPORT jint FN(MV_1CC_1RegisterImageCallBack__LTorlaLix_MvCameraControlDefines_00024Handle_2LTorlaLix_CameraImageCallBack_2)(JNIEnv *env, jclass cls, jobject jh, jobject cb)
{
    REG(image, 0);
}

JNIEXPORT jint FN(MV_1CC_1RegisterImageCallBack__LTorlaLix_MvCameraControlDefines_00024Handle_2LTorlaLix_MvCameraControlDefines_00024ImageCallBack_2)(JNIEnv *env, jclass cls, jobject jh, jobject cb)
{
    REG(image, 1);
}

JNIEXPORT jint FN(MV_1CC_1RegisterExceptionCallBack__LTorlaLix_MvCameraControlDefines_00024Handle_2LTorlaLix_CameraExceptionCallBack_2)(JNIEnv *env, jclass cls, jobject jh, jobject cb)
{
    REG(exception, 0);
}

JNIEXPORT jint FN(MV_1CC_1RegisterExceptionCallBack__LTorlaLix_MvCameraControlDefines_00024Handle_2LTorlaLix_MvCameraControlDefines_00024ExceptionCallBack_2)(JNIEnv *env, jclass cls, jobject jh, jobject cb)
{
    REG(exception, 1);
}

static int reg_event(JNIEnv *env, jobject jh, jstring jname, jobject cb, int kind)
{
    char name[64];
    Hnd *h = hnd(env, jh);
    int r = check_open(h);

    if (r)
        return r;
    if (!jstr(env, jname, name, sizeof name) || strcmp(name, "ExposureEnd"))
        return MV_E_PARAMETER;
    return reg(env, h, cb, &h->event_cb, &h->event_kind, kind);
}

JNIEXPORT jint FN(MV_1CC_1RegisterEventCallBack__LTorlaLix_MvCameraControlDefines_00024Handle_2Ljava_lang_String_2LTorlaLix_CameraEventCallBack_2)(JNIEnv *env, jclass cls, jobject jh, jstring name, jobject cb)
{
    return reg_event(env, jh, name, cb, 0);
}

JNIEXPORT jint FN(MV_1CC_1RegisterEventCallBack__LTorlaLix_MvCameraControlDefines_00024Handle_2Ljava_lang_String_2LTorlaLix_MvCameraControlDefines_00024EventCallBack_2)(JNIEnv *env, jclass cls, jobject jh, jstring name, jobject cb)
{
    return reg_event(env, jh, name, cb, 1);
}

/* Whether h may take frames from its queue: open, with no image callback. */
static int polling(Hnd *h)
{
    int r = check_open(h);

    return !r && h->image_cb ? MV_E_CALLORDER : r;
}

/* The next queued frame of h, waiting up to ms; NULL with *r set when there is none. Under LOCK. */
static Frame *next_frame(Hnd *h, long long ms, int *r)
{
    struct timespec until;

    if ((*r = polling(h)))
        return NULL;
    clock_gettime(CLOCK_REALTIME, &until);
    add_ns(&until, ms * 1000000);
    while (!h->queue && pthread_cond_timedwait(&h->cond, &LOCK, &until) != ETIMEDOUT)
        ;
    if (!h->queue)
        *r = MV_E_NODATA;
    return h->queue;
}

static void pop(Hnd *h)
{
    h->queue = h->queue->next;
    h->queued--;
}

static int get_frame(JNIEnv *env, jobject jh, jbyteArray data, jobject info, jint ms, int bitmap)
{
    Hnd *h = hnd(env, jh);
    Frame *f;
    unsigned char *bmp = NULL;
    int r, len = 0;

    pthread_mutex_lock(&LOCK);
    f = next_frame(h, ms, &r);
    if (f) {
        bmp = bitmap ? make_bmp(f->data, f->len, f->w, f->h, f->pix, h->bayer_quality, &len) : f->data;
        len = bitmap ? len : f->len;
        if (!data || (*env)->GetArrayLength(env, data) < len)
            r = MV_E_NOENOUGH_BUF;
    }
    if (f && !r) {
        pop(h);
        (*env)->SetByteArrayRegion(env, data, 0, len, (jbyte *)bmp);
        if (info)
            fill_frame_info(env, info, f, len);
        free_frame(f);
    }
    pthread_mutex_unlock(&LOCK);
    if (bitmap)
        free(bmp);
    return r;
}

JNIEXPORT jint FN(MV_1CC_1GetOneFrameTimeout)(JNIEnv *env, jclass cls, jobject jh, jbyteArray data, jobject info, jint ms)
{
    return get_frame(env, jh, data, info, ms, 0);
}

JNIEXPORT jint FN(MV_1CC_1GetBitmapTimeout)(JNIEnv *env, jclass cls, jobject jh, jbyteArray data, jobject info, jint ms)
{
    return get_frame(env, jh, data, info, ms, 1);
}

JNIEXPORT jint FN(MV_1CC_1GetImageBuffer)(JNIEnv *env, jclass cls, jobject jh, jobject out, jlong ms)
{
    Hnd *h = hnd(env, jh);
    Frame *f;
    jbyteArray a;
    jobject info;
    int r;

    if (!out)
        return MV_E_PARAMETER;
    pthread_mutex_lock(&LOCK);
    if ((f = next_frame(h, ms, &r))) {
        pop(h);
        f->next = h->held;
        h->held = f;
        a = (*env)->NewByteArray(env, f->len);
        (*env)->SetByteArrayRegion(env, a, 0, f->len, (jbyte *)f->data);
        seto(env, out, "buffer", "[B", a);
        if (!(info = geto(env, out, "mvFrameOutInfo", DEF("MV_FRAME_OUT_INFO")))) {
            info = (*env)->NewObject(env, C_FRAME_INFO, (*env)->GetMethodID(env, C_FRAME_INFO, "<init>", "()V"));
            seto(env, out, "mvFrameOutInfo", DEF("MV_FRAME_OUT_INFO"), info);
        }
        fill_frame_info(env, info, f, f->len);
        setj(env, out, "bufAddr", (jlong)(intptr_t)f);
    }
    pthread_mutex_unlock(&LOCK);
    return r;
}

JNIEXPORT jint FN(MV_1CC_1FreeImageBuffer)(JNIEnv *env, jclass cls, jobject jh, jobject out)
{
    Hnd *h = hnd(env, jh);
    Frame **p, *f;
    jlong addr;
    int r = polling(h);

    if (r)
        return r;
    if (!out)
        return MV_E_PARAMETER;
    addr = (*env)->GetLongField(env, out, fid(env, out, "bufAddr", "J"));
    pthread_mutex_lock(&LOCK);
    for (p = &h->held; *p && (jlong)(intptr_t)*p != addr; p = &(*p)->next)
        ;
    if ((f = *p)) {
        *p = f->next;
        free_frame(f);
    }
    pthread_mutex_unlock(&LOCK);
    return f ? MV_OK : MV_E_PARAMETER;
}

JNIEXPORT jint FN(MV_1CC_1ClearImageBuffer)(JNIEnv *env, jclass cls, jobject jh)
{
    Hnd *h = hnd(env, jh);
    int r = polling(h);

    if (r)
        return r;
    pthread_mutex_lock(&LOCK);
    drop(h, 0, 0);
    pthread_mutex_unlock(&LOCK);
    return MV_OK;
}

JNIEXPORT jint FN(MV_1CC_1SetImageNodeNum)(JNIEnv *env, jclass cls, jobject jh, jint n)
{
    Hnd *h = hnd(env, jh);
    int r = check_open(h);

    if (r)
        return r;
    if (n < 1)
        return MV_E_PARAMETER;
    pthread_mutex_lock(&LOCK);
    h->nodes = n;
    drop(h, n, 1);
    pthread_mutex_unlock(&LOCK);
    return MV_OK;
}

/* Transfer statistics */

JNIEXPORT jint FN(MV_1GIGE_1GetNetTransInfo)(JNIEnv *env, jclass cls, jobject jh, jobject info)
{
    Hnd *h = hnd(env, jh);
    int r = check_open(h);

    if (r)
        return r;
    if (h->cam->layer != MV_GIGE_DEVICE)
        return MV_E_SUPPORT;
    if (!info)
        return MV_E_PARAMETER;
    pthread_mutex_lock(&LOCK);
    seti(env, info, "receiveDataSize", (int)h->recv_bytes);
    seti(env, info, "throwFrameCount", h->dropped);
    seti(env, info, "netRecvFrameCount", h->recv_frames);
    seti(env, info, "requestResendPacketCount", 0);
    seti(env, info, "resendPacketCount", 0);
    pthread_mutex_unlock(&LOCK);
    return MV_OK;
}

JNIEXPORT jint FN(MV_1CC_1GetAllMatchInfo)(JNIEnv *env, jclass cls, jobject jh, jobject info)
{
    Hnd *h = hnd(env, jh);
    jobject m;
    int r = check_open(h), type;

    if (r)
        return r;
    if (!info)
        return MV_E_PARAMETER;
    type = geti(env, info, "type");
    pthread_mutex_lock(&LOCK);
    if (type == 1 && h->cam->layer == MV_GIGE_DEVICE) {
        m = geto(env, info, "matchInfoNetDetect", DEF("MV_MATCH_INFO_NET_DETECT"));
        setj(env, m, "receiveDataSize", h->recv_bytes);
        setj(env, m, "lostPacketCount", 0);
        setj(env, m, "lostFrameCount", h->dropped);
        setj(env, m, "netRecvFrameCount", h->recv_frames);
        setj(env, m, "requestResendPacketCount", 0);
        setj(env, m, "resendPacketCount", 0);
    } else if (type == 2 && h->cam->layer == MV_USB_DEVICE) {
        m = geto(env, info, "matchInfoUsbDetect", DEF("MV_MATCH_INFO_USB_DETECT"));
        setj(env, m, "receiveDataSize", h->recv_bytes);
        setj(env, m, "receivedFrameCount", h->recv_frames);
        setj(env, m, "errorFrameCount", 0);
    } else
        r = MV_E_SUPPORT;
    pthread_mutex_unlock(&LOCK);
    return r;
}
