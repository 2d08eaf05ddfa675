/*
 * Stand-in for the camera runtime's native library TorlaLix and the cameras it drives.
 * It implements the natives of TorlaLix.MvCameraControl over JNI and simulates two virtual
 * cameras, one GigE and one USB3, in memory. It is not the real runtime.
 */
#ifndef CAMERA_H
#define CAMERA_H

#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include "TorlaLix_MvCameraControl.h"

#define FN(n) JNICALL Java_TorlaLix_MvCameraControl_##n
#define DEF(n) "LTorlaLix/MvCameraControlDefines$" n ";"

#define MV_OK 0
#define MV_E_HANDLE ((int)0x80000000)
#define MV_E_SUPPORT ((int)0x80000001)
#define MV_E_CALLORDER ((int)0x80000003)
#define MV_E_PARAMETER ((int)0x80000004)
#define MV_E_RESOURCE ((int)0x80000006)
#define MV_E_NODATA ((int)0x80000007)
#define MV_E_PRECONDITION ((int)0x80000008)
#define MV_E_NOENOUGH_BUF ((int)0x8000000A)
#define MV_E_LOAD_LIBRARY ((int)0x8000000C)

#define MV_GIGE_DEVICE 1
#define MV_USB_DEVICE 4
#define MV_ACCESS_Monitor 7
#define EXCEPTION_DEV_DISCONNECT 0x00008001

#define PIX_MONO8 0x01080001
#define PIX_BAYERGR8 0x01080008
#define PIX_BAYERRG8 0x01080009
#define PIX_BAYERGB8 0x0108000A
#define PIX_BAYERBG8 0x0108000B
#define PIX_RGB8 0x02180014
#define PIX_BGR8 0x02180015
#define PIX_HB_MONO8 ((int)0x81080001)

/* interface types and access modes, as MV_XML_InterfaceType and MV_XML_AccessMode */
#define IFT_INT 2
#define IFT_BOOL 3
#define IFT_CMD 4
#define IFT_FLOAT 5
#define IFT_STR 6
#define IFT_ENUM 9
#define AM_NI 0
#define AM_WO 2
#define AM_RO 3
#define AM_RW 4

typedef struct {
    const char *name;
    int value;
} Entry;

typedef struct {
    const char *name;
    int type, access, gige_only;
    double min, max, inc, def;
    const Entry *entries;
} Feature;

enum {
    F_WIDTH, F_HEIGHT, F_PAYLOAD, F_PACKET, F_ACTION_DEVICE, F_ACTION_GROUP, F_ACTION_MASK,
    F_PIXEL, F_TRIGGER_MODE, F_TRIGGER_SOURCE, F_EXPOSURE, F_GAIN, F_RATE, F_RATE_ENABLE,
    F_USER_ID, F_MODEL, F_SERIAL, F_TRIGGER_SOFTWARE, F_RESET, NFEAT
};

typedef struct {
    double n;
    char s[64];
} Value;

typedef struct {
    char name[64];
    unsigned char *data;
    long len;
} DevFile;

typedef struct {
    int layer;
    const char *model, *serial;
    char ip[16], mask[16], gateway[16];
    int ip_config;
    Value val[NFEAT];
    unsigned char mem[65536];
    DevFile files[8];
    unsigned char *firmware;
    long firmware_len;
} Camera;

typedef struct Frame {
    struct Frame *next;
    unsigned char *data;
    int len, w, h, pix, avg;
    unsigned num;
    unsigned long long dev_ts, host_ts;
    float exposure, gain;
} Frame;

typedef struct {
    FILE *f;
    int w, h, pix, bitrate, frames, cap;
    float fps;
    long movi;
    unsigned *index;            /* offset and size of each frame */
} Record;

typedef struct Hnd {
    struct Hnd *next;
    Camera *cam;
    jobject self;               /* global ref to the Java Handle */
    int log, open, upgrade, upgrade_pct, mode, lost;
    short key;
    long long fa_done, fa_total;
    int resend, resend_percent, resend_timeout, retry_times, retry_interval;
    int gvsp_timeout, gvcp_timeout, gvcp_retry, trans_type, dest_ip;
    int bayer_quality;
    pthread_t thread;
    pthread_cond_t cond;
    int grabbing, stop, triggers, nodes, queued, dropped, recv_frames;
    long long recv_bytes;
    unsigned frame_no;
    Frame *queue, *held;
    jobject image_cb, exception_cb, event_cb;
    int image_kind, exception_kind, event_kind;     /* 1: the kind that also gets the Handle */
    Record rec;
} Hnd;

extern pthread_mutex_t LOCK;
extern JavaVM *VM;
extern Camera CAMS[2];
extern Hnd *HANDLES;
extern const Feature FEATURES[NFEAT];
extern jclass C_PIXEL, C_FRAME_INFO, C_EVENT_INFO;
#define MANUFACTURER "VirtualCam"

/* JNI helpers (camera.c) */
jfieldID fid(JNIEnv *env, jobject o, const char *name, const char *sig);
int geti(JNIEnv *env, jobject o, const char *name);
int getsh(JNIEnv *env, jobject o, const char *name);
void seti(JNIEnv *env, jobject o, const char *name, int v);
void setj(JNIEnv *env, jobject o, const char *name, jlong v);
void setsh(JNIEnv *env, jobject o, const char *name, int v);
void setf(JNIEnv *env, jobject o, const char *name, float v);
void sets(JNIEnv *env, jobject o, const char *name, const char *v);
char *gets_(JNIEnv *env, jobject o, const char *name, char *buf, int size);
jobject geto(JNIEnv *env, jobject o, const char *name, const char *sig);
void seto(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v);
char *jstr(JNIEnv *env, jstring s, char *buf, int size);
int enum_value(JNIEnv *env, jobject e);
jobject enum_of(JNIEnv *env, jclass cls, int v);
jobject new_object(JNIEnv *env, const char *name);
jobject new_list(JNIEnv *env);
void list_add(JNIEnv *env, jobject list, jobject o);
unsigned char *get_bytes(JNIEnv *env, jobject o, const char *name, int *len);
void box(JNIEnv *env, jobject b, const char *sig, jvalue v);
void throw_cc(JNIEnv *env, int code, const char *msg);

/* handles and cameras (camera.c) */
Hnd *hnd(JNIEnv *env, jobject h);
int check_open(Hnd *h);
Camera *find_camera(int layer, const char *serial);
int may_open(Camera *c, int mode, short key, Hnd *self, Hnd **victim);
jobject new_handle(JNIEnv *env, Camera *c, int log);
void fill_device_info(JNIEnv *env, jobject info, Camera *c);
void lose(JNIEnv *env, Hnd *h);
void log_line(Hnd *h, const char *what);

/* features (features.c) */
long long payload(Camera *c);
int cam_grabbing(Camera *c);
int access_mode(Camera *c, int i);

/* grabbing (grab.c) */
void grab_stop(Hnd *h);
void trigger(Camera *c);
void wake(Camera *c);
void fill_frame_info(JNIEnv *env, jobject info, Frame *f, int len);

/* image work (image.c) */
int pix_bytes(int pix);
int convert(const unsigned char *src, int w, int h, int spix, unsigned char *dst, int dpix, int quality);
unsigned char *make_bmp(const unsigned char *data, int size, int w, int h, int pix, int quality, int *len);
unsigned char *hb_encode(const unsigned char *mono, Frame *f, int *len);
int hb_decode(const unsigned char *src, int len, unsigned char *dst, int cap, unsigned *head);

#endif
