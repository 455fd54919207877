/*
 * APNG writer: 8-bit RGB frames as rectangles drawn over the previous ones (acTL, fcTL,
 * IDAT/fdAT), played forever.
 */
#include <stdlib.h>
#include <string.h>
#include <zlib.h>
#include "common.h"

struct png_writer
{
	FILE *f;
	int W, delay, seq, nframe;
};

static void chunk(FILE *f, const char *type, const uint8_t *data, uint32_t len)
{
	uint8_t b[4];
	uint32_t crc = crc32(crc32(0, (const Bytef *)type, 4), data, len);
	put_be32(b, len);
	fwrite(b, 1, 4, f);
	fwrite(type, 1, 4, f);
	fwrite(data, 1, len, f);
	put_be32(b, crc);
	fwrite(b, 1, 4, f);
}

png_writer *png_open(const char *path, int w, int h, int frames, int delayMs)
{
	uint8_t ihdr[13] = { 0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0 }, actl[8] = { 0 };
	png_writer *p = calloc(1, sizeof(*p));
	if (!p || !(p->f = fopen(path, "wb")))
	{
		free(p);
		return NULL;
	}
	p->W = w;
	p->delay = delayMs;
	put_be32(ihdr, w);
	put_be32(ihdr + 4, h);
	put_be32(actl, frames);
	fwrite("\x89PNG\r\n\x1a\n", 1, 8, p->f);
	chunk(p->f, "IHDR", ihdr, 13);
	chunk(p->f, "acTL", actl, 8);
	return p;
}

/* Writes the rectangle (x, y, w, h) of the canvas (full width) as the next frame */
int png_frame(png_writer *p, const uint32_t *canvas, int x, int y, int w, int h)
{
	uint8_t fctl[26] = { 0 };
	size_t rowlen = 1 + (size_t)w * 3, rawlen = rowlen * h;
	uLongf zlen = compressBound(rawlen);
	uint8_t *raw = malloc(rawlen), *z = malloc(4 + zlen);
	int i, j, ok = 0;
	if (raw && z)
	{
		for (j = 0; j < h; j++)
		{
			uint8_t *r = raw + j * rowlen;
			const uint32_t *s = canvas + (size_t)(y + j) * p->W + x;
			r[0] = 1;	/* Sub filter */
			for (i = 0; i < w; i++)
			{
				uint32_t c = s[i], l = i ? s[i - 1] : 0;
				r[1 + i * 3] = R_(c) - R_(l);
				r[2 + i * 3] = G_(c) - G_(l);
				r[3 + i * 3] = B_(c) - B_(l);
			}
		}
		if (compress2(z + 4, &zlen, raw, rawlen, 6) == Z_OK)
		{
			put_be32(fctl, p->seq++);
			put_be32(fctl + 4, w);
			put_be32(fctl + 8, h);
			put_be32(fctl + 12, x);
			put_be32(fctl + 16, y);
			fctl[20] = p->delay >> 8;
			fctl[21] = p->delay;
			fctl[22] = 1000 >> 8;
			fctl[23] = 1000 & 255;
			chunk(p->f, "fcTL", fctl, 26);
			if (p->nframe++ == 0)
				chunk(p->f, "IDAT", z + 4, zlen);
			else
			{
				put_be32(z, p->seq++);
				chunk(p->f, "fdAT", z, zlen + 4);
			}
			ok = !ferror(p->f);
		}
	}
	free(raw);
	free(z);
	return ok;
}

int png_close(png_writer *p)
{
	int ok;
	chunk(p->f, "IEND", (const uint8_t *)"", 0);
	ok = !ferror(p->f);
	ok = fclose(p->f) == 0 && ok;
	free(p);
	return ok;
}
