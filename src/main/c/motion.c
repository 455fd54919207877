/*
 * Motion estimation: global translation between two luma pictures by block matching over a
 * three-level pyramid (coarse search, then refinement at each finer level).
 */
#include <stdlib.h>
#include "common.h"

#define LEVELS 3

/* Mean absolute difference of a and b shifted by (dx, dy) over the overlap, in 1/16 */
static int mad(const uint8_t *a, const uint8_t *b, int w, int h, int dx, int dy, int margin)
{
	long sum = 0, n = 0;
	int x, y;
	for (y = margin; y < h - margin; y++)
		for (x = margin; x < w - margin; x++)
		{
			int bx = x + dx, by = y + dy;
			if (bx < 0 || by < 0 || bx >= w || by >= h)
				continue;
			sum += abs(a[y * w + x] - b[by * w + bx]);
			n++;
		}
	return n ? (int)(sum * 16 / n) : 255 * 16;
}

static void halve(const uint8_t *s, int w, int h, uint8_t *d)
{
	int x, y;
	for (y = 0; y < h / 2; y++)
		for (x = 0; x < w / 2; x++)
			d[y * (w / 2) + x] = (s[2 * y * w + 2 * x] + s[2 * y * w + 2 * x + 1] + s[(2 * y + 1) * w + 2 * x] + s[(2 * y + 1) * w + 2 * x + 1] + 2) >> 2;
}

/* b(x + dx, y + dy) matches a(x, y); the search reaches 8 << (LEVELS - 1) pixels */
int motion_estimate(const uint8_t *a, const uint8_t *b, int w, int h, int *dx, int *dy)
{
	const uint8_t *pa[LEVELS], *pb[LEVELS];
	uint8_t *buf[2 * LEVELS] = { 0 };
	int pw[LEVELS], ph[LEVELS], l, best = 255 * 16, bx = 0, by = 0;
	pa[0] = a; pb[0] = b; pw[0] = w; ph[0] = h;
	for (l = 1; l < LEVELS; l++)
	{
		pw[l] = pw[l - 1] / 2;
		ph[l] = ph[l - 1] / 2;
		buf[2 * l] = malloc((size_t)pw[l] * ph[l] + 1);
		buf[2 * l + 1] = malloc((size_t)pw[l] * ph[l] + 1);
		if (!buf[2 * l] || !buf[2 * l + 1])
			break;
		halve(pa[l - 1], pw[l - 1], ph[l - 1], buf[2 * l]);
		halve(pb[l - 1], pw[l - 1], ph[l - 1], buf[2 * l + 1]);
		pa[l] = buf[2 * l];
		pb[l] = buf[2 * l + 1];
	}
	if (l == LEVELS)
		for (l = LEVELS - 1; l >= 0; l--)
		{
			int r = l == LEVELS - 1 ? 8 : 2, cx = bx, cy = by, x, y;
			best = 256 * 16;
			for (y = cy - r; y <= cy + r; y++)
				for (x = cx - r; x <= cx + r; x++)
				{
					int d = mad(pa[l], pb[l], pw[l], ph[l], x, y, pw[l] / 16);
					if (d < best || (d == best && abs(x) + abs(y) < abs(bx) + abs(by)))
					{
						best = d;
						bx = x;
						by = y;
					}
				}
			if (l > 0)
			{
				bx *= 2;
				by *= 2;
			}
		}
	for (l = 0; l < 2 * LEVELS; l++)
		free(buf[l]);
	*dx = bx;
	*dy = by;
	return best / 16;
}
