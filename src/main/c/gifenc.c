/*
 * GIF89a writer: one global 256-colour palette (median cut of a sample frame), frames as
 * rectangles drawn over the previous ones, NETSCAPE2.0 loop forever, LZW compression.
 */
#include <stdlib.h>
#include <string.h>
#include "common.h"

struct gif_writer
{
	FILE *f;
	int W, delay;				/* delay in 1/100 s */
	uint8_t pal[256][3];
	int npal;
	int16_t map[32768];			/* 15-bit colour -> palette index, -1 not known yet */
	/* LZW output */
	uint8_t block[256];
	int nblock;
	uint32_t bits;
	int nbits;
};

typedef struct { int lo, hi; long count; } box_t;

static uint32_t *hist;			/* only while the palette is built, under the caller's lock */
static int axis;

static int channel(int c15, int ax)
{
	return c15 >> (10 - 5 * ax) & 31;
}

static int cmp_axis(const void *a, const void *b)
{
	return channel(*(const uint16_t *)a, axis) - channel(*(const uint16_t *)b, axis);
}

/* Median cut over the 15-bit histogram of the sample */
static void build_palette(gif_writer *g, const uint32_t *px, long n)
{
	uint16_t *cols = malloc(32768 * 2);
	box_t box[256];
	long i;
	int k, ncols = 0, nbox = 1;
	hist = calloc(32768, 4);
	memset(g->map, 0xff, sizeof(g->map));
	if (!cols || !hist)
	{
		free(cols);
		free(hist);
		g->npal = 1;
		return;
	}
	for (i = 0; i < n; i++)
		hist[(R_(px[i]) >> 3) << 10 | (G_(px[i]) >> 3) << 5 | B_(px[i]) >> 3]++;
	for (i = 0; i < 32768; i++)
		if (hist[i])
			cols[ncols++] = i;
	box[0].lo = 0; box[0].hi = ncols; box[0].count = n;
	while (nbox < 256)
	{
		int best = -1, bax = 0;
		long score = 0;
		for (k = 0; k < nbox; k++)
		{
			int ax;
			for (ax = 0; ax < 3 && box[k].hi - box[k].lo > 1; ax++)
			{
				int mn = 31, mx = 0;
				for (i = box[k].lo; i < box[k].hi; i++)
				{
					int v = channel(cols[i], ax);
					mn = v < mn ? v : mn;
					mx = v > mx ? v : mx;
				}
				if ((mx - mn) * box[k].count > score)
				{
					score = (mx - mn) * box[k].count;
					best = k;
					bax = ax;
				}
			}
		}
		if (best < 0)
			break;
		axis = bax;
		qsort(cols + box[best].lo, box[best].hi - box[best].lo, 2, cmp_axis);
		{
			long half = 0, sum = 0;
			int mid = box[best].lo + 1;
			for (i = box[best].lo; i < box[best].hi - 1; i++)
			{
				sum += hist[cols[i]];
				mid = i + 1;
				if (2 * sum >= box[best].count)
					break;
			}
			for (i = box[best].lo; i < mid; i++)
				half += hist[cols[i]];
			box[nbox].lo = mid; box[nbox].hi = box[best].hi; box[nbox].count = box[best].count - half;
			box[best].hi = mid; box[best].count = half;
			nbox++;
		}
	}
	for (k = 0; k < nbox; k++)
	{
		long s[3] = { 0, 0, 0 }, c = 0;
		int ax;
		for (i = box[k].lo; i < box[k].hi; i++)
		{
			for (ax = 0; ax < 3; ax++)
				s[ax] += (long)hist[cols[i]] * (channel(cols[i], ax) << 3 | channel(cols[i], ax) >> 2);
			c += hist[cols[i]];
			g->map[cols[i]] = k;
		}
		for (ax = 0; ax < 3; ax++)
			g->pal[k][ax] = c ? s[ax] / c : 0;
	}
	g->npal = nbox > 0 ? nbox : 1;
	free(cols);
	free(hist);
	hist = NULL;
}

static int pal_index(gif_writer *g, uint32_t c)
{
	int c15 = (R_(c) >> 3) << 10 | (G_(c) >> 3) << 5 | B_(c) >> 3;
	if (g->map[c15] < 0)
	{
		int k, best = 0, bd = 1 << 30;
		for (k = 0; k < g->npal; k++)
		{
			int dr = g->pal[k][0] - R_(c), dg = g->pal[k][1] - G_(c), db = g->pal[k][2] - B_(c);
			int d = dr * dr + dg * dg + db * db;
			if (d < bd)
			{
				bd = d;
				best = k;
			}
		}
		g->map[c15] = best;
	}
	return g->map[c15];
}

gif_writer *gif_open(const char *path, int w, int h, const uint32_t *sample, long nsample, int delayMs)
{
	static const uint8_t loop[19] = { 0x21, 0xff, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0 };
	uint8_t lsd[7] = { w & 255, w >> 8, h & 255, h >> 8, 0xf7, 0, 0 };
	gif_writer *g = calloc(1, sizeof(*g));
	if (!g || !(g->f = fopen(path, "wb")))
	{
		free(g);
		return NULL;
	}
	g->W = w;
	g->delay = delayMs / 10;
	build_palette(g, sample, nsample);
	fwrite("GIF89a", 1, 6, g->f);
	fwrite(lsd, 1, 7, g->f);
	fwrite(g->pal, 1, 768, g->f);
	fwrite(loop, 1, 19, g->f);
	return g;
}

static void put_code(gif_writer *g, int code, int size)
{
	g->bits |= (uint32_t)code << g->nbits;
	g->nbits += size;
	while (g->nbits >= 8)
	{
		g->block[1 + g->nblock++] = g->bits & 255;
		g->bits >>= 8;
		g->nbits -= 8;
		if (g->nblock == 255)
		{
			g->block[0] = 255;
			fwrite(g->block, 1, 256, g->f);
			g->nblock = 0;
		}
	}
}

#define HSIZE 5003

/* Writes the rectangle (x, y, w, h) of the canvas (full width) as the next frame */
int gif_frame(gif_writer *g, const uint32_t *canvas, int x, int y, int w, int h)
{
	static int32_t hkey[HSIZE];
	static int16_t hcode[HSIZE];
	uint8_t gce[8] = { 0x21, 0xf9, 4, 1 << 2, g->delay & 255, g->delay >> 8, 0, 0 };
	uint8_t desc[11] = { 0x2c, x & 255, x >> 8, y & 255, y >> 8, w & 255, w >> 8, h & 255, h >> 8, 0, 8 };
	int W = g->W, i, n = w * h, prefix, next, size;
	fwrite(gce, 1, 8, g->f);
	fwrite(desc, 1, 11, g->f);
	g->nblock = 0; g->bits = 0; g->nbits = 0;
	memset(hkey, 0xff, sizeof(hkey));
	next = 258;
	size = 9;
	put_code(g, 256, size);
	prefix = pal_index(g, canvas[y * W + x]);
	for (i = 1; i < n; i++)
	{
		int c = pal_index(g, canvas[(y + i / w) * W + x + i % w]);
		int32_t key = prefix << 8 | c;
		int hpos = (int)(key % HSIZE);
		while (hkey[hpos] >= 0 && hkey[hpos] != key)
			hpos = (hpos + 1) % HSIZE;
		if (hkey[hpos] == key)
		{
			prefix = hcode[hpos];
			continue;
		}
		put_code(g, prefix, size);
		if (next < 4096)
		{
			hkey[hpos] = key;
			hcode[hpos] = next;
			if (next++ == 1 << size)
				size++;
		}
		else
		{
			put_code(g, 256, size);
			memset(hkey, 0xff, sizeof(hkey));
			next = 258;
			size = 9;
		}
		prefix = c;
	}
	put_code(g, prefix, size);
	put_code(g, 257, size);
	if (g->nbits > 0)
		put_code(g, 0, 8 - g->nbits);
	if (g->nblock > 0)
	{
		g->block[0] = g->nblock;
		fwrite(g->block, 1, g->nblock + 1, g->f);
	}
	fputc(0, g->f);
	return !ferror(g->f);
}

int gif_close(gif_writer *g)
{
	int ok;
	fputc(0x3b, g->f);
	ok = !ferror(g->f);
	ok = fclose(g->f) == 0 && ok;
	free(g);
	return ok;
}
