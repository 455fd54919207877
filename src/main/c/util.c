/*
 * Pixel and byte helpers and the decoded animation store, shared by the native libraries.
 */
#include <stdlib.h>
#include <string.h>
#include "common.h"

int clamp255(int v)
{
	return v < 0 ? 0 : v > 255 ? 255 : v;
}

uint32_t rgb_clamped(int r, int g, int b)
{
	return ARGB(255, clamp255(r), clamp255(g), clamp255(b));
}

/* One box pass of radius r along rows (step 1) or columns (step w) */
static void box_pass(const uint32_t *src, uint32_t *dst, int len, int lines, int step, int next, int r)
{
	int l, i, k;
	for (l = 0; l < lines; l++)
	{
		const uint32_t *s = src + l * next;
		uint32_t *d = dst + l * next;
		int sr = 0, sg = 0, sb = 0, n = 2 * r + 1;
		for (k = -r; k <= r; k++)
		{
			uint32_t c = s[(k < 0 ? 0 : k >= len ? len - 1 : k) * step];
			sr += R_(c); sg += G_(c); sb += B_(c);
		}
		for (i = 0; i < len; i++)
		{
			uint32_t in, out;
			d[i * step] = ARGB(255, sr / n, sg / n, sb / n);
			in = s[(i + r + 1 >= len ? len - 1 : i + r + 1) * step];
			out = s[(i - r < 0 ? 0 : i - r) * step];
			sr += R_(in) - R_(out); sg += G_(in) - G_(out); sb += B_(in) - B_(out);
		}
	}
}

/* Box blur of radius r with edges repeated; src and dst may not overlap */
void box_blur(const uint32_t *src, uint32_t *dst, int w, int h, int r)
{
	uint32_t *tmp = malloc((size_t)w * h * 4);
	if (!tmp)
	{
		memcpy(dst, src, (size_t)w * h * 4);
		return;
	}
	box_pass(src, tmp, w, h, 1, w, r);
	box_pass(tmp, dst, h, w, w, 1, r);
	free(tmp);
}

uint32_t get_be32(const uint8_t *p)
{
	return (uint32_t)p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3];
}

void put_be32(uint8_t *p, uint32_t v)
{
	p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

/* Appends a copy of the canvas as the next frame */
int anim_push(anim_t *a, const uint32_t *canvas)
{
	size_t size = (size_t)a->w * a->h * 4;
	if (a->n == a->cap)
	{
		uint32_t **f = realloc(a->frames, sizeof(*f) * (a->cap * 2 + 8));
		if (!f)
			return 0;
		a->frames = f;
		a->cap = a->cap * 2 + 8;
	}
	if (!(a->frames[a->n] = malloc(size)))
		return 0;
	memcpy(a->frames[a->n++], canvas, size);
	return 1;
}

void anim_free(anim_t *a)
{
	while (a->n > 0)
		free(a->frames[--a->n]);
	free(a->frames);
	memset(a, 0, sizeof(*a));
}
