/*
 * Colour filters of the preview (ids as PreviewActivity offers them): 0 normal, 1 B&W, 2 warm,
 * 3 cool, 4 sepia, 7 vintage, 8 soft, 9 focus, 10 vignette, 11 sobel, 12 HDR, 13 cartoon,
 * 14 old film, 15 oil paint. Modes 0..3 (Lower, Low, ---, High) set the strength, 2 is the
 * plain filter. Neighbourhoods reach at most 6 pixels; positions count in the whole picture so
 * that pieces of it filter as the whole does.
 */
#include <stdlib.h>
#include <string.h>
#include "common.h"

static uint32_t at(const uint32_t *p, int w, int h, int x, int y)
{
	return p[(y < 0 ? 0 : y >= h ? h - 1 : y) * w + (x < 0 ? 0 : x >= w ? w - 1 : x)];
}

/* |gx| + |gy| of the Sobel operator on luma */
static int sobel(const uint32_t *p, int w, int h, int x, int y)
{
	int l[9], i;
	for (i = 0; i < 9; i++)
		l[i] = LUMA(at(p, w, h, x + i % 3 - 1, y + i / 3 - 1));
	return abs(l[2] + 2 * l[5] + l[8] - l[0] - 2 * l[3] - l[6]) + abs(l[6] + 2 * l[7] + l[8] - l[0] - 2 * l[1] - l[2]);
}

static uint32_t sepia(uint32_t c)
{
	int r = R_(c), g = G_(c), b = B_(c);
	return rgb_clamped((r * 393 + g * 769 + b * 189) / 1000, (r * 349 + g * 686 + b * 168) / 1000, (r * 272 + g * 534 + b * 131) / 1000);
}

static uint32_t scale_rgb(uint32_t c, float f)
{
	return rgb_clamped(R_(c) * f, G_(c) * f, B_(c) * f);
}

/* Most frequent intensity among the neighbours within radius 3, in that intensity's mean colour */
static uint32_t oil(const uint32_t *p, int w, int h, int x, int y)
{
	int cnt[16] = { 0 }, sr[16] = { 0 }, sg[16] = { 0 }, sb[16] = { 0 }, i, j, best = 0;
	for (j = -3; j <= 3; j++)
		for (i = -3; i <= 3; i++)
		{
			uint32_t c = at(p, w, h, x + i, y + j);
			int k = LUMA(c) >> 4;
			cnt[k]++; sr[k] += R_(c); sg[k] += G_(c); sb[k] += B_(c);
		}
	for (i = 1; i < 16; i++)
		if (cnt[i] > cnt[best])
			best = i;
	return ARGB(255, sr[best] / cnt[best], sg[best] / cnt[best], sb[best] / cnt[best]);
}

void apply_filter(uint32_t *px, int w, int h, int ox, int oy, int W, int H, int id, int mode)
{
	static const float strength[4] = { 0.35f, 0.65f, 1.0f, 1.4f };
	uint32_t *src, *blur = NULL;
	int x, y, r = id == 8 ? 3 : id == 9 ? 4 : id == 12 ? 6 : id == 13 ? 1 : 0;
	float s = strength[mode < 0 || mode > 3 ? 2 : mode];
	if (id == 0 || !(src = malloc((size_t)w * h * 4)))
		return;
	memcpy(src, px, (size_t)w * h * 4);
	if (r && (blur = malloc((size_t)w * h * 4)))
		box_blur(src, blur, w, h, r);
	else if (r)
		blur = src;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++)
		{
			uint32_t o = src[y * w + x], c = o, b = blur ? blur[y * w + x] : o;
			float dx = (x + ox - W / 2.0f) / (W / 2.0f), dy = (y + oy - H / 2.0f) / (H / 2.0f), d2 = dx * dx + dy * dy;
			int l = LUMA(o), k;
			switch (id)
			{
			case 1:
				c = ARGB(255, l, l, l);
				break;
			case 2:
				c = rgb_clamped(R_(o) * 1.08f + 12, G_(o) * 1.02f + 4, B_(o) * 0.85f);
				break;
			case 3:
				c = rgb_clamped(R_(o) * 0.85f, G_(o) + 2, B_(o) * 1.08f + 14);
				break;
			case 4:
				c = sepia(o);
				break;
			case 7:
				c = scale_rgb(rgb_clamped(40 + R_(o) * 0.75f + 10, 40 + G_(o) * 0.75f, 40 + B_(o) * 0.7f - 20), 1 - 0.12f * d2);
				break;
			case 8:
				c = rgb_clamped((R_(o) + R_(b)) / 2 + 10, (G_(o) + G_(b)) / 2 + 10, (B_(o) + B_(b)) / 2 + 10);
				break;
			case 9:
			{
				float t = d2 * 1.5f > 1 ? 1 : d2 * 1.5f;
				c = rgb_clamped(R_(o) + (R_(b) - R_(o)) * t, G_(o) + (G_(b) - G_(o)) * t, B_(o) + (B_(b) - B_(o)) * t);
				break;
			}
			case 10:
				c = scale_rgb(o, 1 - 0.35f * d2);
				break;
			case 11:
				k = clamp255(sobel(src, w, h, x, y) / 2);
				c = ARGB(255, k, k, k);
				break;
			case 12:
			{
				int lr = R_(o) + (R_(o) - R_(b)) * 6 / 5, lg = G_(o) + (G_(o) - G_(b)) * 6 / 5, lb = B_(o) + (B_(o) - B_(b)) * 6 / 5;
				int m = (lr * 77 + lg * 150 + lb * 29) >> 8;
				c = rgb_clamped(m + (lr - m) * 1.3f, m + (lg - m) * 1.3f, m + (lb - m) * 1.3f);
				break;
			}
			case 13:
				c = sobel(blur, w, h, x, y) > 160 ? ARGB(255, 0, 0, 0) : ARGB(255, (R_(b) * 6 >> 8) * 51, (G_(b) * 6 >> 8) * 51, (B_(b) * 6 >> 8) * 51);
				break;
			case 14:
			{
				/* grain and scratches hang on the position, so a still picture stays still */
				unsigned hsh = (unsigned)(x + ox) * 374761393u + (unsigned)(y + oy) * 668265263u;
				int grain = (int)((hsh ^ hsh >> 13) * 1274126177u >> 27) - 16, scratch = (x + ox) % 97 == 13 ? 50 : 0;
				c = sepia(o);
				c = scale_rgb(rgb_clamped(30 + R_(c) * 0.8f + grain + scratch, 30 + G_(c) * 0.8f + grain + scratch, 30 + B_(c) * 0.8f + grain + scratch), 1 - 0.3f * d2);
				break;
			}
			case 15:
				c = oil(src, w, h, x, y);
				break;
			}
			px[y * w + x] = rgb_clamped(R_(o) + (R_(c) - R_(o)) * s, G_(o) + (G_(c) - G_(o)) * s, B_(o) + (B_(c) - B_(o)) * s);
		}
	if (blur != src)
		free(blur);
	free(src);
}
