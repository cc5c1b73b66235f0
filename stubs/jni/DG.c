/*
 * Stand-in for the game's native engine libDG (the engine is not rebuilt here). Every native
 * method of ActivityPlay and MyRenderer only appends one line, its name and its arguments, to
 * engine.log in the folder that AndroidSetPath gives as its second argument (to standard error
 * before it has one).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <sys/stat.h>

static char logPath[4096];

static void logCall(const char *format, ...) {
	FILE *out = logPath[0] ? fopen(logPath, "a") : NULL;
	va_list args;
	va_start(args, format);
	vfprintf(out ? out : stderr, format, args);
	va_end(args);
	fputc('\n', out ? out : stderr);
	if (out)
		fclose(out);
}

JNIEXPORT void JNICALL Java_com_calderen_crazxquadfree_ActivityPlay_AndroidSetPath(JNIEnv *env,
		jobject self, jstring datas, jstring files) {
	const char *a = (*env)->GetStringUTFChars(env, datas, NULL);
	const char *b = (*env)->GetStringUTFChars(env, files, NULL);
	char folder[sizeof logPath];
	snprintf(folder, sizeof folder, "%s", b);
	/* The engine keeps its files there: make the folder and its parents. */
	for (char *p = folder + 1; *p; p++)
		if (*p == '/') {
			*p = 0;
			mkdir(folder, 0755);
			*p = '/';
		}
	mkdir(folder, 0755);
	snprintf(logPath, sizeof logPath, "%s/engine.log", b);
	logCall("AndroidSetPath %s %s", a, b);
	(*env)->ReleaseStringUTFChars(env, datas, a);
	(*env)->ReleaseStringUTFChars(env, files, b);
}

JNIEXPORT void JNICALL Java_com_calderen_crazxquadfree_ActivityPlay_AndroidGameKeyDown(JNIEnv *env,
		jobject self, jint keyCode) {
	logCall("AndroidGameKeyDown %d", keyCode);
}

JNIEXPORT void JNICALL Java_com_calderen_crazxquadfree_ActivityPlay_AndroidGameKeyUp(JNIEnv *env,
		jobject self, jint keyCode) {
	logCall("AndroidGameKeyUp %d", keyCode);
}

JNIEXPORT void JNICALL Java_com_calderen_crazxquadfree_ActivityPlay_AndroidUninit(JNIEnv *env,
		jobject self) {
	logCall("AndroidUninit");
}

JNIEXPORT void JNICALL Java_com_calderen_crazxquadfree_ActivityPlay_AndroidAccelerometer(JNIEnv *env,
		jobject self, jfloat x, jfloat y, jfloat z) {
	logCall("AndroidAccelerometer %g %g %g", x, y, z);
}

JNIEXPORT void JNICALL Java_com_calderen_crazxquadfree_ActivityPlay_AndroidStopAllWav(JNIEnv *env,
		jclass type) {
	logCall("AndroidStopAllWav");
}

JNIEXPORT void JNICALL Java_com_calderen_crazxquadfree_MyRenderer_AndroidResize(JNIEnv *env,
		jobject self, jint width, jint height) {
	logCall("AndroidResize %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_calderen_crazxquadfree_MyRenderer_AndroidRender(JNIEnv *env,
		jobject self) {
	logCall("AndroidRender");
}

JNIEXPORT void JNICALL Java_com_calderen_crazxquadfree_MyRenderer_AndroidTouch(JNIEnv *env,
		jobject self, jint action, jint id, jfloat x, jfloat y) {
	logCall("AndroidTouch %d %d %g %g", action, id, x, y);
}
