/*
 * Stand-in for the game engine (Lua scripts on OpenGL ES) that ships as libspartanwar.so.
 * It exports every native method the Java shell declares and does the engine's part plainly:
 * it prints what reached the engine ("lua: ..." for calls into the game's scripts, "engine: ..."
 * for module set-up and release, "gl: ..." for the renderer) and keeps the little state the
 * shell's calls imply (which modules are up, whether the scripts are paused).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static int modules_up = 0;
static int lua_paused = 0;
static long frames = 0;

/* Prints one line through the JVM's System.out, so it shows in order with the Java side's output. */
static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
			(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
			"(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Prints fmt with the two Java strings, printing "(null)" for a null one. */
static void say_strings(JNIEnv *env, const char *fmt, jstring s1, jstring s2)
{
	const char *a = s1 ? (*env)->GetStringUTFChars(env, s1, NULL) : NULL;
	const char *b = s2 ? (*env)->GetStringUTFChars(env, s2, NULL) : NULL;
	say(env, fmt, a ? a : "(null)", b ? b : "(null)");
	if (a)
		(*env)->ReleaseStringUTFChars(env, s1, a);
	if (b)
		(*env)->ReleaseStringUTFChars(env, s2, b);
}

static void module_up(JNIEnv *env, const char *name)
{
	modules_up++;
	say(env, "engine: %s up (%d modules)", name, modules_up);
}

static void module_down(JNIEnv *env, const char *name)
{
	if (modules_up > 0)
		modules_up--;
	say(env, "engine: %s released (%d modules)", name, modules_up);
}

/* initJNI/releaseJNI of one engine module; PATH is its Java class in JNI form. */
#define MODULE(PATH, NAME) \
JNIEXPORT void JNICALL Java_com_minelor_spartanwar_##PATH##_initJNI(JNIEnv *env, jclass cls) \
{ module_up(env, NAME); } \
JNIEXPORT void JNICALL Java_com_minelor_spartanwar_##PATH##_releaseJNI(JNIEnv *env, jclass cls) \
{ module_down(env, NAME); }

MODULE(google_gpgs_GameServiceUtils, "GameServiceUtils")
MODULE(utils_common_CommonUtils, "CommonUtils")
MODULE(utils_system_DeviceInfo, "DeviceInfo")
MODULE(utils_network_ExtHttpConnection, "ExtHttpConnection")
MODULE(utils_network_NetUtils, "NetUtils")
MODULE(utils_notification_NotificationUtils, "NotificationUtils")
MODULE(utils_input_TextInput, "TextInput")
MODULE(utils_audio_AudioEngine, "AudioEngine")
MODULE(utils_video_VideoEngine, "VideoEngine")

/* Play Games results handed to the scripts. */
JNIEXPORT void JNICALL Java_com_minelor_spartanwar_google_gpgs_GameServiceUtils_GPGSCallBackFunction(
		JNIEnv *env, jclass cls, jstring func, jstring param)
{
	say_strings(env, "lua: %s(%s)", func, param);
}

JNIEXPORT void JNICALL Java_com_minelor_spartanwar_google_gpgs_GameServiceUtils_callLuaOnGPSignInSucceeded(
		JNIEnv *env, jclass cls)
{
	say(env, "lua: onGPSignInSucceeded()");
}

JNIEXPORT void JNICALL Java_com_minelor_spartanwar_google_gpgs_GameServiceUtils_callLuaOnGPSignInFailed(
		JNIEnv *env, jclass cls)
{
	say(env, "lua: onGPSignInFailed()");
}

/* Back key and pause/resume of the scripts. */
JNIEXPORT void JNICALL Java_com_minelor_spartanwar_utils_common_CommonUtils_onBackKeyPressedJNI(
		JNIEnv *env, jclass cls)
{
	say(env, "lua: onBackKeyPressed()");
}

JNIEXPORT void JNICALL Java_com_minelor_spartanwar_utils_common_CommonUtils_onLuaPauseJNI(
		JNIEnv *env, jclass cls)
{
	lua_paused = 1;
	say(env, "lua: onPause()");
}

JNIEXPORT void JNICALL Java_com_minelor_spartanwar_utils_common_CommonUtils_onLuaResumeJNI(
		JNIEnv *env, jclass cls)
{
	lua_paused = 0;
	say(env, "lua: onResume()");
}

/* Sound and video follow the activity's pause and resume. */
JNIEXPORT void JNICALL Java_com_minelor_spartanwar_utils_audio_AudioEngine_pauseJNI(JNIEnv *env, jclass cls)
{
	say(env, "engine: AudioEngine paused");
}

JNIEXPORT void JNICALL Java_com_minelor_spartanwar_utils_audio_AudioEngine_resumeJNI(JNIEnv *env, jclass cls)
{
	say(env, "engine: AudioEngine resumed");
}

JNIEXPORT void JNICALL Java_com_minelor_spartanwar_utils_video_VideoEngine_pauseJNI(JNIEnv *env, jclass cls)
{
	say(env, "engine: VideoEngine paused");
}

JNIEXPORT void JNICALL Java_com_minelor_spartanwar_utils_video_VideoEngine_resumeJNI(JNIEnv *env, jclass cls)
{
	say(env, "engine: VideoEngine resumed");
}

/* Renderer: surface size, frames, pause and resume of the GL view. */
JNIEXPORT void JNICALL Java_com_minelor_spartanwar_utils_gl_GL2JNILib_init(JNIEnv *env, jclass cls,
		jint width, jint height)
{
	say(env, "gl: init(%d, %d)", (int) width, (int) height);
}

JNIEXPORT void JNICALL Java_com_minelor_spartanwar_utils_gl_GL2JNILib_step(JNIEnv *env, jclass cls)
{
	/* Only the first frame is printed; while the scripts are paused no frame advances the game. */
	if (!lua_paused && frames++ == 0)
		say(env, "gl: first frame");
}

JNIEXPORT void JNICALL Java_com_minelor_spartanwar_utils_gl_GL2JNILib_pause(JNIEnv *env, jclass cls)
{
	say(env, "gl: pause");
}

JNIEXPORT void JNICALL Java_com_minelor_spartanwar_utils_gl_GL2JNILib_resume(JNIEnv *env, jclass cls)
{
	say(env, "gl: resume");
}

/* Accelerometer readings for the scripts. */
JNIEXPORT void JNICALL Java_com_minelor_spartanwar_AccelerometerListener_onSensorChangedJNI(JNIEnv *env,
		jclass cls, jfloat x, jfloat y, jfloat z, jlong timestamp)
{
	say(env, "lua: onAccelerometer(%.3f, %.3f, %.3f, %lld)", x, y, z, (long long) timestamp);
}

/* Result of the push-server registration. */
JNIEXPORT void JNICALL Java_com_minelor_spartanwar_thirdparty_nm_NmCommonUtils_pushAllowCallBackJNI(
		JNIEnv *env, jclass cls, jint statusCode)
{
	say(env, "lua: onPushAllow(%d)", (int) statusCode);
}

/* The uninstall watcher: the stand-in records what it would watch and remove, and starts none. */
JNIEXPORT void JNICALL Java_com_minelor_spartanwar_thirdparty_nm_AppUninstall_rmDirWhenUninstallJNI(
		JNIEnv *env, jclass cls, jstring watchDir, jstring removeDir)
{
	say_strings(env, "engine: on uninstall of %s remove %s", watchDir, removeDir);
}
