/*
 * Stand-in for the camera runtime's native library TorlaLix: GigE transport settings, IP
 * configuration, action commands, and GenTL access with the stand-in as the producer. No call
 * sends a packet: the virtual GigE camera lives in this library.
 */
#include <arpa/inet.h>
#include <stddef.h>
#include <string.h>
#include <sys/stat.h>
#include "camera.h"

static int gige(Hnd *h)
{
    int r = check_open(h);

    return r ? r : h->cam->layer != MV_GIGE_DEVICE ? MV_E_SUPPORT : MV_OK;
}

/* Sets the int of h at offset off to v, when v is in lo..hi. */
static int set_param(JNIEnv *env, jobject jh, size_t off, int v, int lo, int hi)
{
    Hnd *h = hnd(env, jh);
    int r = gige(h);

    if (r)
        return r;
    if (v < lo || v > hi)
        return MV_E_PARAMETER;
    *(int *)((char *)h + off) = v;
    return MV_OK;
}

static int get_param(JNIEnv *env, jobject jh, size_t off, jobject out)
{
    Hnd *h = hnd(env, jh);
    int r = gige(h);

    if (r)
        return r;
    if (!out)
        return MV_E_PARAMETER;
    box(env, out, "I", (jvalue){ .i = *(int *)((char *)h + off) });
    return MV_OK;
}

#define SET(field, lo, hi) return set_param(env, jh, offsetof(Hnd, field), v, lo, hi)
#define GET(field) return get_param(env, jh, offsetof(Hnd, field), out)

JNIEXPORT jint FN(MV_1CC_1GetOptimalPacketSize)(JNIEnv *env, jclass cls, jobject jh)
{
    int r = gige(hnd(env, jh));

    return r ? r : (int)FEATURES[F_PACKET].max;
}

JNIEXPORT jint FN(MV_1GIGE_1SetResend__LTorlaLix_MvCameraControlDefines_00024Handle_2I)(JNIEnv *env, jclass cls, jobject jh, jint v)
{
    SET(resend, 0, 1);
}

JNIEXPORT jint FN(MV_1GIGE_1SetResend__LTorlaLix_MvCameraControlDefines_00024Handle_2III)(JNIEnv *env, jclass cls, jobject jh, jint v, jint percent, jint timeout)
{
    Hnd *h = hnd(env, jh);
    int r = gige(h);

    if (r)
        return r;
    if (v < 0 || v > 1 || percent < 0 || percent > 100 || timeout < 0 || timeout > 10000)
        return MV_E_PARAMETER;
    h->resend = v;
    h->resend_percent = percent;
    h->resend_timeout = timeout;
    return MV_OK;
}

JNIEXPORT jint FN(MV_1GIGE_1SetResendMaxRetryTimes)(JNIEnv *env, jclass cls, jobject jh, jint v)
{
    SET(retry_times, 0, 100);
}

JNIEXPORT jint FN(MV_1GIGE_1GetResendMaxRetryTimes)(JNIEnv *env, jclass cls, jobject jh, jobject out)
{
    GET(retry_times);
}

JNIEXPORT jint FN(MV_1GIGE_1SetResendTimeInterval)(JNIEnv *env, jclass cls, jobject jh, jint v)
{
    SET(retry_interval, 1, 1000);
}

JNIEXPORT jint FN(MV_1GIGE_1GetResendTimeInterval)(JNIEnv *env, jclass cls, jobject jh, jobject out)
{
    GET(retry_interval);
}

JNIEXPORT jint FN(MV_1GIGE_1SetGvspTimeout)(JNIEnv *env, jclass cls, jobject jh, jint v)
{
    SET(gvsp_timeout, 10, 10000);
}

JNIEXPORT jint FN(MV_1GIGE_1GetGvspTimeout)(JNIEnv *env, jclass cls, jobject jh, jobject out)
{
    GET(gvsp_timeout);
}

JNIEXPORT jint FN(MV_1GIGE_1SetGvcpTimeout)(JNIEnv *env, jclass cls, jobject jh, jint v)
{
    SET(gvcp_timeout, 0, 10000);
}

JNIEXPORT jint FN(MV_1GIGE_1GetGvcpTimeout)(JNIEnv *env, jclass cls, jobject jh, jobject out)
{
    GET(gvcp_timeout);
}

JNIEXPORT jint FN(MV_1GIGE_1SetRetryGvcpTimes)(JNIEnv *env, jclass cls, jobject jh, jint v)
{
    SET(gvcp_retry, 0, 100);
}

JNIEXPORT jint FN(MV_1GIGE_1GetRetryGvcpTimes)(JNIEnv *env, jclass cls, jobject jh, jobject out)
{
    GET(gvcp_retry);
}

JNIEXPORT jint FN(MV_1GIGE_1SetTransmissionType)(JNIEnv *env, jclass cls, jobject jh, jobject p)
{
    Hnd *h = hnd(env, jh);
    int r = gige(h), type, ip;

    if (r)
        return r;
    if (!p)
        return MV_E_PARAMETER;
    type = enum_value(env, geto(env, p, "transmissionType", DEF("MV_GIGE_TRANSMISSION_TYPE")));
    ip = geti(env, p, "nDestIp");
    if (type < 0 || ((type & 0xFFFF) == 1 && !ip))
        return MV_E_PARAMETER;
    pthread_mutex_lock(&LOCK);
    h->trans_type = type;
    h->dest_ip = ip;
    pthread_mutex_unlock(&LOCK);
    return MV_OK;
}

static int ipv4(JNIEnv *env, jstring s, char *buf)
{
    struct in_addr a;

    return jstr(env, s, buf, 64) && inet_pton(AF_INET, buf, &a) == 1;
}

JNIEXPORT jint FN(MV_1GIGE_1ForceIp)(JNIEnv *env, jclass cls, jobject jh, jstring ip, jstring mask, jstring gateway)
{
    char i[64], m[64], g[64];
    Hnd *h = hnd(env, jh);

    if (!h)
        return MV_E_HANDLE;
    if (h->cam->layer != MV_GIGE_DEVICE)
        return MV_E_SUPPORT;
    if (h->open || h->upgrade)
        return MV_E_CALLORDER;
    if (!ipv4(env, ip, i) || !ipv4(env, mask, m) || !ipv4(env, gateway, g))
        return MV_E_PARAMETER;
    pthread_mutex_lock(&LOCK);
    strcpy(h->cam->ip, i);
    strcpy(h->cam->mask, m);
    strcpy(h->cam->gateway, g);
    pthread_mutex_unlock(&LOCK);
    return MV_OK;
}

JNIEXPORT jint FN(MV_1GIGE_1SetIpConfig)(JNIEnv *env, jclass cls, jobject jh, jobject type)
{
    Hnd *h = hnd(env, jh);

    if (!h)
        return MV_E_HANDLE;
    if (h->cam->layer != MV_GIGE_DEVICE)
        return MV_E_SUPPORT;
    if (h->lost)
        return MV_E_PRECONDITION;
    if (!type)
        return MV_E_PARAMETER;
    h->cam->ip_config = enum_value(env, type);
    return MV_OK;
}

JNIEXPORT jint FN(MV_1GIGE_1IssueActionCommand)(JNIEnv *env, jclass cls, jobject info, jobject results)
{
    char addr[64];
    jobject list, res;
    jclass k;
    unsigned key, group, mask;
    int i, n = 0;

    if (!info || !results || !ipv4(env, geto(env, info, "pBroadcastAddress", "Ljava/lang/String;"), addr))
        return MV_E_PARAMETER;
    key = geti(env, info, "nDeviceKey");
    group = geti(env, info, "nGroupKey");
    mask = geti(env, info, "nGroupMask");
    list = geto(env, results, "pResults", "Ljava/util/ArrayList;");
    k = (*env)->GetObjectClass(env, list);
    (*env)->CallVoidMethod(env, list, (*env)->GetMethodID(env, k, "clear", "()V"));
    pthread_mutex_lock(&LOCK);
    for (i = 0; i < 2; i++) {
        Value *v = CAMS[i].val;
        if (CAMS[i].layer != MV_GIGE_DEVICE || (unsigned)v[F_ACTION_DEVICE].n != key
            || (unsigned)v[F_ACTION_GROUP].n != group || !((unsigned)v[F_ACTION_MASK].n & mask))
            continue;
        res = new_object(env, "MV_ACTION_CMD_RESULT");
        sets(env, res, "strDeviceAddress", CAMS[i].ip);
        seti(env, res, "nStatus", MV_OK);
        list_add(env, list, res);
        n++;
    }
    pthread_mutex_unlock(&LOCK);
    seti(env, results, "nNumResults", n);
    return MV_OK;
}

/* GenTL: each path loaded so far is a producer; its one interface is named after the file */

static char *CTI[16];
static int NCTI;

static void interface_id(int i, char *id, int size)
{
    const char *base = strrchr(CTI[i], '/');

    snprintf(id, size, "IF_%s", base ? base + 1 : CTI[i]);
}

JNIEXPORT jobject FN(MV_1CC_1EnumInterfacesByGenTL)(JNIEnv *env, jclass cls, jstring jpath)
{
    char path[4096], id[4100];
    struct stat st;
    jobject list, o;
    int i;

    if (!jstr(env, jpath, path, sizeof path) || stat(path, &st) || !S_ISREG(st.st_mode)) {
        throw_cc(env, MV_E_LOAD_LIBRARY, "no GenTL producer at that path");
        return NULL;
    }
    pthread_mutex_lock(&LOCK);
    for (i = 0; i < NCTI && strcmp(CTI[i], path); i++)
        ;
    if (i == NCTI && NCTI < 16)
        CTI[NCTI++] = strdup(path);
    pthread_mutex_unlock(&LOCK);
    if (i == 16) {
        throw_cc(env, MV_E_RESOURCE, "too many GenTL producers");
        return NULL;
    }
    list = new_list(env);
    o = new_object(env, "MV_GENTL_IF_INFO");
    interface_id(i, id, sizeof id);
    sets(env, o, "interfaceID", id);
    sets(env, o, "displayName", id + 3);
    sets(env, o, "TLType", "Mixed");
    seti(env, o, "ctiIndex", i);
    list_add(env, list, o);
    return list;
}

JNIEXPORT jobject FN(MV_1CC_1EnumDevicesByGenTL)(JNIEnv *env, jclass cls, jobject info)
{
    char id[4100], given[4100], name[128];
    jobject list, o;
    Camera *c;
    int i, k = info ? geti(env, info, "ctiIndex") : -1;

    pthread_mutex_lock(&LOCK);
    if (k >= 0 && k < NCTI)
        interface_id(k, id, sizeof id);
    pthread_mutex_unlock(&LOCK);
    if (k < 0 || k >= NCTI || !gets_(env, info, "interfaceID", given, sizeof given) || strcmp(id, given)) {
        throw_cc(env, MV_E_PARAMETER, "no such GenTL interface");
        return NULL;
    }
    list = new_list(env);
    pthread_mutex_lock(&LOCK);
    for (i = 0; i < 2; i++) {
        c = &CAMS[i];
        o = new_object(env, "MV_GENTL_DEV_INFO");
        snprintf(name, sizeof name, "%s (%s)", c->model, c->serial);
        sets(env, o, "interfaceID", id);
        sets(env, o, "deviceID", c->serial);
        sets(env, o, "vendorName", MANUFACTURER);
        sets(env, o, "modelName", c->model);
        sets(env, o, "TLType", c->layer == MV_GIGE_DEVICE ? "GEV" : "U3V");
        sets(env, o, "displayName", name);
        sets(env, o, "userDefinedName", c->val[F_USER_ID].s);
        sets(env, o, "serialNumber", c->serial);
        sets(env, o, "deviceVersion", "1.0.0");
        seti(env, o, "ctiIndex", k);
        list_add(env, list, o);
    }
    pthread_mutex_unlock(&LOCK);
    return list;
}

JNIEXPORT jobject FN(MV_1CC_1CreateHandleByGenTL)(JNIEnv *env, jclass cls, jobject info)
{
    char tl[8], serial[64];
    Camera *c = NULL;

    if (info && gets_(env, info, "TLType", tl, sizeof tl))
        c = find_camera(strcmp(tl, "GEV") ? MV_USB_DEVICE : MV_GIGE_DEVICE, gets_(env, info, "serialNumber", serial, sizeof serial));
    if (!c) {
        throw_cc(env, MV_E_PARAMETER, "the info names no camera");
        return NULL;
    }
    return new_handle(env, c, 0);
}
