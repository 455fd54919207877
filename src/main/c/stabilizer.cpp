/*
 * ImageStabilizer natives (OpenCV): every frame moved onto the first by its global translation
 * (phase correlation of the grey pictures); progress in percent; cancel stops early.
 */
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <vector>

static volatile int progress, cancelled;

/* 1 when the frames were aligned, 0 when not (too few or cancelled: the rest are copied) */
static int stabilize(cv::Mat **in, cv::Mat **out, int n)
{
	cv::Mat ref, cur, window;
	int i, aligned = n > 1;
	progress = 0;
	for (i = 0; i < n; i++)
	{
		if (cancelled)
			aligned = 0;
		cv::cvtColor(*in[i], cur, cv::COLOR_RGBA2GRAY);
		cur.convertTo(cur, CV_32F);
		if (i == 0 || !aligned)
		{
			in[i]->copyTo(*out[i]);
			if (i == 0)
			{
				ref = cur.clone();
				cv::createHanningWindow(window, ref.size(), CV_32F);
			}
			continue;
		}
		cv::Point2d shift = cv::phaseCorrelate(ref, cur, window);
		cv::Mat m = (cv::Mat_<double>(2, 3) << 1, 0, -shift.x, 0, 1, -shift.y);
		cv::warpAffine(*in[i], *out[i], m, in[i]->size(), cv::INTER_LINEAR, cv::BORDER_REPLICATE);
		progress = (i + 1) * 100 / n;
	}
	progress = 100;
	return aligned;
}

extern "C"
{

JNIEXPORT jint JNICALL Java_com_application_common_ImageStabilizer_getStabilizedImages(JNIEnv *env, jobject self, jlongArray inputMatsAddr, jlongArray outputMatsAddr, jint frameCount)
{
	std::vector<jlong> a(frameCount), b(frameCount);
	std::vector<cv::Mat *> in(frameCount), out(frameCount);
	cancelled = 0;
	env->GetLongArrayRegion(inputMatsAddr, 0, frameCount, a.data());
	env->GetLongArrayRegion(outputMatsAddr, 0, frameCount, b.data());
	for (int i = 0; i < frameCount; i++)
	{
		in[i] = reinterpret_cast<cv::Mat *>(a[i]);
		out[i] = reinterpret_cast<cv::Mat *>(b[i]);
	}
	return stabilize(in.data(), out.data(), frameCount);
}

JNIEXPORT jint JNICALL Java_com_application_common_ImageStabilizer_getProgress(JNIEnv *env, jobject self)
{
	return progress;
}

JNIEXPORT void JNICALL Java_com_application_common_ImageStabilizer_cancel(JNIEnv *env, jobject self)
{
	cancelled = 1;
}

}
