/*
 * Stand-in for the camera runtime's native library TorlaLix: runtime info, discovery,
 * handles and connection, and the JNI helpers that the other files share.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "camera.h"

#define STANDIN_VERSION "1.0.0.1"

pthread_mutex_t LOCK = PTHREAD_MUTEX_INITIALIZER;
JavaVM *VM;
Camera CAMS[2] = {
    { MV_GIGE_DEVICE, "VC-GE100", "VG0001", "127.0.0.10", "255.0.0.0", "127.0.0.1", 0x05000000 },
    { MV_USB_DEVICE, "VC-U3100", "VU0001" }
};
Hnd *HANDLES;
jclass C_PIXEL, C_FRAME_INFO, C_EVENT_INFO;
static jclass C_HANDLE;

static jclass global_class(JNIEnv *env, const char *name)
{
    jclass c = (*env)->FindClass(env, name);
    return (*env)->NewGlobalRef(env, c);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    int i, j;

    VM = vm;
    (*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_8);
    C_HANDLE = global_class(env, "TorlaLix/MvCameraControlDefines$Handle");
    C_PIXEL = global_class(env, "TorlaLix/MvCameraControlDefines$MvGvspPixelType");
    C_FRAME_INFO = global_class(env, "TorlaLix/MvCameraControlDefines$MV_FRAME_OUT_INFO");
    C_EVENT_INFO = global_class(env, "TorlaLix/MvCameraControlDefines$MV_EVENT_OUT_INFO");
    for (i = 0; i < 2; i++) {
        for (j = 0; j < NFEAT; j++)
            CAMS[i].val[j].n = FEATURES[j].def;
        strcpy(CAMS[i].val[F_MODEL].s, CAMS[i].model);
        strcpy(CAMS[i].val[F_SERIAL].s, CAMS[i].serial);
    }
    return JNI_VERSION_1_8;
}

/* JNI helpers */

jfieldID fid(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    return f;
}

int geti(JNIEnv *env, jobject o, const char *name)
{
    return (*env)->GetIntField(env, o, fid(env, o, name, "I"));
}

int getsh(JNIEnv *env, jobject o, const char *name)
{
    return (*env)->GetShortField(env, o, fid(env, o, name, "S"));
}

void seti(JNIEnv *env, jobject o, const char *name, int v)
{
    (*env)->SetIntField(env, o, fid(env, o, name, "I"), v);
}

void setj(JNIEnv *env, jobject o, const char *name, jlong v)
{
    (*env)->SetLongField(env, o, fid(env, o, name, "J"), v);
}

void setsh(JNIEnv *env, jobject o, const char *name, int v)
{
    (*env)->SetShortField(env, o, fid(env, o, name, "S"), (jshort)v);
}

void setf(JNIEnv *env, jobject o, const char *name, float v)
{
    (*env)->SetFloatField(env, o, fid(env, o, name, "F"), v);
}

jobject geto(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    return (*env)->GetObjectField(env, o, fid(env, o, name, sig));
}

void seto(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v)
{
    (*env)->SetObjectField(env, o, fid(env, o, name, sig), v);
}

void sets(JNIEnv *env, jobject o, const char *name, const char *v)
{
    jstring s = (*env)->NewStringUTF(env, v);
    seto(env, o, name, "Ljava/lang/String;", s);
    (*env)->DeleteLocalRef(env, s);
}

/* Copies a Java string into buf; NULL for a null string. */
char *jstr(JNIEnv *env, jstring s, char *buf, int size)
{
    const char *c;

    if (!s)
        return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

char *gets_(JNIEnv *env, jobject o, const char *name, char *buf, int size)
{
    jstring s = geto(env, o, name, "Ljava/lang/String;");
    char *r = jstr(env, s, buf, size);
    (*env)->DeleteLocalRef(env, s);
    return r;
}

/* getnValue() of an enum constant; -1 for null. */
int enum_value(JNIEnv *env, jobject e)
{
    jclass c;
    jmethodID m;

    if (!e)
        return -1;
    c = (*env)->GetObjectClass(env, e);
    m = (*env)->GetMethodID(env, c, "getnValue", "()I");
    (*env)->DeleteLocalRef(env, c);
    return (*env)->CallIntMethod(env, e, m);
}

/* The constant of enum class cls whose getnValue() is v, or NULL. */
jobject enum_of(JNIEnv *env, jclass cls, int v)
{
    jclass k = (*env)->GetObjectClass(env, cls);
    jmethodID m = (*env)->GetMethodID(env, k, "getEnumConstants", "()[Ljava/lang/Object;");
    jobjectArray all = (*env)->CallObjectMethod(env, cls, m);
    jobject e = NULL;
    int i, n = (*env)->GetArrayLength(env, all);

    for (i = 0; i < n && !e; i++) {
        e = (*env)->GetObjectArrayElement(env, all, i);
        if (enum_value(env, e) != v) {
            (*env)->DeleteLocalRef(env, e);
            e = NULL;
        }
    }
    (*env)->DeleteLocalRef(env, all);
    (*env)->DeleteLocalRef(env, k);
    return e;
}

/* A new object of the nested class MvCameraControlDefines$name. */
jobject new_object(JNIEnv *env, const char *name)
{
    char full[128];
    jclass c;
    jobject o;

    snprintf(full, sizeof full, "TorlaLix/MvCameraControlDefines$%s", name);
    c = (*env)->FindClass(env, full);
    o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->DeleteLocalRef(env, c);
    return o;
}

jobject new_list(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

void list_add(JNIEnv *env, jobject list, jobject o)
{
    jclass c = (*env)->GetObjectClass(env, list);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z"), o);
    (*env)->DeleteLocalRef(env, c);
    (*env)->DeleteLocalRef(env, o);
}

/* A malloc'd copy of the byte[] field name; *len is its length. NULL for a null array. */
unsigned char *get_bytes(JNIEnv *env, jobject o, const char *name, int *len)
{
    jbyteArray a = geto(env, o, name, "[B");
    unsigned char *b;

    *len = 0;
    if (!a)
        return NULL;
    *len = (*env)->GetArrayLength(env, a);
    b = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *)b);
    (*env)->DeleteLocalRef(env, a);
    return b;
}

/* Writes v into the boxed Integer ("I"), Float ("F") or Boolean ("Z") b in place. */
void box(JNIEnv *env, jobject b, const char *sig, jvalue v)
{
    jfieldID f;

    if (!b)
        return;
    f = fid(env, b, "value", sig);
    if (sig[0] == 'I')
        (*env)->SetIntField(env, b, f, v.i);
    else if (sig[0] == 'F')
        (*env)->SetFloatField(env, b, f, v.f);
    else
        (*env)->SetBooleanField(env, b, f, v.z);
}

void throw_cc(JNIEnv *env, int code, const char *msg)
{
    jclass c = (*env)->FindClass(env, "TorlaLix/CameraControlException");
    jmethodID m = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;)V");
    char text[160];

    snprintf(text, sizeof text, "%s (0x%08X)", msg, (unsigned)code);
    (*env)->Throw(env, (*env)->NewObject(env, c, m, code, (*env)->NewStringUTF(env, text)));
}

/* Handles and cameras */

Hnd *hnd(JNIEnv *env, jobject h)
{
    if (!h)
        return NULL;
    return (Hnd *)(intptr_t)(*env)->GetLongField(env, h, fid(env, h, "handle", "J"));
}

int check_open(Hnd *h)
{
    if (!h)
        return MV_E_HANDLE;
    if (!h->open)
        return MV_E_CALLORDER;
    return h->lost ? MV_E_PRECONDITION : MV_OK;
}

void log_line(Hnd *h, const char *what)
{
    if (h->log)
        fprintf(stderr, "TorlaLix stand-in: %s %s\n", what, h->cam->serial);
}

Camera *find_camera(int layer, const char *serial)
{
    int i;

    for (i = 0; i < 2 && serial; i++)
        if (CAMS[i].layer == layer && !strcmp(CAMS[i].serial, serial))
            return &CAMS[i];
    return NULL;
}

static Camera *camera_of_info(JNIEnv *env, jobject info)
{
    char serial[64];
    int layer;
    jobject sub;

    if (!info)
        return NULL;
    layer = geti(env, info, "transportLayerType");
    sub = layer == MV_GIGE_DEVICE ? geto(env, info, "gigEInfo", DEF("MV_GIGE_DEVICE_INFO"))
        : geto(env, info, "usb3VInfo", DEF("MV_USB3_DEVICE_INFO"));
    return find_camera(layer, gets_(env, sub, "serialNumber", serial, sizeof serial));
}

void fill_device_info(JNIEnv *env, jobject info, Camera *c)
{
    jobject g = geto(env, info, "gigEInfo", DEF("MV_GIGE_DEVICE_INFO"));
    jobject u = geto(env, info, "usb3VInfo", DEF("MV_USB3_DEVICE_INFO"));
    jobject o = c->layer == MV_GIGE_DEVICE ? g : u;

    setsh(env, info, "majorVer", 1);
    setsh(env, info, "minorVer", 0);
    seti(env, info, "transportLayerType", c->layer);
    sets(env, o, "manufacturerName", MANUFACTURER);
    sets(env, o, "modelName", c->model);
    sets(env, o, "deviceVersion", "1.0.0");
    sets(env, o, "serialNumber", c->serial);
    sets(env, o, "userDefinedName", c->val[F_USER_ID].s);
    if (c->layer == MV_GIGE_DEVICE) {
        seti(env, info, "macAddrHigh", 0x0011);
        seti(env, info, "macAddrLow", 0x1C000001);
        seti(env, g, "ipCfgOption", 0x07000000);
        seti(env, g, "ipCfgCurrent", c->ip_config);
        sets(env, g, "currentIp", c->ip);
        sets(env, g, "currentSubNetMask", c->mask);
        sets(env, g, "defultGateWay", c->gateway);
        sets(env, g, "netExport", "127.0.0.1");
    } else {
        setsh(env, u, "idVendor", 0x1234);
        setsh(env, u, "idProduct", 0x0001);
        seti(env, u, "deviceNumber", 1);
        sets(env, u, "deviceGUID", c->serial);
        sets(env, u, "vendorName", MANUFACTURER);
        sets(env, u, "familyName", "VC");
        seti(env, u, "bcdUSB", 0x300);
    }
}

/* Whether c may be opened in mode with key now; *victim is a holder that the open takes over. */
int may_open(Camera *c, int mode, short key, Hnd *self, Hnd **victim)
{
    Hnd *h;

    *victim = NULL;
    if (mode < 1 || mode > MV_ACCESS_Monitor)
        return MV_E_PARAMETER;
    if (mode == MV_ACCESS_Monitor)
        return MV_OK;
    for (h = HANDLES; h; h = h->next) {
        if (h == self || h->cam != c || h->lost || !(h->open || h->upgrade) || h->mode == MV_ACCESS_Monitor)
            continue;
        if ((mode == 2 || mode == 4 || mode == 6) && (h->mode == 5 || h->mode == 6) && h->key == key)
            *victim = h;
        else
            return MV_E_RESOURCE;
    }
    return MV_OK;
}

/* Calls the exception callback of h, outside the lock. */
static void report(JNIEnv *env, Hnd *h, int msg)
{
    jobject cb;
    jclass k;
    int kind;

    pthread_mutex_lock(&LOCK);
    cb = h->exception_cb ? (*env)->NewLocalRef(env, h->exception_cb) : NULL;
    kind = h->exception_kind;
    pthread_mutex_unlock(&LOCK);
    if (!cb)
        return;
    k = (*env)->GetObjectClass(env, cb);
    if (kind)
        (*env)->CallIntMethod(env, cb, (*env)->GetMethodID(env, k, "OnExceptionCallBack", "(I" DEF("Handle") ")I"), msg, h->self);
    else
        (*env)->CallIntMethod(env, cb, (*env)->GetMethodID(env, k, "OnExceptionCallBack", "(I)I"), msg);
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, cb);
}

/* The camera went away from h: it stops grabbing and hears of it. */
void lose(JNIEnv *env, Hnd *h)
{
    pthread_mutex_lock(&LOCK);
    h->lost = 1;
    pthread_mutex_unlock(&LOCK);
    grab_stop(h);
    report(env, h, EXCEPTION_DEV_DISCONNECT);
}

jobject new_handle(JNIEnv *env, Camera *c, int log)
{
    Hnd *h = calloc(1, sizeof *h);
    jobject o = (*env)->NewObject(env, C_HANDLE, (*env)->GetMethodID(env, C_HANDLE, "<init>", "()V"));

    h->cam = c;
    h->log = log;
    h->nodes = 4;
    h->bayer_quality = 1;
    h->resend = 1;
    h->resend_percent = 10;
    h->resend_timeout = 50;
    h->retry_times = 20;
    h->retry_interval = 10;
    h->gvsp_timeout = 300;
    h->gvcp_timeout = 500;
    h->gvcp_retry = 3;
    pthread_cond_init(&h->cond, NULL);
    h->self = (*env)->NewGlobalRef(env, o);
    setj(env, o, "handle", (jlong)(intptr_t)h);
    pthread_mutex_lock(&LOCK);
    h->next = HANDLES;
    HANDLES = h;
    pthread_mutex_unlock(&LOCK);
    return o;
}

static jobject enum_devices(JNIEnv *env, int mask, const char *maker)
{
    jobject list;
    int i;

    if (!(mask & (MV_GIGE_DEVICE | MV_USB_DEVICE))) {
        throw_cc(env, MV_E_PARAMETER, "no transport layer of the mask is served");
        return NULL;
    }
    list = new_list(env);
    pthread_mutex_lock(&LOCK);
    for (i = 0; i < 2; i++) {
        if ((CAMS[i].layer & mask) && (!maker || !strcmp(maker, MANUFACTURER))) {
            jobject info = new_object(env, "MV_CC_DEVICE_INFO");
            fill_device_info(env, info, &CAMS[i]);
            list_add(env, list, info);
        }
    }
    pthread_mutex_unlock(&LOCK);
    return list;
}

static jobject create_handle(JNIEnv *env, jobject info, int log)
{
    Camera *c = camera_of_info(env, info);

    if (!c) {
        throw_cc(env, MV_E_PARAMETER, "the info names no camera");
        return NULL;
    }
    return new_handle(env, c, log);
}

static int open_device(JNIEnv *env, jobject jh, int mode, short key)
{
    Hnd *h, *victim = NULL;
    int r;

    pthread_mutex_lock(&LOCK);
    h = hnd(env, jh);
    r = !h ? MV_E_HANDLE : (h->open || h->upgrade) ? MV_E_CALLORDER : may_open(h->cam, mode, key, h, &victim);
    if (r == MV_OK) {
        h->open = 1;
        h->mode = mode;
        h->key = key;
        h->lost = 0;
        log_line(h, "open");
    }
    pthread_mutex_unlock(&LOCK);
    if (victim)
        lose(env, victim);
    return r;
}

static int close_device(Hnd *h)
{
    if (!h)
        return MV_E_HANDLE;
    if (!h->open && !h->upgrade)
        return MV_E_CALLORDER;
    grab_stop(h);
    pthread_mutex_lock(&LOCK);
    h->open = h->upgrade = h->lost = 0;
    log_line(h, "close");
    pthread_mutex_unlock(&LOCK);
    return MV_OK;
}

JNIEXPORT jstring FN(MV_1CC_1GetSDKVersion)(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, STANDIN_VERSION);
}

JNIEXPORT jint FN(MV_1CC_1EnumerateTls)(JNIEnv *env, jclass cls)
{
    return CAMS[0].layer | CAMS[1].layer;
}

JNIEXPORT jobject FN(MV_1CC_1EnumDevices__I)(JNIEnv *env, jclass cls, jint mask)
{
    return enum_devices(env, mask, NULL);
}

JNIEXPORT jobject FN(MV_1CC_1EnumDevices__ILjava_lang_String_2)(JNIEnv *env, jclass cls, jint mask, jstring maker)
{
    char m[64];

    return enum_devices(env, mask, jstr(env, maker, m, sizeof m));
}

JNIEXPORT jboolean FN(MV_1CC_1IsDeviceAccessible)(JNIEnv *env, jclass cls, jobject info, jint mode)
{
    Camera *c = camera_of_info(env, info);
    Hnd *victim;
    int r;

    if (!c)
        return JNI_FALSE;
    pthread_mutex_lock(&LOCK);
    r = may_open(c, mode, 0, NULL, &victim);
    pthread_mutex_unlock(&LOCK);
    return r == MV_OK;
}

JNIEXPORT jobject FN(MV_1CC_1CreateHandle__LTorlaLix_MvCameraControlDefines_00024MV_1CC_1DEVICE_1INFO_2)(JNIEnv *env, jclass cls, jobject info)
{
    return create_handle(env, info, 0);
}

JNIEXPORT jobject FN(MV_1CC_1CreateHandle__LTorlaLix_MvCameraControlDefines_00024MV_1CC_1DEVICE_1INFO_2Z)(JNIEnv *env, jclass cls, jobject info, jboolean log)
{
    return create_handle(env, info, log);
}

JNIEXPORT jint FN(MV_1CC_1DestroyHandle)(JNIEnv *env, jclass cls, jobject jh)
{
    Hnd *h = hnd(env, jh), **p;
    Frame *f;

    if (!h)
        return MV_E_HANDLE;
    close_device(h);
    pthread_mutex_lock(&LOCK);
    for (p = &HANDLES; *p != h; p = &(*p)->next)
        ;
    *p = h->next;
    setj(env, jh, "handle", 0);
    pthread_mutex_unlock(&LOCK);
    while ((f = h->queue) || (f = h->held)) {
        if (f == h->queue)
            h->queue = f->next;
        else
            h->held = f->next;
        free(f->data);
        free(f);
    }
    if (h->image_cb)
        (*env)->DeleteGlobalRef(env, h->image_cb);
    if (h->exception_cb)
        (*env)->DeleteGlobalRef(env, h->exception_cb);
    if (h->event_cb)
        (*env)->DeleteGlobalRef(env, h->event_cb);
    (*env)->DeleteGlobalRef(env, h->self);
    pthread_cond_destroy(&h->cond);
    free(h);
    return MV_OK;
}

JNIEXPORT jint FN(MV_1CC_1OpenDevice__LTorlaLix_MvCameraControlDefines_00024Handle_2)(JNIEnv *env, jclass cls, jobject jh)
{
    return open_device(env, jh, 1, 0);
}

JNIEXPORT jint FN(MV_1CC_1OpenDevice__LTorlaLix_MvCameraControlDefines_00024Handle_2IS)(JNIEnv *env, jclass cls, jobject jh, jint mode, jshort key)
{
    return open_device(env, jh, mode, key);
}

JNIEXPORT jint FN(MV_1CC_1CloseDevice)(JNIEnv *env, jclass cls, jobject jh)
{
    return close_device(hnd(env, jh));
}

JNIEXPORT jboolean FN(MV_1CC_1IsDeviceConnected)(JNIEnv *env, jclass cls, jobject jh)
{
    Hnd *h = hnd(env, jh);

    return h && h->open && !h->lost;
}

JNIEXPORT jint FN(MV_1CC_1GetDeviceInfo)(JNIEnv *env, jclass cls, jobject jh, jobject info)
{
    Hnd *h = hnd(env, jh);

    if (!h)
        return MV_E_HANDLE;
    if (h->lost)
        return MV_E_PRECONDITION;
    if (!info)
        return MV_E_PARAMETER;
    pthread_mutex_lock(&LOCK);
    fill_device_info(env, info, h->cam);
    pthread_mutex_unlock(&LOCK);
    return MV_OK;
}
