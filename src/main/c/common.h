/*
 * Declarations shared by the native libraries: ARGB pixel helpers, the decoded animation, the
 * GIF/APNG writers and readers, motion estimation and colour filters.
 */
#ifndef COMMON_H
#define COMMON_H

#include <stdint.h>
#include <stdio.h>

/* Pixels are packed ARGB_8888 ints (0xAARRGGBB), row-major, no padding */
#define A_(c) ((int)((c) >> 24 & 255))
#define R_(c) ((int)((c) >> 16 & 255))
#define G_(c) ((int)((c) >> 8 & 255))
#define B_(c) ((int)((c) & 255))
#define ARGB(a, r, g, b) ((uint32_t)(a) << 24 | (uint32_t)(r) << 16 | (uint32_t)(g) << 8 | (uint32_t)(b))
#define LUMA(c) ((R_(c) * 77 + G_(c) * 150 + B_(c) * 29) >> 8)

/* util.c */
int clamp255(int v);
uint32_t rgb_clamped(int r, int g, int b);
void box_blur(const uint32_t *src, uint32_t *dst, int w, int h, int r);
uint32_t get_be32(const uint8_t *p);
void put_be32(uint8_t *p, uint32_t v);

/* A decoded animation: every frame is the whole canvas, already composed (util.c) */
typedef struct
{
	int w, h, n, cap, delay;	/* delay of the first frame in ms */
	uint32_t **frames;
} anim_t;
int anim_push(anim_t *a, const uint32_t *canvas);
void anim_free(anim_t *a);

/* gifdec.c, pngdec.c: parse a whole file into a; 0 on a missing or malformed file */
int gif_read(const uint8_t *d, size_t len, anim_t *a);
int png_read(const uint8_t *d, size_t len, anim_t *a);

/* gifenc.c: GIF89a writer with one palette built from sample pixels */
typedef struct gif_writer gif_writer;
gif_writer *gif_open(const char *path, int w, int h, const uint32_t *sample, long nsample, int delayMs);
int gif_frame(gif_writer *g, const uint32_t *canvas, int x, int y, int w, int h);
int gif_close(gif_writer *g);

/* pngenc.c: APNG writer, truecolour frames */
typedef struct png_writer png_writer;
png_writer *png_open(const char *path, int w, int h, int frames, int delayMs);
int png_frame(png_writer *p, const uint32_t *canvas, int x, int y, int w, int h);
int png_close(png_writer *p);

/* motion.c: global translation of b against a (8-bit luma, w x h); returns the mean difference */
int motion_estimate(const uint8_t *a, const uint8_t *b, int w, int h, int *dx, int *dy);

/* filters.c: filter id with mode 0..3 on a w x h piece at (ox, oy) of a W x H picture, in place */
void apply_filter(uint32_t *px, int w, int h, int ox, int oy, int W, int H, int id, int mode);

#endif
