/*
 * Owns an EGL display, an OpenGL ES 2 context current on the constructing thread with a width by
 * height pbuffer, and an external texture wrapped in a SurfaceTexture and Surface. For each frame
 * the caller runs awaitNewImage, which blocks until onFrameAvailable signals and then latches the
 * image, then drawImage, then getPixels. onFrameAvailable may arrive on another thread, so its
 * flag is guarded by frameLock. After release the object cannot be used again.
 */
package com.application.common;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Reads decoded video frames back from the GPU: a decoder renders into getSurface(), each frame is
 * drawn from the external texture into an off-screen EGL pbuffer with crop, scale and tilt, and
 * read as ARGB pixels. Create, use and release it on one thread.
 */
public final class FrameBufferReader implements SurfaceTexture.OnFrameAvailableListener
{
	/**
	 * Tilt moves the vertex positions and crop moves the texture coordinates: uCrop.xy is the
	 * offset and uCrop.zw the scale, so (0.1, 0, 0.8, 1) samples the middle 80% of the width.
	 */
	private static final String VERTEX_SHADER =
			"uniform mat4 uTiltMatrix;\n" +
			"uniform vec4 uCrop;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTexCoord;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  gl_Position = uTiltMatrix * aPosition;\n" +
			"  vTexCoord = uCrop.xy + aTexCoord * uCrop.zw;\n" +
			"}\n";
	/**
	 * A texture fed by SurfaceTexture can be sampled only through the external-image extension and
	 * samplerExternalOES, not a plain sampler2D.
	 */
	private static final String FRAGMENT_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTexCoord;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
			"}\n";
	/**
	 * x, y, s, t of a two-triangle strip over the viewport. Texture row t = 0 is the first row of
	 * the decoded image and lands on viewport row 0, the first row glReadPixels returns, so the
	 * pixels come out top-down.
	 */
	private static final float[] QUAD = { -1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1 };
	private static final long FRAME_TIMEOUT_MS = 2500;

	private final int width;
	private final int height;
	private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
	private SurfaceTexture surfaceTexture;
	private Surface surface;
	private int program;
	private int textureId;
	private final FloatBuffer quad;
	/**
	 * One buffer of 4 bytes per pixel, reused for every read; little-endian so getPixels can read
	 * each RGBA group as one int.
	 */
	private final ByteBuffer pixelBuffer;
	private final Object frameLock = new Object();
	private boolean frameAvailable;

	public FrameBufferReader(int width, int height)
	{
		this.width = width;
		this.height = height;
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
		pixelBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
		// Order matters: GL calls in setupGl need the current context, and the SurfaceTexture
		// needs the texture name made there.
		setupEgl();
		setupGl();
		surfaceTexture = new SurfaceTexture(textureId);
		surfaceTexture.setOnFrameAvailableListener(this);
		surface = new Surface(surfaceTexture);
	}

	private void setupEgl()
	{
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1))
			throw new RuntimeException("EGL display not available");
		int[] configAttributes = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] configCount = new int[1];
		// Only one config is requested; a zero count means no 8-bit RGBA pbuffer config for ES 2
		// exists.
		if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, configCount, 0) || configCount[0] == 0)
			throw new RuntimeException("no RGBA8888 pbuffer EGL config");
		eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
				new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0],
				new int[] { EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE }, 0);
		// The pbuffer stays current on this thread for the object's life, and nothing here makes
		// it current again.
		if (eglContext == null || eglSurface == null || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
			throw new RuntimeException("EGL pbuffer setup failed: " + EGL14.eglGetError());
	}

	private void setupGl()
	{
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (program == 0 || status[0] != GLES20.GL_TRUE)
			throw new RuntimeException("GL program link failed: " + GLES20.glGetProgramInfoLog(program));
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureId = textures[0];
		// External textures have no mipmaps, so only linear or nearest filtering and clamp-to-edge
		// wrapping are allowed.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	private static int loadShader(int type, String source)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (shader == 0 || status[0] == GLES20.GL_FALSE)
			throw new RuntimeException("GL shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
		return shader;
	}

	/* The surface the decoder renders into */
	public final Surface getSurface()
	{
		return surface;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture texture)
	{
		// Runs on whatever thread SurfaceTexture uses, so the flag is set and waiters woken under
		// frameLock.
		synchronized (frameLock)
		{
			frameAvailable = true;
			frameLock.notifyAll();
		}
	}

	/* Waits for the next rendered frame and latches it into the texture; throws when none comes */
	public final void awaitNewImage()
	{
		// The deadline is fixed once, so spurious wake-ups never stretch the total wait beyond
		// 2500 ms.
		long end = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
		synchronized (frameLock)
		{
			while (!frameAvailable)
			{
				long wait = end - System.currentTimeMillis();
				if (wait <= 0) throw new RuntimeException("no decoded frame arrived");
				try
				{
					frameLock.wait(wait);
				}
				catch (InterruptedException e)
				{
					throw new RuntimeException(e);
				}
			}
			// Reset before updateTexImage, so a frame arriving during the latch counts as the next
			// one.
			frameAvailable = false;
		}
		// Needs this thread's context to be current; it replaces the texture's content with the
		// newest frame.
		surfaceTexture.updateTexImage();
	}

	/**
	 * Draws the latched frame into the pbuffer: cropLeft/cropTop are where the picture starts and
	 * scaleX/scaleY how much of the decoded buffer it covers (fractions of the decoded size);
	 * tiltDeg turns the picture about its centre.
	 */
	public final void drawImage(float cropLeft, float cropTop, float scaleX, float scaleY, float tiltDeg)
	{
		float[] tilt = new float[16];
		Matrix.setIdentityM(tilt, 0);
		// Turned in pixel units, so a non-square frame keeps its proportions.
		Matrix.scaleM(tilt, 0, 1.0f / width, 1.0f / height, 1.0f);
		Matrix.rotateM(tilt, 0, tiltDeg, 0.0f, 0.0f, 1.0f);
		Matrix.scaleM(tilt, 0, width, height, 1.0f);
		GLES20.glViewport(0, 0, width, height);
		// Opaque black shows wherever tilt or crop leaves the quad short of the edges.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(program);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTiltMatrix"), 1, false, tilt, 0);
		GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uCrop"), cropLeft, cropTop, scaleX, scaleY);
		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		quad.position(0);
		// Stride 16 bytes is four floats per vertex; position reads floats 0-1 and, once the
		// buffer is moved to float 2, texCoord reads floats 2-3.
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(position);
		quad.position(2);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// glFinish makes sure the draw has completed before getPixels reads the pbuffer.
		GLES20.glFinish();
	}

	/* The drawn frame as width*height opaque ARGB_8888 values, rows top-down */
	public final int[] getPixels()
	{
		pixelBuffer.clear();
		// RGBA unsigned bytes give exactly 4 bytes per pixel, filling the shared buffer for the
		// whole pbuffer.
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
		IntBuffer rgba = pixelBuffer.asIntBuffer();
		int[] pixels = new int[width * height];
		rgba.get(pixels);
		for (int i = 0; i < pixels.length; i++)
		{
			// Little-endian R,G,B,A bytes read as 0xAABBGGRR; swap red and blue.
			int p = pixels[i];
			// Bytes R=0x11, G=0x22, B=0x33 read as 0xFF332211 become 0xFF112233; the alpha is
			// always forced to 0xFF.
			pixels[i] = 0xFF000000 | (p & 0xFF) << 16 | (p & 0xFF00) | (p >> 16 & 0xFF);
		}
		return pixels;
	}

	public final void release()
	{
		if (eglDisplay != EGL14.EGL_NO_DISPLAY)
		{
			// The context is detached first, because EGL defers destroying a context or surface
			// while it is current.
			EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			if (eglSurface != null) EGL14.eglDestroySurface(eglDisplay, eglSurface);
			if (eglContext != null) EGL14.eglDestroyContext(eglDisplay, eglContext);
			EGL14.eglReleaseThread();
			EGL14.eglTerminate(eglDisplay);
		}
		eglDisplay = EGL14.EGL_NO_DISPLAY;
		eglContext = EGL14.EGL_NO_CONTEXT;
		eglSurface = EGL14.EGL_NO_SURFACE;
		if (surface != null) surface.release();
		surface = null;
		if (surfaceTexture != null) surfaceTexture.release();
		surfaceTexture = null;
	}
}
