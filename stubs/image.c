/*
 * Stand-in for the camera runtime's native library TorlaLix: image processing on buffers that
 * the caller gives. PNG and JPEG come from stb_image_write, TIFF from libtiff; BMP, AVI and the
 * HB packing (run-length coded Mono8 behind a short header) are written here.
 */
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <stb_image_write.h>
#include <tiffio.h>
#include "camera.h"

#define HB_HEADER 36
#define AVI_HEADER 224
#define MOVI 220

typedef struct {
    unsigned char *data;
    int len;
} Buf;

static void grow(void *ctx, void *data, int size)
{
    Buf *b = ctx;

    b->data = realloc(b->data, b->len + size);
    memcpy(b->data + b->len, data, size);
    b->len += size;
}

static void le16(unsigned char *p, unsigned v)
{
    p[0] = v;
    p[1] = v >> 8;
}

static void le32(unsigned char *p, unsigned v)
{
    le16(p, v);
    le16(p + 2, v >> 16);
}

static unsigned rd32(const unsigned char *p)
{
    return p[0] | p[1] << 8 | p[2] << 16 | (unsigned)p[3] << 24;
}

int pix_bytes(int pix)
{
    switch (pix) {
    case PIX_MONO8: case PIX_BAYERGR8: case PIX_BAYERRG8: case PIX_BAYERGB8: case PIX_BAYERBG8: case PIX_HB_MONO8:
        return 1;
    case PIX_RGB8: case PIX_BGR8:
        return 3;
    }
    return 0;
}

/* The 2x2 colour pattern of a Bayer format, or NULL. */
static const char *bayer(int pix)
{
    switch (pix) {
    case PIX_BAYERRG8: return "RGGB";
    case PIX_BAYERGR8: return "GRBG";
    case PIX_BAYERGB8: return "GBRG";
    case PIX_BAYERBG8: return "BGGR";
    }
    return NULL;
}

/* Colour ch (0 R, 1 G, 2 B) at (x, y) of a mosaic: quality 0 takes the sample of that colour in
   the pixel's 2x2 cell, 1 and 2 the mean of the samples of that colour around it. */
static int demosaic(const unsigned char *s, int w, int h, const char *pat, int x, int y, int ch, int quality)
{
    static const char RGB[] = "RGB";
    int dx, dy, X, Y, sum = 0, n = 0;

    if (pat[(y & 1) * 2 + (x & 1)] == RGB[ch])
        return s[y * w + x];
    for (dy = 0; !quality && dy < 2; dy++)
        for (dx = 0; dx < 2; dx++) {
            X = (x & ~1) + dx;
            Y = (y & ~1) + dy;
            if (X < w && Y < h && pat[dy * 2 + dx] == RGB[ch])
                return s[Y * w + X];
        }
    for (dy = -1; dy <= 1; dy++)
        for (dx = -1; dx <= 1; dx++) {
            X = x + dx;
            Y = y + dy;
            if (X >= 0 && Y >= 0 && X < w && Y < h && pat[(Y & 1) * 2 + (X & 1)] == RGB[ch]) {
                sum += s[Y * w + X];
                n++;
            }
        }
    return n ? (sum + n / 2) / n : 0;
}

int convert(const unsigned char *src, int w, int h, int spix, unsigned char *dst, int dpix, int quality)
{
    const char *pat = bayer(spix);
    int i, ch, c[3], n = w * h;

    if (!(spix == PIX_MONO8 || pat || spix == PIX_RGB8 || spix == PIX_BGR8)
        || !(dpix == PIX_MONO8 || dpix == PIX_RGB8 || dpix == PIX_BGR8))
        return MV_E_SUPPORT;
    for (i = 0; i < n; i++) {
        for (ch = 0; ch < 3; ch++)
            c[ch] = spix == PIX_MONO8 ? src[i] : pat ? demosaic(src, w, h, pat, i % w, i / w, ch, quality)
                : src[i * 3 + (spix == PIX_BGR8 ? 2 - ch : ch)];
        if (dpix == PIX_MONO8)
            dst[i] = spix == PIX_MONO8 ? src[i] : (299 * c[0] + 587 * c[1] + 114 * c[2] + 500) / 1000;
        else
            for (ch = 0; ch < 3; ch++)
                dst[i * 3 + ch] = c[dpix == PIX_BGR8 ? 2 - ch : ch];
    }
    return MV_OK;
}

/* BMP file of the image: 8-bit grey for Mono8 (and HB_Mono8, unpacked), 24-bit colour otherwise. */
unsigned char *make_bmp(const unsigned char *data, int size, int w, int h, int pix, int quality, int *len)
{
    unsigned head[8];
    int grey = pix == PIX_MONO8 || pix == PIX_HB_MONO8, bytes = grey ? 1 : 3;
    int stride = (w * bytes + 3) & ~3, off = 54 + (grey ? 1024 : 0), y, i;
    unsigned char *img = malloc((size_t)w * h * bytes), *b;

    if (pix == PIX_HB_MONO8 ? hb_decode(data, size, img, w * h, head) < 0
        : grey ? (memcpy(img, data, (size_t)w * h), 0) : convert(data, w, h, pix, img, PIX_BGR8, quality)) {
        free(img);
        return NULL;
    }
    *len = off + stride * h;
    b = calloc(1, *len);
    b[0] = 'B';
    b[1] = 'M';
    le32(b + 2, *len);
    le32(b + 10, off);
    le32(b + 14, 40);
    le32(b + 18, w);
    le32(b + 22, h);
    le16(b + 26, 1);
    le16(b + 28, bytes * 8);
    le32(b + 34, stride * h);
    le32(b + 38, 2835);
    le32(b + 42, 2835);
    le32(b + 46, grey ? 256 : 0);
    for (i = 0; grey && i < 256; i++)
        b[54 + i * 4] = b[55 + i * 4] = b[56 + i * 4] = i;
    for (y = 0; y < h; y++)
        memcpy(b + off + (h - 1 - y) * stride, img + (size_t)y * w * bytes, w * bytes);
    free(img);
    return b;
}

static void tiff(Buf *b, const unsigned char *img, int w, int h, int comp)
{
    FILE *f = tmpfile();
    TIFF *t = TIFFFdOpen(dup(fileno(f)), "image.tif", "w");
    long n;
    int y;

    TIFFSetField(t, TIFFTAG_IMAGEWIDTH, w);
    TIFFSetField(t, TIFFTAG_IMAGELENGTH, h);
    TIFFSetField(t, TIFFTAG_SAMPLESPERPIXEL, comp);
    TIFFSetField(t, TIFFTAG_BITSPERSAMPLE, 8);
    TIFFSetField(t, TIFFTAG_PHOTOMETRIC, comp == 1 ? PHOTOMETRIC_MINISBLACK : PHOTOMETRIC_RGB);
    TIFFSetField(t, TIFFTAG_PLANARCONFIG, PLANARCONFIG_CONTIG);
    TIFFSetField(t, TIFFTAG_ROWSPERSTRIP, h);
    for (y = 0; y < h; y++)
        TIFFWriteScanline(t, (void *)(img + (size_t)y * w * comp), y, 0);
    TIFFClose(t);
    fseek(f, 0, SEEK_END);
    n = ftell(f);
    rewind(f);
    b->data = malloc(n);
    b->len = fread(b->data, 1, n, f);
    fclose(f);
}

/* The byte[] field name of p; *len is the part of it that the int field len_name counts. */
static unsigned char *input(JNIEnv *env, jobject p, const char *name, const char *len_name, int *len)
{
    unsigned char *b = get_bytes(env, p, name, len);
    int n = geti(env, p, len_name);

    if (n < *len)
        *len = n;
    return b;
}

/* Whether need bytes fit both the byte[] out and the int field size_name of p. */
static int fits(JNIEnv *env, jobject p, jbyteArray out, const char *size_name, int need)
{
    return out && need <= geti(env, p, size_name) && need <= (*env)->GetArrayLength(env, out);
}

/* Copies len bytes of b into out and sets the int field len_name of p to len. */
static void put(JNIEnv *env, jobject p, jbyteArray out, const char *len_name, const unsigned char *b, int len)
{
    (*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *)b);
    seti(env, p, len_name, len);
}

/* The image of a save parameter encoded as its imageType; NULL with *r set on a fault. */
static unsigned char *encode(JNIEnv *env, Hnd *h, jobject p, int *len, int *r)
{
    int size, w = getsh(env, p, "width"), ht = getsh(env, p, "height");
    int pix = enum_value(env, geto(env, p, "pixelType", DEF("MvGvspPixelType")));
    int type = enum_value(env, geto(env, p, "imageType", DEF("MV_SAVE_IAMGE_TYPE")));
    int quality = geti(env, p, "jpgQuality"), comp = pix == PIX_MONO8 ? 1 : 3;
    unsigned char *data = input(env, p, "data", "dataLen", &size), *img = NULL;
    Buf b = { 0 };

    *r = MV_OK;
    if (type < 1 || type > 4 || (type == 2 && (quality < 50 || quality > 99)) || w <= 0 || ht <= 0
        || !data || size < w * ht * pix_bytes(pix))
        *r = MV_E_PARAMETER;
    else if (type == 1 && !(b.data = make_bmp(data, size, w, ht, pix, h->bayer_quality, &b.len)))
        *r = MV_E_SUPPORT;
    else if (type > 1 && convert(data, w, ht, pix, img = malloc((size_t)w * ht * comp), comp == 1 ? PIX_MONO8 : PIX_RGB8, h->bayer_quality))
        *r = MV_E_SUPPORT;
    else if (type == 2)
        stbi_write_jpg_to_func(grow, &b, w, ht, comp, img, quality);
    else if (type == 3)
        stbi_write_png_to_func(grow, &b, w, ht, comp, img, w * comp);
    else if (type == 4)
        tiff(&b, img, w, ht, comp);
    free(img);
    free(data);
    *len = b.len;
    return b.data;
}

JNIEXPORT jint FN(MV_1CC_1SaveImage)(JNIEnv *env, jclass cls, jobject jh, jobject p)
{
    Hnd *h = hnd(env, jh);
    jbyteArray out;
    unsigned char *b;
    int len, r;

    if (!h)
        return MV_E_HANDLE;
    if (!p)
        return MV_E_PARAMETER;
    if (!(b = encode(env, h, p, &len, &r)))
        return r;
    out = geto(env, p, "imageBuffer", "[B");
    if (!fits(env, p, out, "bufferSize", len))
        r = MV_E_NOENOUGH_BUF;
    else {
        put(env, p, out, "imageLen", b, len);
    }
    free(b);
    return r;
}

JNIEXPORT jint FN(MV_1CC_1SaveImageToFile)(JNIEnv *env, jclass cls, jobject jh, jobject p)
{
    char path[4096];
    Hnd *h = hnd(env, jh);
    unsigned char *b;
    FILE *f;
    int len, r;

    if (!h)
        return MV_E_HANDLE;
    if (!p || !gets_(env, p, "imagePath", path, sizeof path) || !path[0])
        return MV_E_PARAMETER;
    if (!(b = encode(env, h, p, &len, &r)))
        return r;
    if ((f = fopen(path, "wb"))) {
        fwrite(b, 1, len, f);
        fclose(f);
    } else
        r = MV_E_PARAMETER;
    free(b);
    return r;
}

JNIEXPORT jint FN(MV_1CC_1ConvertPixelType)(JNIEnv *env, jclass cls, jobject jh, jobject p)
{
    Hnd *h = hnd(env, jh);
    int w, ht, spix, dpix, size, need, r;
    unsigned char *src, *dst;
    jbyteArray out;

    if (!h)
        return MV_E_HANDLE;
    if (!p)
        return MV_E_PARAMETER;
    w = getsh(env, p, "width");
    ht = getsh(env, p, "height");
    spix = enum_value(env, geto(env, p, "srcPixelType", DEF("MvGvspPixelType")));
    dpix = enum_value(env, geto(env, p, "dstPixelType", DEF("MvGvspPixelType")));
    need = w * ht * pix_bytes(dpix);
    if (convert(NULL, 0, 0, spix, NULL, dpix, 0))
        return MV_E_SUPPORT;
    src = input(env, p, "srcData", "srcDataLen", &size);
    out = geto(env, p, "dstBuffer", "[B");
    if (w <= 0 || ht <= 0 || !src || size < w * ht * pix_bytes(spix))
        r = MV_E_PARAMETER;
    else if (!fits(env, p, out, "dstBufferSize", need))
        r = MV_E_NOENOUGH_BUF;
    else {
        dst = malloc(need);
        r = convert(src, w, ht, spix, dst, dpix, h->bayer_quality);
        put(env, p, out, "dstLen", dst, need);
        free(dst);
    }
    free(src);
    return r;
}

JNIEXPORT jint FN(MV_1CC_1SetBayerCvtQuality)(JNIEnv *env, jclass cls, jobject jh, jlong q)
{
    Hnd *h = hnd(env, jh);

    if (!h)
        return MV_E_HANDLE;
    if (q < 0 || q > 2)
        return MV_E_PARAMETER;
    h->bayer_quality = (int)q;
    return MV_OK;
}

/* Rotation by angle 1..3 (90, 180, 270 degrees clockwise), or flip 11 (vertical) or 12 (horizontal). */
static int transform(JNIEnv *env, jobject jh, jobject p, int rotate)
{
    Hnd *h = hnd(env, jh);
    int pix, w, ht, op, bytes, n, size, x, y, dx, dy, dw;
    unsigned char *src, *dst;
    jbyteArray out;

    if (!h)
        return MV_E_HANDLE;
    if (!p)
        return MV_E_PARAMETER;
    pix = enum_value(env, geto(env, p, "enPixelType", DEF("MvGvspPixelType")));
    if (pix != PIX_MONO8 && pix != PIX_RGB8 && pix != PIX_BGR8)
        return MV_E_SUPPORT;
    op = rotate ? enum_value(env, geto(env, p, "enRotationAngle", DEF("MV_IMG_ROTATION_ANGLE")))
        : 10 + enum_value(env, geto(env, p, "enFlipType", DEF("MV_IMG_FLIP_TYPE")));
    w = geti(env, p, "nWidth");
    ht = geti(env, p, "nHeight");
    bytes = pix_bytes(pix);
    size = w * ht * bytes;
    src = input(env, p, "pSrcData", "nSrcDataLen", &n);
    out = geto(env, p, "pDstBuf", "[B");
    if (w <= 0 || ht <= 0 || !src || n < size || op < 1 || (op > 3 && op < 11) || op > 12) {
        free(src);
        return MV_E_PARAMETER;
    }
    if (!fits(env, p, out, "nDstBufSize", size)) {
        free(src);
        return MV_E_NOENOUGH_BUF;
    }
    dst = malloc(size);
    for (y = 0; y < ht; y++)
        for (x = 0; x < w; x++) {
            dw = op == 1 || op == 3 ? ht : w;
            dx = op == 1 ? ht - 1 - y : op == 2 || op == 12 ? w - 1 - x : op == 3 ? y : x;
            dy = op == 1 ? x : op == 2 || op == 11 ? ht - 1 - y : op == 3 ? w - 1 - x : y;
            memcpy(dst + ((size_t)dy * dw + dx) * bytes, src + ((size_t)y * w + x) * bytes, bytes);
        }
    put(env, p, out, "nDstBufLen", dst, size);
    free(dst);
    free(src);
    return MV_OK;
}

JNIEXPORT jint FN(MV_1CC_1RotateImage)(JNIEnv *env, jclass cls, jobject jh, jobject p)
{
    return transform(env, jh, p, 1);
}

JNIEXPORT jint FN(MV_1CC_1FlipImage)(JNIEnv *env, jclass cls, jobject jh, jobject p)
{
    return transform(env, jh, p, 0);
}

/* Recording: an AVI file of MJPG frames */

static void avi_header(Record *r, unsigned char *b, long file_len, long movi_end)
{
    unsigned frame = r->w * r->h * 3;

    memset(b, 0, AVI_HEADER);
    memcpy(b, "RIFF", 4);
    le32(b + 4, file_len - 8);
    memcpy(b + 8, "AVI LIST", 8);
    le32(b + 16, 192);
    memcpy(b + 20, "hdrlavih", 8);
    le32(b + 28, 56);
    le32(b + 32, (unsigned)(1e6 / r->fps));
    le32(b + 36, r->bitrate * 125);
    le32(b + 44, 0x10);
    le32(b + 48, r->frames);
    le32(b + 56, 1);
    le32(b + 60, frame);
    le32(b + 64, r->w);
    le32(b + 68, r->h);
    memcpy(b + 88, "LIST", 4);
    le32(b + 92, 116);
    memcpy(b + 96, "strlstrh", 8);
    le32(b + 104, 56);
    memcpy(b + 108, "vidsMJPG", 8);
    le32(b + 128, 1000);
    le32(b + 132, (unsigned)(r->fps * 1000 + 0.5f));
    le32(b + 140, r->frames);
    le32(b + 144, frame);
    le16(b + 160, r->w);
    le16(b + 162, r->h);
    memcpy(b + 164, "strf", 4);
    le32(b + 168, 40);
    le32(b + 172, 40);
    le32(b + 176, r->w);
    le32(b + 180, r->h);
    le16(b + 184, 1);
    le16(b + 186, 24);
    memcpy(b + 188, "MJPG", 4);
    le32(b + 192, frame);
    memcpy(b + 212, "LIST", 4);
    le32(b + 216, movi_end - MOVI);
    memcpy(b + 220, "movi", 4);
}

JNIEXPORT jint FN(MV_1CC_1StartRecord)(JNIEnv *env, jclass cls, jobject jh, jobject p)
{
    char path[4096];
    unsigned char head[AVI_HEADER];
    Hnd *h = hnd(env, jh);
    Record *r;
    int pix;

    if (!h)
        return MV_E_HANDLE;
    r = &h->rec;
    if (r->f)
        return MV_E_CALLORDER;
    if (!p)
        return MV_E_PARAMETER;
    pix = enum_value(env, geto(env, p, "enPixelType", DEF("MvGvspPixelType")));
    r->w = getsh(env, p, "nWidth");
    r->h = getsh(env, p, "nHeight");
    r->fps = (*env)->GetFloatField(env, p, fid(env, p, "fFrameRate", "F"));
    r->bitrate = geti(env, p, "nBitRate");
    r->pix = pix;
    r->frames = 0;
    if (enum_value(env, geto(env, p, "enRecordFmtType", DEF("MV_RECORD_FORMAT_TYPE"))) != 1
        || (pix != PIX_MONO8 && pix != PIX_RGB8 && pix != PIX_BGR8) || r->w <= 0 || r->h <= 0 || r->fps <= 0
        || !gets_(env, p, "strFilePath", path, sizeof path) || !(r->f = fopen(path, "wb+")))
        return MV_E_PARAMETER;
    avi_header(r, head, AVI_HEADER, AVI_HEADER);
    fwrite(head, 1, AVI_HEADER, r->f);
    return MV_OK;
}

JNIEXPORT jint FN(MV_1CC_1InputOneFrame)(JNIEnv *env, jclass cls, jobject jh, jobject p)
{
    Hnd *h = hnd(env, jh);
    Record *r;
    unsigned char *data, *img, chunk[8];
    Buf b = { 0 };
    int n, comp;

    if (!h)
        return MV_E_HANDLE;
    r = &h->rec;
    if (!r->f)
        return MV_E_CALLORDER;
    if (!p)
        return MV_E_PARAMETER;
    data = input(env, p, "pData", "nDataLen", &n);
    comp = pix_bytes(r->pix);
    if (!data || n < r->w * r->h * comp) {
        free(data);
        return MV_E_PARAMETER;
    }
    img = malloc((size_t)r->w * r->h * comp);
    convert(data, r->w, r->h, r->pix, img, comp == 1 ? PIX_MONO8 : PIX_RGB8, 0);
    stbi_write_jpg_to_func(grow, &b, r->w, r->h, comp, img, 90);
    if (r->frames == r->cap)
        r->index = realloc(r->index, (r->cap = r->cap * 2 + 16) * 2 * sizeof *r->index);
    r->index[r->frames * 2] = ftell(r->f) - MOVI;
    r->index[r->frames * 2 + 1] = b.len;
    r->frames++;
    memcpy(chunk, "00dc", 4);
    le32(chunk + 4, b.len);
    fwrite(chunk, 1, 8, r->f);
    fwrite(b.data, 1, b.len, r->f);
    if (b.len & 1)
        fputc(0, r->f);
    free(b.data);
    free(img);
    free(data);
    return MV_OK;
}

JNIEXPORT jint FN(MV_1CC_1StopRecord)(JNIEnv *env, jclass cls, jobject jh)
{
    Hnd *h = hnd(env, jh);
    Record *r;
    unsigned char head[AVI_HEADER], e[16];
    long movi_end;
    int i;

    if (!h)
        return MV_E_HANDLE;
    r = &h->rec;
    if (!r->f)
        return MV_E_CALLORDER;
    movi_end = ftell(r->f);
    memcpy(e, "idx1", 4);
    le32(e + 4, r->frames * 16);
    fwrite(e, 1, 8, r->f);
    for (i = 0; i < r->frames; i++) {
        memcpy(e, "00dc", 4);
        le32(e + 4, 0x10);
        le32(e + 8, r->index[i * 2]);
        le32(e + 12, r->index[i * 2 + 1]);
        fwrite(e, 1, 16, r->f);
    }
    avi_header(r, head, ftell(r->f), movi_end);
    rewind(r->f);
    fwrite(head, 1, AVI_HEADER, r->f);
    fclose(r->f);
    free(r->index);
    memset(r, 0, sizeof *r);
    return MV_OK;
}

/* Lens shading: a calibration is width, height, blocks across, blocks down, then a float gain a block */

/* The block of pixel (x, y) in a w x h image split into sw x sh blocks. */
static int block(int x, int y, int w, int h, int sw, int sh)
{
    return (y * sh / h) * sw + x * sw / w;
}

JNIEXPORT jint FN(MV_1CC_1LSCCalib)(JNIEnv *env, jclass cls, jobject jh, jobject p)
{
    Hnd *h = hnd(env, jh);
    int w, ht, sw, sh, target, pix, n, len, x, y, i;
    unsigned char *src, *b;
    double *sum, *count;
    float g;
    jbyteArray out;

    if (!h)
        return MV_E_HANDLE;
    if (!p)
        return MV_E_PARAMETER;
    w = geti(env, p, "width");
    ht = geti(env, p, "height");
    sw = geti(env, p, "secNumW");
    sh = geti(env, p, "secNumH");
    target = geti(env, p, "targetGray");
    pix = enum_value(env, geto(env, p, "pixelType", DEF("MvGvspPixelType")));
    if (pix != PIX_MONO8 && !bayer(pix))
        return MV_E_SUPPORT;
    src = input(env, p, "srcBuf", "srcBufLen", &n);
    if (!src || w <= 0 || ht <= 0 || sw < 1 || sh < 1 || sw > w || sh > ht || target < 1 || target > 255 || n < w * ht) {
        free(src);
        return MV_E_PARAMETER;
    }
    len = 16 + 4 * sw * sh;
    out = geto(env, p, "calibBuf", "[B");
    if (!fits(env, p, out, "calibBufSize", len)) {
        free(src);
        return MV_E_NOENOUGH_BUF;
    }
    sum = calloc(sw * sh, sizeof *sum);
    count = calloc(sw * sh, sizeof *count);
    for (y = 0; y < ht; y++)
        for (x = 0; x < w; x++) {
            i = block(x, y, w, ht, sw, sh);
            sum[i] += src[y * w + x];
            count[i]++;
        }
    b = malloc(len);
    le32(b, w);
    le32(b + 4, ht);
    le32(b + 8, sw);
    le32(b + 12, sh);
    for (i = 0; i < sw * sh; i++) {
        g = sum[i] ? (float)(target * count[i] / sum[i]) : 1;
        memcpy(b + 16 + 4 * i, &g, 4);
    }
    put(env, p, out, "calibBufLen", b, len);
    free(b);
    free(sum);
    free(count);
    free(src);
    return MV_OK;
}

JNIEXPORT jint FN(MV_1CC_1LSCCorrect)(JNIEnv *env, jclass cls, jobject jh, jobject p)
{
    Hnd *h = hnd(env, jh);
    int w, ht, sw, sh, n, m, x, y, v, r = MV_OK;
    unsigned char *src, *cal, *dst;
    float g;
    jbyteArray out;

    if (!h)
        return MV_E_HANDLE;
    if (!p)
        return MV_E_PARAMETER;
    w = geti(env, p, "width");
    ht = geti(env, p, "height");
    src = input(env, p, "srcBuf", "srcBufLen", &n);
    cal = input(env, p, "calibBuf", "calibBufLen", &m);
    sw = m >= 16 ? (int)rd32(cal + 8) : 0;
    sh = m >= 16 ? (int)rd32(cal + 12) : 0;
    out = geto(env, p, "dstBuf", "[B");
    if (!src || w <= 0 || ht <= 0 || n < w * ht || m < 16 || rd32(cal) != (unsigned)w
        || rd32(cal + 4) != (unsigned)ht || sw < 1 || sh < 1 || sw > w || sh > ht || m < 16 + 4 * sw * sh)
        r = MV_E_PARAMETER;
    else if (!fits(env, p, out, "dstBufSize", w * ht))
        r = MV_E_NOENOUGH_BUF;
    else {
        dst = malloc(w * ht);
        for (y = 0; y < ht; y++)
            for (x = 0; x < w; x++) {
                memcpy(&g, cal + 16 + 4 * block(x, y, w, ht, sw, sh), 4);
                v = (int)(src[y * w + x] * g + 0.5f);
                dst[y * w + x] = v > 255 ? 255 : v;
            }
        put(env, p, out, "dstBufLen", dst, w * ht);
        free(dst);
    }
    free(src);
    free(cal);
    return r;
}

/* HB: "HB01", then width, height, second count, cycle count, gain, exposure time, average
   brightness, frame counter (32 bits each), then (count, value) runs of Mono8 pixels */

unsigned char *hb_encode(const unsigned char *mono, Frame *f, int *len)
{
    int n = f->w * f->h, i, run;
    unsigned char *b = malloc(HB_HEADER + 2 * n), *p = b + HB_HEADER;

    memcpy(b, "HB01", 4);
    le32(b + 4, f->w);
    le32(b + 8, f->h);
    le32(b + 12, (unsigned)(f->dev_ts / 1000000));
    le32(b + 16, (unsigned)(f->dev_ts % 1000000));
    memcpy(b + 20, &f->gain, 4);
    memcpy(b + 24, &f->exposure, 4);
    le32(b + 28, f->avg);
    le32(b + 32, f->num);
    for (i = 0; i < n; i += run) {
        for (run = 1; i + run < n && run < 255 && mono[i + run] == mono[i]; run++)
            ;
        *p++ = run;
        *p++ = mono[i];
    }
    *len = p - b;
    return b;
}

/* Unpacks HB data into dst (cap bytes) and its header fields into head[8]; the pixel count or a code. */
int hb_decode(const unsigned char *src, int len, unsigned char *dst, int cap, unsigned *head)
{
    int i, n, out = 0;

    if (!src || len < HB_HEADER || memcmp(src, "HB01", 4))
        return MV_E_PARAMETER;
    for (i = 0; i < 8; i++)
        head[i] = rd32(src + 4 + 4 * i);
    if (!head[0] || !head[1] || head[0] > 65535 || head[1] > 65535)
        return MV_E_PARAMETER;
    n = head[0] * head[1];
    for (i = HB_HEADER; i + 1 < len && out <= n && src[i]; i += 2)
        out += src[i];
    if (i != len || out != n)
        return MV_E_PARAMETER;
    if (cap < n)
        return MV_E_NOENOUGH_BUF;
    for (i = HB_HEADER, out = 0; i < len; out += src[i], i += 2)
        memset(dst + out, src[i + 1], src[i]);
    return n;
}

JNIEXPORT jint FN(MV_1CC_1HB_1Decode)(JNIEnv *env, jclass cls, jobject jh, jobject p)
{
    Hnd *h = hnd(env, jh);
    unsigned head[8];
    unsigned char *src, *dst;
    int n, cap, r;
    float gain, exposure;
    jbyteArray out;
    jobject spec;

    if (!h)
        return MV_E_HANDLE;
    if (!p)
        return MV_E_PARAMETER;
    src = input(env, p, "pSrcBuf", "nSrcLen", &n);
    out = geto(env, p, "pDstBuf", "[B");
    cap = out ? (*env)->GetArrayLength(env, out) : 0;
    cap = cap < geti(env, p, "nDstBufSize") ? cap : geti(env, p, "nDstBufSize");
    dst = malloc(cap > 0 ? cap : 1);
    r = hb_decode(src, n, dst, cap, head);
    if (r >= 0) {
        put(env, p, out, "nDstBufLen", dst, r);
        seti(env, p, "nWidth", head[0]);
        seti(env, p, "nHeight", head[1]);
        seto(env, p, "enDstPixelType", DEF("MvGvspPixelType"), enum_of(env, C_PIXEL, PIX_MONO8));
        spec = geto(env, p, "stFrameSpecInfo", DEF("MV_CC_FRAME_SPEC_INFO"));
        memcpy(&gain, &head[4], 4);
        memcpy(&exposure, &head[5], 4);
        seti(env, spec, "nSecondCount", head[2]);
        seti(env, spec, "nCycleCount", head[3]);
        setf(env, spec, "fGain", gain);
        setf(env, spec, "fExposureTime", exposure);
        seti(env, spec, "nAverageBrightness", head[6]);
        seti(env, spec, "nFrameCounter", head[7]);
        setsh(env, spec, "nFrameWidth", head[0]);
        setsh(env, spec, "nFrameHeight", head[1]);
        r = MV_OK;
    }
    free(dst);
    free(src);
    return r;
}
