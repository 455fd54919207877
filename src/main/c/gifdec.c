/*
 * GIF reader: every image of a GIF87a/89a file composed onto the canvas (transparency, disposal,
 * interlace), one canvas copy per image.
 */
#include <stdlib.h>
#include <string.h>
#include "common.h"

/* LZW data of one image into out; the number of indices written, -1 on a bad code */
static int lzw(const uint8_t *in, size_t len, int mcs, uint8_t *out, int npix)
{
	static const int maxcodes = 4096;
	uint16_t prefix[4096];
	uint8_t suffix[4096], stack[4097];
	int clear = 1 << mcs, size = mcs + 1, next = clear + 2, old = -1, first = 0, o = 0, i;
	size_t bit = 0;
	for (i = 0; i < clear; i++)
		suffix[i] = i;
	while (o < npix && bit + size <= len * 8)
	{
		int code = 0, in_code, sp = 0;
		for (i = 0; i < size; i++, bit++)
			code |= (in[bit >> 3] >> (bit & 7) & 1) << i;
		if (code == clear)
		{
			size = mcs + 1;
			next = clear + 2;
			old = -1;
			continue;
		}
		if (code == clear + 1)
			break;
		if (old < 0)
		{
			if (code >= clear)
				return -1;
			out[o++] = first = old = code;
			continue;
		}
		if (code > next)
			return -1;
		in_code = code;
		if (code == next)
		{
			stack[sp++] = first;
			code = old;
		}
		while (code >= clear && sp < maxcodes)
		{
			stack[sp++] = suffix[code];
			code = prefix[code];
		}
		stack[sp++] = first = code;
		if (next < maxcodes)
		{
			prefix[next] = old;
			suffix[next] = first;
			if (++next == 1 << size && size < 12)
				size++;
		}
		old = in_code;
		while (sp > 0 && o < npix)
			out[o++] = stack[--sp];
	}
	return o;
}

/* Skips data sub-blocks from *pos, copying them to buf when given; the byte count or -1 */
static long blocks(const uint8_t *d, size_t len, size_t *pos, uint8_t *buf)
{
	long total = 0;
	while (*pos < len)
	{
		int n = d[(*pos)++];
		if (n == 0)
			return total;
		if (*pos + n > len)
			return -1;
		if (buf)
			memcpy(buf + total, d + *pos, n);
		total += n;
		*pos += n;
	}
	return -1;
}

int gif_read(const uint8_t *d, size_t len, anim_t *a)
{
	const uint8_t *gpal = NULL;
	int W, H, ngpal = 0, transp = -1, disposal = 0, delay = 0, ok = 1;
	size_t pos = 13;
	uint32_t *canvas, *saved = NULL;
	if (len < 13 || memcmp(d, "GIF8", 4) != 0)
		return 0;
	W = d[6] | d[7] << 8;
	H = d[8] | d[9] << 8;
	if (W == 0 || H == 0 || (long)W * H > (1 << 24))
		return 0;
	if (d[10] & 0x80)
	{
		ngpal = 2 << (d[10] & 7);
		gpal = d + pos;
		pos += 3 * ngpal;
	}
	if (pos > len || !(canvas = calloc((size_t)W * H, 4)))
		return 0;
	a->w = W;
	a->h = H;
	while (ok && pos < len && d[pos] != 0x3b)
	{
		int b = d[pos++];
		if (b == 0x21 && pos < len)
		{
			int label = d[pos++];
			if (label == 0xf9 && pos + 5 <= len && d[pos] >= 4)
			{
				disposal = d[pos + 1] >> 2 & 7;
				delay = d[pos + 2] | d[pos + 3] << 8;
				transp = d[pos + 1] & 1 ? d[pos + 4] : -1;
			}
			ok = blocks(d, len, &pos, NULL) >= 0;
		}
		else if (b == 0x2c && pos + 10 <= len)
		{
			int ix = d[pos] | d[pos + 1] << 8, iy = d[pos + 2] | d[pos + 3] << 8;
			int iw = d[pos + 4] | d[pos + 5] << 8, ih = d[pos + 6] | d[pos + 7] << 8, f = d[pos + 8];
			const uint8_t *pal = gpal;
			int npal = ngpal, mcs, x, y, pass;
			size_t start;
			long n;
			uint8_t *data, *idx;
			pos += 9;
			if (f & 0x80)
			{
				npal = 2 << (f & 7);
				pal = d + pos;
				pos += 3 * npal;
			}
			if (!pal || (long)iw * ih > (1 << 24) || pos >= len || (mcs = d[pos++]) < 1 || mcs > 11)
			{
				ok = 0;
				break;
			}
			start = pos;
			if ((n = blocks(d, len, &pos, NULL)) < 0 || !(data = malloc(n + 1)))
			{
				ok = 0;
				break;
			}
			blocks(d, len, &start, data);
			idx = calloc((size_t)iw * ih + 1, 1);
			if (idx)
				ok = lzw(data, n, mcs, idx, iw * ih) >= 0;
			free(data);
			if (!idx || !ok)
			{
				free(idx);
				ok = 0;
				break;
			}
			if (disposal == 3 && (saved = saved ? saved : malloc((size_t)W * H * 4)))
				memcpy(saved, canvas, (size_t)W * H * 4);
			/* interlaced rows come in passes: every 8th from 0, every 8th from 4, 4th from 2, 2nd from 1 */
			for (y = 0; y < ih; y++)
			{
				int row = y;
				if (f & 0x40)
				{
					static const int first[4] = { 0, 4, 2, 1 }, step[4] = { 8, 8, 4, 2 };
					int k = y;
					for (pass = 0; pass < 4; pass++)
					{
						int rows = ih > first[pass] ? (ih - first[pass] + step[pass] - 1) / step[pass] : 0;
						if (k < rows)
							break;
						k -= rows;
					}
					row = first[pass] + k * step[pass];
				}
				for (x = 0; x < iw; x++)
				{
					int c = idx[y * iw + x], X = ix + x, Y = iy + row;
					if (c != transp && X < W && Y < H)
						canvas[Y * W + X] = c < npal ? ARGB(255, pal[3 * c], pal[3 * c + 1], pal[3 * c + 2]) : 0xff000000;
				}
			}
			free(idx);
			if (a->n == 0)
				a->delay = delay * 10;
			ok = anim_push(a, canvas);
			for (y = iy; disposal == 2 && y < iy + ih && y < H; y++)
				for (x = ix; x < ix + iw && x < W; x++)
					canvas[y * W + x] = 0;
			if (disposal == 3 && saved)
				memcpy(canvas, saved, (size_t)W * H * 4);
			transp = -1;
			disposal = delay = 0;
		}
		else
			ok = 0;
	}
	free(canvas);
	free(saved);
	return ok && a->n > 0;
}
