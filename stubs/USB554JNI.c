/*
 * Stand-in for the native library USB554JNI that apg.jpos171.comm.UComm loads: USB extensions 0..7,
 * each with a cash drawer on it. Only the natives that UComm's static helpers call are here. A drawer
 * opens when told to and shuts itself two seconds after it last opened.
 */
#include <jni.h>
#include <time.h>

#define EXTENSIONS 8
#define SHUT_AFTER_MS 2000

static int portOpen[EXTENSIONS];
static long long openedAt[EXTENSIONS];

static long long nowMs(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static int valid(jint ext)
{
	return ext >= 0 && ext < EXTENSIONS;
}

/* 1 when the extension is opened, 0 when it is unknown or already open */
JNIEXPORT jint JNICALL Java_apg_jpos171_comm_UComm_OpenUPort(JNIEnv *env, jobject obj, jint ext)
{
	if (!valid(ext) || portOpen[ext])
		return 0;
	portOpen[ext] = 1;
	return 1;
}

/* 1 when the extension is closed, 0 when it is unknown or not open */
JNIEXPORT jint JNICALL Java_apg_jpos171_comm_UComm_CloseUPort(JNIEnv *env, jobject obj, jint ext)
{
	if (!valid(ext) || !portOpen[ext])
		return 0;
	portOpen[ext] = 0;
	return 1;
}

/* 1 when the drawer of an open extension is opened, 0 otherwise */
JNIEXPORT jint JNICALL Java_apg_jpos171_comm_UComm_OpenUCashDrawer(JNIEnv *env, jobject obj, jint ext)
{
	if (!valid(ext) || !portOpen[ext])
		return 0;
	openedAt[ext] = nowMs();
	return 1;
}

/* 1 open, 2 shut, 0 when the extension is unknown or not open */
JNIEXPORT jint JNICALL Java_apg_jpos171_comm_UComm_UCashDrawerStatus(JNIEnv *env, jobject obj, jint ext)
{
	if (!valid(ext) || !portOpen[ext])
		return 0;
	return openedAt[ext] && nowMs() - openedAt[ext] < SHUT_AFTER_MS ? 1 : 2;
}
