/*
 * Stand-in for the game engine library libbabyloniantwins.so, which we do not have.
 * One function for each native method of com.galravan.babyloniantwins.BabylonianTwinsJNI:
 * each prints its call and arguments to stderr and, when BTWINS_ENGINE_LOG names a file,
 * appends the same line there. No game runs here.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void out(const char *fmt, ...) {
	static FILE *log;
	const char *path = getenv("BTWINS_ENGINE_LOG");
	va_list args;
	if (!log && path) log = fopen(path, "a");
	va_start(args, fmt);
	vfprintf(stderr, fmt, args);
	va_end(args);
	fflush(stderr);
	if (log) {
		va_start(args, fmt);
		vfprintf(log, fmt, args);
		va_end(args);
		fflush(log);
	}
}

static void outString(JNIEnv *env, const char *name, jstring s) {
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	out("%s(\"%s\")\n", name, c ? c : "");
	if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

#define JNI(name) Java_com_galravan_babyloniantwins_BabylonianTwinsJNI_##name

JNIEXPORT void JNICALL JNI(_1init)(JNIEnv *env, jclass c, jobject assetMgr, jstring fileDir,
		jint width, jint height, jint keyController, jboolean billingSupported) {
	const char *dir = fileDir ? (*env)->GetStringUTFChars(env, fileDir, NULL) : NULL;
	out("_init(%s, \"%s\", %d, %d, %d, %s)\n", assetMgr ? "assets" : "null", dir ? dir : "",
		width, height, keyController, billingSupported ? "true" : "false");
	if (dir) (*env)->ReleaseStringUTFChars(env, fileDir, dir);
}

JNIEXPORT void JNICALL JNI(_1start)(JNIEnv *env, jclass c) { out("_start()\n"); }
JNIEXPORT void JNICALL JNI(_1step)(JNIEnv *env, jclass c) { out("_step()\n"); }
JNIEXPORT void JNICALL JNI(_1pause)(JNIEnv *env, jclass c) { out("_pause()\n"); }
JNIEXPORT void JNICALL JNI(_1resume)(JNIEnv *env, jclass c) { out("_resume()\n"); }
JNIEXPORT void JNICALL JNI(_1destroy)(JNIEnv *env, jclass c) { out("_destroy()\n"); }
JNIEXPORT void JNICALL JNI(_1setBillingSupported)(JNIEnv *env, jclass c) { out("_setBillingSupported()\n"); }

JNIEXPORT void JNICALL JNI(_1resizeView)(JNIEnv *env, jclass c, jint width, jint height) {
	out("_resizeView(%d, %d)\n", width, height);
}

/* The stand-in engine takes no back press, so the activity's exit dialog follows. */
JNIEXPORT jboolean JNICALL JNI(_1backbutton)(JNIEnv *env, jclass c) {
	out("_backbutton()\n");
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL JNI(_1buttonEvent)(JNIEnv *env, jclass c, jint button, jboolean pressed) {
	out("_buttonEvent(%d, %s)\n", button, pressed ? "true" : "false");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL JNI(_1touchEvent)(JNIEnv *env, jclass c, jint fingers, jfloatArray data) {
	jfloat *d = (*env)->GetFloatArrayElements(env, data, NULL);
	int i;
	out("_touchEvent(%d", fingers);
	for (i = 0; i < fingers * 3; i++) out(", %g", d[i]);
	out(")\n");
	(*env)->ReleaseFloatArrayElements(env, data, d, JNI_ABORT);
}

JNIEXPORT void JNICALL JNI(_1featurePurchased)(JNIEnv *env, jclass c, jstring feature) {
	outString(env, "_featurePurchased", feature);
}

JNIEXPORT void JNICALL JNI(_1featureSynced)(JNIEnv *env, jclass c, jstring feature) {
	outString(env, "_featureSynced", feature);
}

JNIEXPORT void JNICALL JNI(_1setKeyControllerType)(JNIEnv *env, jclass c, jint type) {
	out("_setKeyControllerType(%d)\n", type);
}
