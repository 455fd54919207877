/*
 * ImageManager natives: the frame store (captured frames turned to the 480x640 portrait working
 * frame), brightness check, anti-shake alignment, display buffers, colour filter preview and the
 * GIF/APNG animation of the 420x560 area inside the working frame's edges.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include "common.h"

#define FW 480			/* working frame */
#define FH 640
#define EDGE_X 30		/* edges around the 420x560 (3:4) output area */
#define EDGE_Y 40
#define OW (FW - 2 * EDGE_X)
#define OH (FH - 2 * EDGE_Y)
#define MAX_SHIFT 24	/* larger shake than this is too much motion */
#define MARGIN 8		/* beyond the filters' reach */
#define JNI(name) Java_com_application_common_ImageManager_##name

static int orient, nslots, nframes, refFrame, brightCount;
static long brightSum;
static uint32_t **frames;
static volatile int cancelled;

JNIEXPORT void JNICALL JNI(Destroy)(JNIEnv *env, jclass cls)
{
	while (nslots > 0)
		free(frames[--nslots]);
	free(frames);
	frames = NULL;
	nframes = refFrame = 0;
}

JNIEXPORT void JNICALL JNI(Load)(JNIEnv *env, jclass cls)
{
	cancelled = 0;
}

JNIEXPORT void JNICALL JNI(Init)(JNIEnv *env, jclass cls, jint orientation)
{
	JNI(Destroy)(env, cls);
	orient = orientation;
}

JNIEXPORT jint JNICALL JNI(Alloc)(JNIEnv *env, jclass cls, jint count)
{
	JNI(Destroy)(env, cls);
	if (count <= 0 || !(frames = calloc(count, sizeof(*frames))))
		return 0;
	return nslots = count;
}

/* The w x h picture turned upright (orientation 0: a quarter turn clockwise, 2: a half turn), its
   middle 3:4 part scaled to the working frame, 4 samples a pixel */
JNIEXPORT jint JNICALL JNI(AddImageRGBA)(JNIEnv *env, jclass cls, jint index, jintArray pixels, jint x0, jint y0, jint w, jint h)
{
	int rw = orient == 0 ? h : w, rh = orient == 0 ? w : h, cw = rw, ch = rh, x, y, i;
	uint32_t *dst;
	jint *src;
	if (index < 0 || index >= nslots || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, pixels) < (jsize)w * h)
		return 0;
	if (rw * 4 > rh * 3)
		cw = rh * 3 / 4;
	else
		ch = rw * 4 / 3;
	if (!frames[index] && !(frames[index] = malloc(FW * FH * 4)))
		return 0;
	dst = frames[index];
	src = (*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
	if (!src)
		return 0;
	for (y = 0; y < FH; y++)
		for (x = 0; x < FW; x++)
		{
			int r = 0, g = 0, b = 0;
			for (i = 0; i < 4; i++)
			{
				int rx = (rw - cw) / 2 + (int)((long)(4 * x + 1 + 2 * (i & 1)) * cw / (4 * FW));
				int ry = (rh - ch) / 2 + (int)((long)(4 * y + 1 + (i & 2)) * ch / (4 * FH));
				int sx = orient == 0 ? ry : orient == 2 ? w - 1 - rx : rx;
				int sy = orient == 0 ? h - 1 - rx : orient == 2 ? h - 1 - ry : ry;
				uint32_t c = src[(y0 + sy) * w + x0 + sx];
				r += R_(c); g += G_(c); b += B_(c);
			}
			dst[y * FW + x] = ARGB(255, r / 4, g / 4, b / 4);
		}
	(*env)->ReleasePrimitiveArrayCritical(env, pixels, src, JNI_ABORT);
	return 1;
}

/* The last frame is left out, as the caller does */
JNIEXPORT void JNICALL JNI(EndAddFrames)(JNIEnv *env, jclass cls, jint count)
{
	nframes = 0;
	while (nframes < count - 1 && nframes < nslots && frames[nframes])
		nframes++;
}

JNIEXPORT void JNICALL JNI(InitProcessor)(JNIEnv *env, jclass cls)
{
	brightSum = brightCount = 0;
}

/* Sums the brightness; a front camera frame (allocTo false) is upside down and is turned */
JNIEXPORT void JNICALL JNI(ProcessFrame)(JNIEnv *env, jclass cls, jint frame, jboolean allocTo, jboolean bThreads)
{
	int i;
	if (frame < 0 || frame >= nframes)
		return;
	for (i = 0; !allocTo && i < FW * FH / 2; i++)
	{
		uint32_t t = frames[frame][i];
		frames[frame][i] = frames[frame][FW * FH - 1 - i];
		frames[frame][FW * FH - 1 - i] = t;
	}
	for (i = 0; i < FW * FH; i += 7)
	{
		brightSum += LUMA(frames[frame][i]);
		brightCount++;
	}
}

JNIEXPORT jboolean JNICALL JNI(ReleaseProcessor)(JNIEnv *env, jclass cls)
{
	return brightCount > 0 && brightSum / brightCount >= 40;
}

JNIEXPORT void JNICALL JNI(GetFrameEdgesWidth)(JNIEnv *env, jclass cls, jintArray edges)
{
	jint e[2] = { EDGE_X, EDGE_Y };
	(*env)->SetIntArrayRegion(env, edges, 0, 2, e);
}

/* Shake between neighbouring frames summed to each frame's offset from the first; when none
   exceeds MAX_SHIFT every frame is moved onto the first */
JNIEXPORT jboolean JNICALL JNI(EstimateMotionFrames)(JNIEnv *env, jclass cls, jboolean bKMeans, jboolean bErosion, jboolean bDilation)
{
	uint8_t *luma[2];
	int *off = calloc(2 * (nframes + 1), sizeof(int)), f, i, ok = nframes > 1;
	cancelled = 0;
	luma[0] = malloc(FW * FH);
	luma[1] = malloc(FW * FH);
	for (f = 0; ok && luma[0] && luma[1] && off && f < nframes; f++)
	{
		for (i = 0; i < FW * FH; i++)
			luma[f & 1][i] = LUMA(frames[f][i]);
		if (f > 0)
		{
			motion_estimate(luma[(f - 1) & 1], luma[f & 1], FW, FH, &off[2 * f], &off[2 * f + 1]);
			off[2 * f] += off[2 * f - 2];
			off[2 * f + 1] += off[2 * f - 1];
			ok = !cancelled && abs(off[2 * f]) <= MAX_SHIFT && abs(off[2 * f + 1]) <= MAX_SHIFT;
		}
	}
	ok = ok && luma[0] && luma[1] && off;
	for (f = 1; ok && f < nframes; f++)
	{
		uint32_t *copy = malloc(FW * FH * 4);
		int x, y;
		if (!copy)
			break;
		memcpy(copy, frames[f], FW * FH * 4);
		for (y = 0; y < FH; y++)
			for (x = 0; x < FW; x++)
			{
				int sx = x + off[2 * f], sy = y + off[2 * f + 1];
				sx = sx < 0 ? 0 : sx >= FW ? FW - 1 : sx;
				sy = sy < 0 ? 0 : sy >= FH ? FH - 1 : sy;
				frames[f][y * FW + x] = copy[sy * FW + sx];
			}
		free(copy);
	}
	free(luma[0]);
	free(luma[1]);
	free(off);
	return ok;
}

JNIEXPORT void JNICALL JNI(SetRefFrame)(JNIEnv *env, jclass cls, jint frame)
{
	if (frame >= 0 && frame < nframes)
		refFrame = frame;
}

JNIEXPORT void JNICALL JNI(GetDisplayProperties)(JNIEnv *env, jclass cls, jintArray props)
{
	jint p[4] = { 0, 0, FW, FH };
	(*env)->SetIntArrayRegion(env, props, 0, 4, p);
}

JNIEXPORT jint JNICALL JNI(GetDisplayBuffer)(JNIEnv *env, jclass cls, jint frame, jintArray pixels)
{
	if (frame < 0 || frame >= nframes || (*env)->GetArrayLength(env, pixels) < FW * FH)
		return 0;
	(*env)->SetIntArrayRegion(env, pixels, 0, FW * FH, (const jint *)frames[frame]);
	return 1;
}

JNIEXPORT jint JNICALL JNI(GetFilteredFrameProperties)(JNIEnv *env, jclass cls, jint frame, jintArray props)
{
	jint p[4] = { OW, OH, EDGE_X, EDGE_Y };
	(*env)->SetIntArrayRegion(env, props, 0, 4, p);
	return 1;
}

/* The w x h piece at (x, y) of the output area of frame f */
static void crop(int f, int x, int y, int w, int h, uint32_t *dst)
{
	int j;
	for (j = 0; j < h; j++)
		memcpy(dst + j * w, frames[f] + (EDGE_Y + y + j) * FW + EDGE_X + x, w * 4);
}

/* Filters in the given order; the regular ones (wheel ids 1, 2, 3, 4, 7) take modeLow, the
   premium ones modeHigh */
static void filter_all(uint32_t *px, int x, int y, int w, int h, const jint *ids, int n, int modeLow, int modeHigh)
{
	int k;
	for (k = 0; k < n; k++)
		apply_filter(px, w, h, x, y, OW, OH, ids[k], (ids[k] >= 1 && ids[k] <= 4) || ids[k] == 7 ? modeLow : modeHigh);
}

JNIEXPORT jboolean JNICALL JNI(PreviewColorFilter)(JNIEnv *env, jclass cls, jintArray in, jintArray out, jint w, jint h, jint type, jstring truncated)
{
	jint ids[4];
	int n = w < 0 ? 0 : w > 4 ? 4 : w;
	uint32_t *px;
	if (nframes == 0 || (*env)->GetArrayLength(env, in) < OW * OH || (*env)->GetArrayLength(env, out) < n || !(px = malloc(OW * OH * 4)))
		return JNI_FALSE;
	(*env)->GetIntArrayRegion(env, out, 0, n, ids);
	crop(refFrame, 0, 0, OW, OH, px);
	filter_all(px, 0, 0, OW, OH, ids, n, h, type);
	(*env)->SetIntArrayRegion(env, in, 0, OW * OH, (const jint *)px);
	free(px);
	return JNI_TRUE;
}

/* Visible mark of an unpaid animation: "DEMO" in white with a black rim, bottom right; opaque,
   so drawing it again changes nothing */
static void watermark(uint32_t *px)
{
	static const uint8_t font[4][7] = {
		{ 30, 17, 17, 17, 17, 17, 30 }, { 31, 16, 16, 30, 16, 16, 31 },
		{ 17, 27, 21, 21, 17, 17, 17 }, { 14, 17, 17, 17, 17, 17, 14 } };
	int S = 3, x0 = OW - 4 * 6 * S - 8, y0 = OH - 9 * S - 8, cx, cy, x, y;
#define BIT(cx, cy) ((cx) >= 0 && (cx) < 24 && (cx) % 6 < 5 && (cy) >= 0 && (cy) < 7 && font[(cx) / 6][cy] >> (4 - (cx) % 6) & 1)
	for (cy = -1; cy <= 7; cy++)
		for (cx = -1; cx <= 24; cx++)
		{
			uint32_t c = BIT(cx, cy) ? 0xffffffff : 0;
			for (y = -1; !c && y <= 1; y++)
				for (x = -1; x <= 1; x++)
					if (BIT(cx + x, cy + y))
						c = 0xff000000;
			for (y = 0; c && y < S; y++)
				for (x = 0; x < S; x++)
					px[(y0 + (cy + 1) * S + y) * OW + x0 + (cx + 1) * S + x] = c;
		}
#undef BIT
}

/* Even-odd fill of the polygon dataX/dataY (output area pixels) into the mask */
static void fill_region(JNIEnv *env, jobject region, uint8_t *mask)
{
	jclass cls = (*env)->GetObjectClass(env, region);
	jshortArray ax = (*env)->GetObjectField(env, region, (*env)->GetFieldID(env, cls, "dataX", "[S"));
	jshortArray ay = (*env)->GetObjectField(env, region, (*env)->GetFieldID(env, cls, "dataY", "[S"));
	jshort *px, *py;
	float xs[64];
	int n, y, i, j, k;
	if (!ax || !ay)
		return;
	n = (*env)->GetArrayLength(env, ax);
	if ((*env)->GetArrayLength(env, ay) < n)
		n = (*env)->GetArrayLength(env, ay);
	px = (*env)->GetShortArrayElements(env, ax, NULL);
	py = (*env)->GetShortArrayElements(env, ay, NULL);
	for (y = 0; px && py && n > 2 && y < OH; y++)
	{
		float yc = y + 0.5f;
		int nx = 0;
		for (i = 0, j = n - 1; i < n; j = i++)
			if ((py[i] <= yc) != (py[j] <= yc) && nx < 64)
			{
				float x = px[i] + (yc - py[i]) * (px[j] - px[i]) / (float)(py[j] - py[i]);
				for (k = nx++; k > 0 && xs[k - 1] > x; k--)
					xs[k] = xs[k - 1];
				xs[k] = x;
			}
		for (k = 0; k + 1 < nx; k += 2)
			for (i = 0; i < OW; i++)
				if (i + 0.5f >= xs[k] && i + 0.5f < xs[k + 1])
					mask[y * OW + i] = 1;
	}
	if (px)
		(*env)->ReleaseShortArrayElements(env, ax, px, JNI_ABORT);
	if (py)
		(*env)->ReleaseShortArrayElements(env, ay, py, JNI_ABORT);
}

/* The motion regions of the animation being made: mask, its bounds and the piece filtered */
static struct
{
	uint8_t *mask;
	uint32_t *piece;
	int x0, y0, x1, y1, px0, py0, pw, ph, n, lo, hi;
	jint ids[4];
} g;

/* Frame f filtered inside the motion regions of the canvas; the watermark over it if locked */
static void compose(int f, uint32_t *canvas, int locked)
{
	int x, y;
	crop(f, g.px0, g.py0, g.pw, g.ph, g.piece);
	filter_all(g.piece, g.px0, g.py0, g.pw, g.ph, g.ids, g.n, g.lo, g.hi);
	for (y = g.y0; y < g.y1; y++)
		for (x = g.x0; x < g.x1; x++)
			if (g.mask[y * OW + x])
				canvas[y * OW + x] = g.piece[(y - g.py0) * g.pw + x - g.px0];
	if (locked)
		watermark(canvas);
}

/* Still reference frame everywhere, each frame in turn inside the motion regions (the whole
   frame when there is none); loopType 0 forward, 1 yo-yo, 2 reverse; delay in ms. The GIF
   palette comes from the still frame and the regions of up to 8 frames. */
JNIEXPORT jboolean JNICALL JNI(GenerateAnimation)(JNIEnv *env, jclass cls, jstring truncatePath, jstring savePath, jstring fileGUID, jstring fileBuild,
		jintArray dimensions, jint nIds, jint fps, jint option, jobjectArray motions, jint disable, jint type, jboolean bGifOrPng, jboolean bTransparency, jboolean bColorCorr)
{
	int m = disable == 1 && nframes > 1 ? 2 * nframes - 2 : nframes, ns = nframes < 8 ? nframes : 8, i, k, ok = 0;
	uint32_t *canvas = malloc(OW * OH * 4), *still = malloc(OW * OH * 4), *sample = malloc(OW * OH * 4 * (bGifOrPng ? ns + 1 : 1)), *s;
	const char *path = truncatePath ? (*env)->GetStringUTFChars(env, truncatePath, NULL) : NULL;
	gif_writer *gw = NULL;
	png_writer *pw = NULL;
	cancelled = 0;
	g.n = nIds < 0 ? 0 : nIds > 4 ? 4 : nIds;
	g.lo = fps;
	g.hi = option;
	g.x0 = OW; g.y0 = OH; g.x1 = g.y1 = 0;
	g.mask = calloc(OW * OH, 1);
	g.piece = malloc(OW * OH * 4);
	if (!nframes || !g.mask || !g.piece || !canvas || !still || !sample || !path || (*env)->GetArrayLength(env, dimensions) < g.n)
		goto done;
	(*env)->GetIntArrayRegion(env, dimensions, 0, g.n, g.ids);
	for (k = 0; motions && k < (*env)->GetArrayLength(env, motions); k++)
	{
		jobject r;
		if ((*env)->PushLocalFrame(env, 4) < 0)	/* the region and fill_region's three references */
			break;
		r = (*env)->GetObjectArrayElement(env, motions, k);
		if (r)
			fill_region(env, r, g.mask);
		(*env)->PopLocalFrame(env, NULL);
	}
	for (i = 0; i < OW * OH; i++)
		if (g.mask[i])
		{
			g.x0 = i % OW < g.x0 ? i % OW : g.x0;
			g.x1 = i % OW >= g.x1 ? i % OW + 1 : g.x1;
			g.y0 = i / OW < g.y0 ? i / OW : g.y0;
			g.y1 = i / OW + 1;
		}
	if (g.x1 == 0)	/* no region painted: the whole frame moves */
	{
		memset(g.mask, 1, OW * OH);
		g.x0 = g.y0 = 0, g.x1 = OW, g.y1 = OH;
	}
	g.px0 = g.x0 > MARGIN ? g.x0 - MARGIN : 0;
	g.py0 = g.y0 > MARGIN ? g.y0 - MARGIN : 0;
	g.pw = (g.x1 + MARGIN < OW ? g.x1 + MARGIN : OW) - g.px0;
	g.ph = (g.y1 + MARGIN < OH ? g.y1 + MARGIN : OH) - g.py0;
	crop(refFrame, 0, 0, OW, OH, still);
	filter_all(still, 0, 0, OW, OH, g.ids, g.n, g.lo, g.hi);
	if (bTransparency)
		watermark(still);
	memcpy(sample, still, OW * OH * 4);
	for (k = 0, s = sample + OW * OH; bGifOrPng && k < ns; k++)
	{
		memcpy(canvas, still, OW * OH * 4);
		compose(k * nframes / ns, canvas, 0);
		for (i = 0; i < OW * OH; i++)
			if (g.mask[i])
				*s++ = canvas[i];
	}
	if (bGifOrPng ? !(gw = gif_open(path, OW, OH, sample, s - sample, type)) : !(pw = png_open(path, OW, OH, m, type)))
		goto done;
	memcpy(canvas, still, OW * OH * 4);
	for (k = 0, ok = 1; ok && k < m; k++)
	{
		int f = disable == 2 ? nframes - 1 - k : k < nframes ? k : 2 * nframes - 2 - k;
		int x = k ? g.x0 : 0, y = k ? g.y0 : 0, w = k ? g.x1 - g.x0 : OW, h = k ? g.y1 - g.y0 : OH;
		compose(f, canvas, bTransparency);
		ok = !cancelled && (gw ? gif_frame(gw, canvas, x, y, w, h) : png_frame(pw, canvas, x, y, w, h));
	}
	ok = (gw ? gif_close(gw) : png_close(pw)) && ok;
	if (!ok)
		remove(path);
done:
	if (path)
		(*env)->ReleaseStringUTFChars(env, truncatePath, path);
	free(g.mask);
	free(g.piece);
	free(canvas);
	free(still);
	free(sample);
	return ok;
}

JNIEXPORT void JNICALL JNI(Cancel)(JNIEnv *env, jclass cls)
{
	cancelled = 1;
}
