/*
 * PNG/APNG reader: the frames of an animated PNG (acTL, fcTL, IDAT/fdAT; dispose and blend
 * ops) or the single image of a plain PNG, composed onto the canvas. Non-interlaced images of
 * every colour type and bit depth; tRNS transparency.
 */
#include <stdlib.h>
#include <string.h>
#include <zlib.h>
#include "common.h"

typedef struct
{
	int W, H, depth, ctype, ch, trns[3], ntrns;
	uint32_t pal[256];
	/* the frame being read */
	int x, y, w, h, dispose, blend, delay;
	uint8_t *dat;
	size_t ndat, cap;
	/* the composition */
	uint32_t *canvas, *saved;
	int lx, ly, lw, lh, ldispose;
} png_t;

static int sample(const uint8_t *row, int i, int depth)
{
	if (depth == 16)
		return row[2 * i] << 8 | row[2 * i + 1];
	if (depth == 8)
		return row[i];
	return row[i * depth / 8] >> (8 - depth - i * depth % 8) & ((1 << depth) - 1);
}

static int to8(int v, int depth)
{
	return depth == 16 ? v >> 8 : depth == 8 ? v : v * 255 / ((1 << depth) - 1);
}

/* Inflates, unfilters and composes the frame read so far */
static int frame_done(png_t *p, anim_t *a)
{
	int bpp = p->ch * p->depth, fb = bpp >= 8 ? bpp / 8 : 1, x, y, i;
	size_t rowlen = ((size_t)p->w * bpp + 7) / 8, want = (rowlen + 1) * p->h;
	uLongf got = want;
	uint8_t *raw = malloc(want + 1), *prev = NULL;
	uint32_t *px = malloc((size_t)p->w * p->h * 4 + 4);
	int ok = raw && px && uncompress(raw, &got, p->dat, p->ndat) == Z_OK && got == want;
	for (y = 0; ok && y < p->h; y++)
	{
		uint8_t *r = raw + y * (rowlen + 1) + 1, t = r[-1];
		for (i = 0; i < (int)rowlen; i++)
		{
			int A = i >= fb ? r[i - fb] : 0, B = prev ? prev[i] : 0, C = prev && i >= fb ? prev[i - fb] : 0;
			int pa = abs(B - C), pb = abs(A - C), pc = abs(A + B - 2 * C);
			r[i] += t == 0 ? 0 : t == 1 ? A : t == 2 ? B : t == 3 ? (A + B) / 2 : pa <= pb && pa <= pc ? A : pb <= pc ? B : C;
		}
		ok = t <= 4;
		prev = r;
		for (x = 0; x < p->w; x++)
		{
			int c = p->ch, v0 = sample(r, x * c, p->depth), v1 = c > 1 ? sample(r, x * c + 1, p->depth) : 0;
			int v2 = c > 2 ? sample(r, x * c + 2, p->depth) : 0, g = to8(v0, p->depth);
			uint32_t *o = px + y * p->w + x;
			switch (p->ctype)
			{
			case 0:
				*o = p->ntrns && v0 == p->trns[0] ? 0 : ARGB(255, g, g, g);
				break;
			case 2:
				*o = p->ntrns && v0 == p->trns[0] && v1 == p->trns[1] && v2 == p->trns[2] ? 0 : ARGB(255, g, to8(v1, p->depth), to8(v2, p->depth));
				break;
			case 3:
				*o = p->pal[v0];
				break;
			case 4:
				*o = ARGB(to8(v1, p->depth), g, g, g);
				break;
			default:
				*o = ARGB(to8(sample(r, x * c + 3, p->depth), p->depth), g, to8(v1, p->depth), to8(v2, p->depth));
			}
		}
	}
	if (ok)
	{
		/* the previous frame's dispose op first: 1 clears its area, 2 restores what it covered */
		for (y = p->ly; p->ldispose == 1 && y < p->ly + p->lh; y++)
			memset(p->canvas + y * p->W + p->lx, 0, p->lw * 4);
		if (p->ldispose == 2 && p->saved)
			memcpy(p->canvas, p->saved, (size_t)p->W * p->H * 4);
		if (p->dispose == 2 && (p->saved = p->saved ? p->saved : malloc((size_t)p->W * p->H * 4)))
			memcpy(p->saved, p->canvas, (size_t)p->W * p->H * 4);
		for (y = 0; y < p->h; y++)
			for (x = 0; x < p->w; x++)
			{
				uint32_t s = px[y * p->w + x], *d = p->canvas + (p->y + y) * p->W + p->x + x;
				int sa = A_(s), da = A_(*d) * (255 - sa) / 255, oa = sa + da;
				if (p->blend == 0 || sa == 255)
					*d = s;
				else if (oa > 0)
					*d = ARGB(oa, (R_(s) * sa + R_(*d) * da) / oa, (G_(s) * sa + G_(*d) * da) / oa, (B_(s) * sa + B_(*d) * da) / oa);
			}
		if (a->n == 0)
			a->delay = p->delay;
		ok = anim_push(a, p->canvas);
		p->lx = p->x; p->ly = p->y; p->lw = p->w; p->lh = p->h;
		p->ldispose = a->n == 1 && p->dispose == 2 ? 1 : p->dispose;
	}
	free(raw);
	free(px);
	p->ndat = 0;
	return ok;
}

int png_read(const uint8_t *d, size_t len, anim_t *a)
{
	static const uint8_t depths[7] = { 1 | 2 | 4 | 8 | 16, 0, 8 | 16, 1 | 2 | 4 | 8, 8 | 16, 0, 8 | 16 };
	png_t p;
	size_t pos = 8;
	int actl = 0, framing = 0, ok = 1, i;
	memset(&p, 0, sizeof(p));
	if (len < 8 || memcmp(d, "\x89PNG\r\n\x1a\n", 8) != 0)
		return 0;
	while (ok && pos + 12 <= len)
	{
		uint32_t n = get_be32(d + pos);
		const uint8_t *t = d + pos + 4, *c = d + pos + 8;
		if (n > len - pos - 12 || crc32(crc32(0, t, 4), c, n) != get_be32(c + n))
			break;
		pos += 12 + n;
		if (!memcmp(t, "IHDR", 4))
		{
			if (p.canvas || n < 13)
				break;
			p.W = p.w = get_be32(c);
			p.H = p.h = get_be32(c + 4);
			p.depth = c[8];
			p.ctype = c[9];
			p.ch = p.ctype == 0 || p.ctype == 3 ? 1 : p.ctype == 4 ? 2 : p.ctype == 2 ? 3 : 4;
			p.delay = 100;
			for (i = 0; i < 256; i++)
				p.pal[i] = 0xff000000;
			if (p.W <= 0 || p.H <= 0 || (long)p.W * p.H > (1 << 24) || p.ctype > 6 || !(depths[p.ctype] & p.depth) || (p.depth & (p.depth - 1)) || c[12]
					|| !(p.canvas = calloc((size_t)p.W * p.H, 4)))
				break;
			a->w = p.W;
			a->h = p.H;
		}
		else if (!p.canvas)
			break;
		else if (!memcmp(t, "PLTE", 4))
			for (i = 0; i < (int)n / 3 && i < 256; i++)
				p.pal[i] = ARGB(255, c[3 * i], c[3 * i + 1], c[3 * i + 2]);
		else if (!memcmp(t, "tRNS", 4))
		{
			for (i = 0; p.ctype == 3 && i < (int)n && i < 256; i++)
				p.pal[i] = (p.pal[i] & 0xffffff) | (uint32_t)c[i] << 24;
			for (i = 0; p.ctype != 3 && i < 3 && 2 * i + 1 < (int)n; i++)
				p.trns[i] = c[2 * i] << 8 | c[2 * i + 1];
			p.ntrns = p.ctype != 3 && n >= 2;
		}
		else if (!memcmp(t, "acTL", 4))
			actl = 1;
		else if (!memcmp(t, "fcTL", 4) && n >= 26)
		{
			int den = c[22] << 8 | c[23];
			if (p.ndat && !(ok = frame_done(&p, a)))
				break;
			p.w = get_be32(c + 4);
			p.h = get_be32(c + 8);
			p.x = get_be32(c + 12);
			p.y = get_be32(c + 16);
			p.delay = (c[20] << 8 | c[21]) * 1000 / (den ? den : 100);
			p.dispose = c[24];
			p.blend = c[25];
			framing = 1;
			if (p.w <= 0 || p.h <= 0 || p.x < 0 || p.y < 0 || p.x > p.W - p.w || p.y > p.H - p.h)
				break;
		}
		else if ((!memcmp(t, "IDAT", 4) && (framing || !actl)) || (!memcmp(t, "fdAT", 4) && framing && n >= 4))
		{
			int skip = t[0] == 'f' ? 4 : 0;
			if (p.ndat + n > p.cap)
			{
				uint8_t *m = realloc(p.dat, p.cap = (p.ndat + n) * 2);
				if (!m)
					break;
				p.dat = m;
			}
			memcpy(p.dat + p.ndat, c + skip, n - skip);
			p.ndat += n - skip;
		}
		else if (!memcmp(t, "IEND", 4))
		{
			ok = !p.ndat || frame_done(&p, a);
			pos = 0;
			break;
		}
	}
	free(p.dat);
	free(p.canvas);
	free(p.saved);
	return ok && pos == 0 && a->n > 0;
}
