/*
 * Stand-in for the camera runtime's native library TorlaLix: the feature map of each virtual
 * camera, its description XML, feature files, device files, device memory and firmware upgrade.
 */
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include "camera.h"

static const Entry PIXELS[] = {
    { "Mono8", PIX_MONO8 }, { "BayerRG8", PIX_BAYERRG8 }, { "RGB8Packed", PIX_RGB8 },
    { "HB_Mono8", PIX_HB_MONO8 }, { NULL }
};
static const Entry TRIGGER_MODES[] = { { "Off", 0 }, { "On", 1 }, { NULL } };
static const Entry TRIGGER_SOURCES[] = { { "Line0", 0 }, { "Software", 7 }, { NULL } };

const Feature FEATURES[NFEAT] = {
    { "Width", IFT_INT, AM_RW, 0, 8, 4096, 8, 640 },
    { "Height", IFT_INT, AM_RW, 0, 8, 4096, 8, 480 },
    { "PayloadSize", IFT_INT, AM_RO, 0, 0, 4096.0 * 4096 * 3, 1 },
    { "GevSCPSPacketSize", IFT_INT, AM_RW, 1, 576, 9000, 4, 1500 },
    { "ActionDeviceKey", IFT_INT, AM_RW, 1, 0, 4294967295.0, 1 },
    { "ActionGroupKey", IFT_INT, AM_RW, 1, 0, 4294967295.0, 1 },
    { "ActionGroupMask", IFT_INT, AM_RW, 1, 0, 4294967295.0, 1 },
    { "PixelFormat", IFT_ENUM, AM_RW, 0, 0, 0, 0, PIX_MONO8, PIXELS },
    { "TriggerMode", IFT_ENUM, AM_RW, 0, 0, 0, 0, 0, TRIGGER_MODES },
    { "TriggerSource", IFT_ENUM, AM_RW, 0, 0, 0, 0, 7, TRIGGER_SOURCES },
    { "ExposureTime", IFT_FLOAT, AM_RW, 0, 10, 1000000, 0, 10000 },
    { "Gain", IFT_FLOAT, AM_RW, 0, 0, 20, 0, 0 },
    { "AcquisitionFrameRate", IFT_FLOAT, AM_RW, 0, 1, 200, 0, 30 },
    { "AcquisitionFrameRateEnable", IFT_BOOL, AM_RW, 0, 0, 1, 0, 1 },
    { "DeviceUserID", IFT_STR, AM_RW, 0, 0, 16 },
    { "DeviceModelName", IFT_STR, AM_RO, 0, 0, 63 },
    { "DeviceSerialNumber", IFT_STR, AM_RO, 0, 0, 63 },
    { "TriggerSoftware", IFT_CMD, AM_WO },
    { "DeviceReset", IFT_CMD, AM_WO },
};

long long payload(Camera *c)
{
    int pix = (int)c->val[F_PIXEL].n;

    return (long long)c->val[F_WIDTH].n * (long long)c->val[F_HEIGHT].n * pix_bytes(pix);
}

int cam_grabbing(Camera *c)
{
    Hnd *h;

    for (h = HANDLES; h; h = h->next)
        if (h->cam == c && h->grabbing)
            return 1;
    return 0;
}

int access_mode(Camera *c, int i)
{
    if (FEATURES[i].gige_only && c->layer != MV_GIGE_DEVICE)
        return AM_NI;
    if ((i == F_WIDTH || i == F_HEIGHT || i == F_PIXEL) && cam_grabbing(c))
        return AM_RO;
    return FEATURES[i].access;
}

static int find_feature(const char *name)
{
    int i;

    for (i = 0; i < NFEAT; i++)
        if (name && !strcmp(name, FEATURES[i].name))
            return i;
    return -1;
}

/* The index of feature name on h's camera, if it is of type and may be read or written; else a code. */
static int lookup(Hnd *h, const char *name, int type, int write)
{
    int r = check_open(h), i, am;

    if (r)
        return r;
    if ((i = find_feature(name)) < 0)
        return MV_E_PARAMETER;
    am = access_mode(h->cam, i);
    if (am == AM_NI)
        return MV_E_SUPPORT;
    if (FEATURES[i].type != type)
        return MV_E_PARAMETER;
    if (write ? am != AM_RW && am != AM_WO : am == AM_WO)
        return MV_E_PRECONDITION;
    return i;
}

static double number(Camera *c, int i)
{
    return i == F_PAYLOAD ? (double)payload(c) : c->val[i].n;
}

static const Entry *entry(int i, const char *name, int value)
{
    const Entry *e;

    for (e = FEATURES[i].entries; e && e->name; e++)
        if (name ? !strcmp(name, e->name) : e->value == value)
            return e;
    return NULL;
}

/* Stores v in feature i of c; a new TriggerMode wakes the grab threads of c. */
static void store(Camera *c, int i, double v)
{
    c->val[i].n = v;
    if (i == F_TRIGGER_MODE)
        wake(c);
}

static int set_number(Hnd *h, const char *name, int type, double v)
{
    int i = lookup(h, name, type, 1);
    const Feature *f;

    if (i < 0)
        return i;
    f = &FEATURES[i];
    if (type == IFT_ENUM ? !entry(i, NULL, (int)v)
        : v < f->min || v > f->max || (f->inc > 0 && fmod(v - f->min, f->inc) != 0))
        return MV_E_PARAMETER;
    store(h->cam, i, v);
    return MV_OK;
}

static int set_entry(Hnd *h, const char *name, const char *text)
{
    int i = lookup(h, name, IFT_ENUM, 1);
    const Entry *e;

    if (i < 0)
        return i;
    if (!(e = entry(i, text ? text : "", 0)))
        return MV_E_PARAMETER;
    store(h->cam, i, e->value);
    return MV_OK;
}

static int set_string(Hnd *h, const char *name, const char *text)
{
    int i = lookup(h, name, IFT_STR, 1);

    if (i < 0)
        return i;
    if (!text || strlen(text) > FEATURES[i].max)
        return MV_E_PARAMETER;
    strcpy(h->cam->val[i].s, text);
    return MV_OK;
}

/* Locks, looks a feature up for reading and keeps its index in i; jumps out on a code. */
#define READ(type)                                                      \
    char key[64];                                                       \
    Hnd *h = hnd(env, jh);                                              \
    int i;                                                              \
    pthread_mutex_lock(&LOCK);                                          \
    i = lookup(h, jstr(env, jkey, key, sizeof key), type, type == IFT_CMD); \
    if (i < 0) {                                                        \
        pthread_mutex_unlock(&LOCK);                                    \
        return i;                                                       \
    }

#define DONE pthread_mutex_unlock(&LOCK); return MV_OK

static int set_locked(JNIEnv *env, jobject jh, jstring jkey, int type, double v)
{
    char key[64];
    int r;

    pthread_mutex_lock(&LOCK);
    r = set_number(hnd(env, jh), jstr(env, jkey, key, sizeof key), type, v);
    pthread_mutex_unlock(&LOCK);
    return r;
}

JNIEXPORT jint FN(MV_1CC_1SetIntValue)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jlong v)
{
    return set_locked(env, jh, jkey, IFT_INT, (double)v);
}

JNIEXPORT jint FN(MV_1CC_1GetIntValue__LTorlaLix_MvCameraControlDefines_00024Handle_2Ljava_lang_String_2Ljava_lang_Integer_2)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jobject out)
{
    READ(IFT_INT)
    box(env, out, "I", (jvalue){ .i = (jint)(long long)number(h->cam, i) });
    DONE;
}

JNIEXPORT jint FN(MV_1CC_1GetIntValue__LTorlaLix_MvCameraControlDefines_00024Handle_2Ljava_lang_String_2LTorlaLix_MvCameraControlDefines_00024MVCC_1INTVALUE_2)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jobject out)
{
    READ(IFT_INT)
    setj(env, out, "curValue", (jlong)number(h->cam, i));
    setj(env, out, "min", (jlong)FEATURES[i].min);
    setj(env, out, "max", (jlong)FEATURES[i].max);
    setj(env, out, "inc", (jlong)FEATURES[i].inc);
    DONE;
}

JNIEXPORT jint FN(MV_1CC_1GetEnumValue__LTorlaLix_MvCameraControlDefines_00024Handle_2Ljava_lang_String_2Ljava_lang_Integer_2)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jobject out)
{
    READ(IFT_ENUM)
    box(env, out, "I", (jvalue){ .i = (jint)h->cam->val[i].n });
    DONE;
}

JNIEXPORT jint FN(MV_1CC_1GetEnumValue__LTorlaLix_MvCameraControlDefines_00024Handle_2Ljava_lang_String_2LTorlaLix_MvCameraControlDefines_00024MVCC_1ENUMVALUE_2)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jobject out)
{
    jobject list;
    jclass k, integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID of = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    const Entry *e;
    READ(IFT_ENUM)
    seti(env, out, "curValue", (jint)h->cam->val[i].n);
    list = geto(env, out, "supportValue", "Ljava/util/ArrayList;");
    k = (*env)->GetObjectClass(env, list);
    (*env)->CallVoidMethod(env, list, (*env)->GetMethodID(env, k, "clear", "()V"));
    for (e = FEATURES[i].entries; e->name; e++)
        list_add(env, list, (*env)->CallStaticObjectMethod(env, integer, of, e->value));
    DONE;
}

JNIEXPORT jint FN(MV_1CC_1SetEnumValue)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jint v)
{
    return set_locked(env, jh, jkey, IFT_ENUM, v);
}

JNIEXPORT jint FN(MV_1CC_1SetEnumValueByString)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jstring jval)
{
    char key[64], val[64];
    int r;

    pthread_mutex_lock(&LOCK);
    r = set_entry(hnd(env, jh), jstr(env, jkey, key, sizeof key), jstr(env, jval, val, sizeof val));
    pthread_mutex_unlock(&LOCK);
    return r;
}

JNIEXPORT jint FN(MV_1CC_1GetFloatValue__LTorlaLix_MvCameraControlDefines_00024Handle_2Ljava_lang_String_2Ljava_lang_Float_2)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jobject out)
{
    READ(IFT_FLOAT)
    box(env, out, "F", (jvalue){ .f = (float)h->cam->val[i].n });
    DONE;
}

JNIEXPORT jint FN(MV_1CC_1GetFloatValue__LTorlaLix_MvCameraControlDefines_00024Handle_2Ljava_lang_String_2LTorlaLix_MvCameraControlDefines_00024MVCC_1FLOATVALUE_2)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jobject out)
{
    READ(IFT_FLOAT)
    setf(env, out, "curValue", (float)h->cam->val[i].n);
    setf(env, out, "min", (float)FEATURES[i].min);
    setf(env, out, "max", (float)FEATURES[i].max);
    DONE;
}

JNIEXPORT jint FN(MV_1CC_1SetFloatValue)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jfloat v)
{
    return set_locked(env, jh, jkey, IFT_FLOAT, v);
}

JNIEXPORT jint FN(MV_1CC_1GetBoolValue)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jobject out)
{
    READ(IFT_BOOL)
    box(env, out, "Z", (jvalue){ .z = h->cam->val[i].n != 0 });
    DONE;
}

JNIEXPORT jint FN(MV_1CC_1SetBoolValue)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jboolean v)
{
    return set_locked(env, jh, jkey, IFT_BOOL, v ? 1 : 0);
}

JNIEXPORT jint FN(MV_1CC_1GetStringValue)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jobject out)
{
    READ(IFT_STR)
    sets(env, out, "curValue", h->cam->val[i].s);
    seti(env, out, "maxLength", (int)FEATURES[i].max);
    DONE;
}

JNIEXPORT jint FN(MV_1CC_1SetStringValue)(JNIEnv *env, jclass cls, jobject jh, jstring jkey, jstring jval)
{
    char key[64], val[256];
    int r;

    pthread_mutex_lock(&LOCK);
    r = set_string(hnd(env, jh), jstr(env, jkey, key, sizeof key), jstr(env, jval, val, sizeof val));
    pthread_mutex_unlock(&LOCK);
    return r;
}

JNIEXPORT jint FN(MV_1CC_1SetCommandValue)(JNIEnv *env, jclass cls, jobject jh, jstring jkey)
{
    Hnd *o;
    Camera *c;
    READ(IFT_CMD)
    c = h->cam;
    if (i == F_TRIGGER_SOFTWARE)
        trigger(c);
    while (i == F_RESET) {
        for (o = HANDLES; o && !(o->cam == c && o->open && !o->lost); o = o->next)
            ;
        if (!o)
            break;
        pthread_mutex_unlock(&LOCK);
        lose(env, o);
        pthread_mutex_lock(&LOCK);
    }
    DONE;
}

/* Node description */

static int make_xml(Camera *c, char *x, int size)
{
    static const char *TYPES[] = { [IFT_INT] = "Integer", [IFT_BOOL] = "Boolean", [IFT_CMD] = "Command",
        [IFT_FLOAT] = "Float", [IFT_STR] = "String", [IFT_ENUM] = "Enumeration" };
    static const char *MODES[] = { "NI", "NA", "WO", "RO", "RW" };
    const Entry *e;
    int i, n;

    n = snprintf(x, size, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
        "<RegisterDescription ModelName=\"%s\" VendorName=\"%s\">\n", c->model, MANUFACTURER);
    for (i = 0; i < NFEAT; i++) {
        const Feature *f = &FEATURES[i];
        n += snprintf(x + n, size - n, "  <%s Name=\"%s\" AccessMode=\"%s\"%s>\n", TYPES[f->type], f->name,
            MODES[access_mode(c, i)], f->entries ? "" : "/");
        for (e = f->entries; e && e->name; e++)
            n += snprintf(x + n, size - n, "    <EnumEntry Name=\"%s\" Value=\"%d\"/>\n", e->name, e->value);
        if (f->entries)
            n += snprintf(x + n, size - n, "  </%s>\n", TYPES[f->type]);
    }
    return n + snprintf(x + n, size - n, "</RegisterDescription>\n");
}

JNIEXPORT jint FN(MV_1XML_1GetGenICamXML)(JNIEnv *env, jclass cls, jobject jh, jbyteArray data, jobject size)
{
    char x[8192];
    Hnd *h = hnd(env, jh);
    int n, r;

    pthread_mutex_lock(&LOCK);
    r = check_open(h);
    n = r ? 0 : make_xml(h->cam, x, sizeof x);
    pthread_mutex_unlock(&LOCK);
    if (r)
        return r;
    box(env, size, "I", (jvalue){ .i = n });
    if (!data || (*env)->GetArrayLength(env, data) < n)
        return MV_E_NOENOUGH_BUF;
    (*env)->SetByteArrayRegion(env, data, 0, n, (jbyte *)x);
    return MV_OK;
}

/* The feature index of a node, or -1 with CameraControlException thrown. */
static int node(JNIEnv *env, jobject jh, jstring jname, int *am)
{
    char name[64];
    Hnd *h = hnd(env, jh);
    int r, i = -1;

    pthread_mutex_lock(&LOCK);
    r = check_open(h);
    if (!r && (i = find_feature(jstr(env, jname, name, sizeof name))) < 0)
        r = MV_E_PARAMETER;
    if (!r)
        *am = access_mode(h->cam, i);
    pthread_mutex_unlock(&LOCK);
    if (r)
        throw_cc(env, r, "no such node");
    return r ? -1 : i;
}

JNIEXPORT jobject FN(MV_1XML_1GetNodeInterfaceType)(JNIEnv *env, jclass cls, jobject jh, jstring name)
{
    int am, i = node(env, jh, name, &am);

    if (i < 0)
        return NULL;
    return enum_of(env, (*env)->FindClass(env, "TorlaLix/MvCameraControlDefines$MV_XML_InterfaceType"), FEATURES[i].type);
}

JNIEXPORT jobject FN(MV_1XML_1GetNodeAccessMode)(JNIEnv *env, jclass cls, jobject jh, jstring name)
{
    int am, i = node(env, jh, name, &am);

    if (i < 0)
        return NULL;
    return enum_of(env, (*env)->FindClass(env, "TorlaLix/MvCameraControlDefines$MV_XML_AccessMode"), am);
}

/* Feature files */

JNIEXPORT jint FN(MV_1CC_1FeatureSave)(JNIEnv *env, jclass cls, jobject jh, jstring jpath)
{
    char path[4096];
    Hnd *h = hnd(env, jh);
    FILE *f = NULL;
    int i, r;

    pthread_mutex_lock(&LOCK);
    r = check_open(h);
    if (!r && !(f = fopen(jstr(env, jpath, path, sizeof path) ? path : "", "w")))
        r = MV_E_PARAMETER;
    for (i = 0; !r && i < NFEAT; i++) {
        Value *v = &h->cam->val[i];
        const Feature *ft = &FEATURES[i];
        if (access_mode(h->cam, i) != AM_RW)
            continue;
        if (ft->type == IFT_STR)
            fprintf(f, "%s %s\n", ft->name, v->s);
        else if (ft->type == IFT_ENUM)
            fprintf(f, "%s %s\n", ft->name, entry(i, NULL, (int)v->n)->name);
        else
            fprintf(f, "%s %.9g\n", ft->name, v->n);
    }
    if (f)
        fclose(f);
    pthread_mutex_unlock(&LOCK);
    return r;
}

JNIEXPORT jint FN(MV_1CC_1FeatureLoad)(JNIEnv *env, jclass cls, jobject jh, jstring jpath)
{
    char path[4096], line[256], *val;
    Hnd *h = hnd(env, jh);
    FILE *f = NULL;
    int i, r, e;

    pthread_mutex_lock(&LOCK);
    r = check_open(h);
    if (!r && !(f = fopen(jstr(env, jpath, path, sizeof path) ? path : "", "r")))
        r = MV_E_PARAMETER;
    while (f && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        val = strchr(line, ' ');
        if (!val)
            continue;
        *val++ = 0;
        i = find_feature(line);
        if (i < 0)
            e = MV_E_PARAMETER;
        else if (FEATURES[i].type == IFT_STR)
            e = set_string(h, line, val);
        else if (FEATURES[i].type == IFT_ENUM)
            e = set_entry(h, line, val);
        else
            e = set_number(h, line, FEATURES[i].type, strtod(val, NULL));
        r = r ? r : e;
    }
    if (f && ferror(f))
        r = MV_E_PARAMETER;
    if (f)
        fclose(f);
    pthread_mutex_unlock(&LOCK);
    return r;
}

/* Device files */

static unsigned char *read_file(const char *path, long *len)
{
    FILE *f = path ? fopen(path, "rb") : NULL;
    unsigned char *b;

    if (!f)
        return NULL;
    fseek(f, 0, SEEK_END);
    *len = ftell(f);
    rewind(f);
    b = malloc(*len + 1);
    *len = fread(b, 1, *len, f);
    if (ferror(f)) {
        free(b);
        b = NULL;
    }
    fclose(f);
    return b;
}

static DevFile *dev_file(Camera *c, const char *name, int make)
{
    int i;

    for (i = 0; i < 8; i++)
        if (c->files[i].data && !strcmp(c->files[i].name, name))
            return &c->files[i];
    for (i = 0; make && i < 8; i++)
        if (!c->files[i].data)
            return &c->files[i];
    return NULL;
}

static int file_access(JNIEnv *env, jobject jh, jobject fa, int write)
{
    char user[4096], dev[64];
    Hnd *h = hnd(env, jh);
    DevFile *d;
    unsigned char *b = NULL;
    long len = 0;
    FILE *f;
    int r = check_open(h);

    if (r)
        return r;
    if (!fa || !gets_(env, fa, "userFileName", user, sizeof user) || !gets_(env, fa, "devFileName", dev, sizeof dev))
        return MV_E_PARAMETER;
    if (write && !(b = read_file(user, &len)))
        return MV_E_PARAMETER;
    pthread_mutex_lock(&LOCK);
    d = dev_file(h->cam, dev, write);
    if (!d)
        r = write ? MV_E_RESOURCE : MV_E_PARAMETER;
    else if (write) {
        free(d->data);
        snprintf(d->name, sizeof d->name, "%s", dev);
        d->data = b;
        d->len = len;
        b = NULL;
    } else if ((f = fopen(user, "wb"))) {
        len = fwrite(d->data, 1, d->len, f);
        fclose(f);
    } else
        r = MV_E_PARAMETER;
    if (!r)
        h->fa_done = h->fa_total = len;
    pthread_mutex_unlock(&LOCK);
    free(b);
    return r;
}

JNIEXPORT jint FN(MV_1CC_1FileAccessWrite)(JNIEnv *env, jclass cls, jobject jh, jobject fa)
{
    return file_access(env, jh, fa, 1);
}

JNIEXPORT jint FN(MV_1CC_1FileAccessRead)(JNIEnv *env, jclass cls, jobject jh, jobject fa)
{
    return file_access(env, jh, fa, 0);
}

JNIEXPORT jint FN(MV_1CC_1GetFileAccessProgress)(JNIEnv *env, jclass cls, jobject jh, jobject p)
{
    Hnd *h = hnd(env, jh);
    int r = check_open(h);

    if (r)
        return r;
    if (!p)
        return MV_E_PARAMETER;
    setj(env, p, "completed", h->fa_done);
    setj(env, p, "total", h->fa_total);
    return MV_OK;
}

/* Device memory */

static int memory(JNIEnv *env, jobject jh, jbyteArray buf, jlong addr, jlong len, int write)
{
    Hnd *h = hnd(env, jh);
    int r = check_open(h);

    if (r)
        return r;
    if (!buf || addr < 0 || len < 0 || addr > (jlong)sizeof h->cam->mem - len || len > (*env)->GetArrayLength(env, buf))
        return MV_E_PARAMETER;
    pthread_mutex_lock(&LOCK);
    if (write)
        (*env)->GetByteArrayRegion(env, buf, 0, (jsize)len, (jbyte *)h->cam->mem + addr);
    else
        (*env)->SetByteArrayRegion(env, buf, 0, (jsize)len, (jbyte *)h->cam->mem + addr);
    pthread_mutex_unlock(&LOCK);
    return MV_OK;
}

JNIEXPORT jint FN(MV_1CC_1ReadMemory)(JNIEnv *env, jclass cls, jobject jh, jbyteArray buf, jlong addr, jlong len)
{
    return memory(env, jh, buf, addr, len, 0);
}

JNIEXPORT jint FN(MV_1CC_1WriteMemory)(JNIEnv *env, jclass cls, jobject jh, jbyteArray buf, jlong addr, jlong len)
{
    return memory(env, jh, buf, addr, len, 1);
}

/* Firmware upgrade */

JNIEXPORT jint FN(MV_1CC_1OpenDeviceForUpgrade)(JNIEnv *env, jclass cls, jobject jh, jint type, jint mode)
{
    Hnd *h = hnd(env, jh), *victim;
    int r;

    pthread_mutex_lock(&LOCK);
    r = !h ? MV_E_HANDLE : (h->open || h->upgrade) ? MV_E_CALLORDER : may_open(h->cam, mode, 0, h, &victim);
    if (!r && victim)
        r = MV_E_RESOURCE;
    if (!r) {
        h->upgrade = 1;
        h->mode = mode;
        h->upgrade_pct = 0;
    }
    pthread_mutex_unlock(&LOCK);
    return r;
}

JNIEXPORT jint FN(MV_1CC_1LocalUpgrade)(JNIEnv *env, jclass cls, jobject jh, jstring jpath)
{
    char path[4096];
    Hnd *h = hnd(env, jh);
    unsigned char *b;
    long len, done = 0, n;
    FILE *f;

    if (!h)
        return MV_E_HANDLE;
    if (!h->upgrade)
        return MV_E_CALLORDER;
    if (!jstr(env, jpath, path, sizeof path) || !(f = fopen(path, "rb")))
        return MV_E_PARAMETER;
    fseek(f, 0, SEEK_END);
    len = ftell(f);
    rewind(f);
    b = malloc(len + 1);
    while ((n = fread(b + done, 1, len - done < 4096 ? len - done : 4096, f)) > 0) {
        done += n;
        h->upgrade_pct = (int)(done * 100 / len);
    }
    n = ferror(f);
    fclose(f);
    if (n) {
        free(b);
        return MV_E_PARAMETER;
    }
    pthread_mutex_lock(&LOCK);
    free(h->cam->firmware);
    h->cam->firmware = b;
    h->cam->firmware_len = done;
    h->upgrade_pct = 100;
    pthread_mutex_unlock(&LOCK);
    return MV_OK;
}

JNIEXPORT jint FN(MV_1CC_1GetUpgradeProcess)(JNIEnv *env, jclass cls, jobject jh, jobject pct)
{
    Hnd *h = hnd(env, jh);

    if (!h)
        return MV_E_HANDLE;
    box(env, pct, "I", (jvalue){ .i = h->upgrade_pct });
    return MV_OK;
}
