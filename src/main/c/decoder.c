/*
 * Natives of a GenericDecoder subclass: built as GIFDecoder with -DCLS=GIFDecoder -DREAD=gif_read
 * and as APNGDecoder with -DCLS=APNGDecoder -DREAD=png_read. Each Java decoder owns one decoded
 * animation, found by its object.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "common.h"

#define NAME2(c, m) Java_com_application_common_##c##_##m
#define NAME(c, m) NAME2(c, m)
#define JNI(m) NAME(CLS, m)

typedef struct entry
{
	jweak self;
	anim_t a;
	struct entry *next;
} entry;

static entry *list;
static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;

/* The entry of this decoder (made when create is set); entries of collected decoders are freed */
static entry *find(JNIEnv *env, jobject self, int create, int remove)
{
	entry **p = &list, *e, *found = NULL;
	pthread_mutex_lock(&mutex);
	while ((e = *p))
	{
		int mine = (*env)->IsSameObject(env, e->self, self);
		if ((mine && remove) || (!mine && (*env)->IsSameObject(env, e->self, NULL)))
		{
			*p = e->next;
			(*env)->DeleteWeakGlobalRef(env, e->self);
			anim_free(&e->a);
			free(e);
			continue;
		}
		if (mine)
			found = e;
		p = &e->next;
	}
	if (!found && create && (found = calloc(1, sizeof(*found))))
	{
		found->self = (*env)->NewWeakGlobalRef(env, self);
		found->next = list;
		list = found;
	}
	pthread_mutex_unlock(&mutex);
	return found;
}

JNIEXPORT jboolean JNICALL JNI(Init)(JNIEnv *env, jobject self)
{
	entry *e = find(env, self, 1, 0);
	if (e)
		anim_free(&e->a);
	return e != NULL;
}

JNIEXPORT jboolean JNICALL JNI(Open)(JNIEnv *env, jobject self, jstring filePath)
{
	entry *e = find(env, self, 1, 0);
	const char *path = filePath ? (*env)->GetStringUTFChars(env, filePath, NULL) : NULL;
	FILE *f = path ? fopen(path, "rb") : NULL;
	uint8_t *data = NULL;
	long len = -1;
	int ok = 0;
	if (path)
		(*env)->ReleaseStringUTFChars(env, filePath, path);
	if (f && fseek(f, 0, SEEK_END) == 0 && (len = ftell(f)) > 0 && len < (1L << 30) && (data = malloc(len)))
	{
		rewind(f);
		if (e && fread(data, 1, len, f) == (size_t)len)
		{
			anim_free(&e->a);
			if (!(ok = READ(data, len, &e->a)))
				anim_free(&e->a);
		}
	}
	if (f)
		fclose(f);
	free(data);
	return ok;
}

JNIEXPORT jint JNICALL JNI(GetDelay)(JNIEnv *env, jobject self)
{
	entry *e = find(env, self, 0, 0);
	return e ? e->a.delay : 0;
}

JNIEXPORT jint JNICALL JNI(GetFramesCount)(JNIEnv *env, jobject self)
{
	entry *e = find(env, self, 0, 0);
	return e ? e->a.n : 0;
}

/* {offsetX, offsetY, width, height}: every frame is the whole composed canvas */
JNIEXPORT jboolean JNICALL JNI(GetFrameData)(JNIEnv *env, jobject self, jint frame, jintArray frameData)
{
	entry *e = find(env, self, 0, 0);
	jint props[4] = { 0, 0, 0, 0 };
	if (!e || frame < 0 || frame >= e->a.n || (*env)->GetArrayLength(env, frameData) < 4)
		return JNI_FALSE;
	props[2] = e->a.w;
	props[3] = e->a.h;
	(*env)->SetIntArrayRegion(env, frameData, 0, 4, props);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI(FillFrameBitmap)(JNIEnv *env, jobject self, jint frame, jintArray bitmapBuffer)
{
	entry *e = find(env, self, 0, 0);
	if (!e || frame < 0 || frame >= e->a.n || (*env)->GetArrayLength(env, bitmapBuffer) < e->a.w * e->a.h)
		return JNI_FALSE;
	(*env)->SetIntArrayRegion(env, bitmapBuffer, 0, e->a.w * e->a.h, (const jint *)e->a.frames[frame]);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL JNI(Destroy)(JNIEnv *env, jobject self)
{
	find(env, self, 0, 1);
}
