/*
 * JNI stand-in for the engine's libmain: it prints each call it receives as one line on Java's
 * System.out, so a run shows what reached the engine.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_onNativeKeyDown(JNIEnv *env, jclass cls, jint key) {
    char line[64];
    snprintf(line, sizeof line, "engine: key down %d", key);
    say(env, line);
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_onNativeKeyUp(JNIEnv *env, jclass cls, jint key) {
    char line[64];
    snprintf(line, sizeof line, "engine: key up %d", key);
    say(env, line);
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_nativeRunMain(JNIEnv *env, jclass cls, jobjectArray arguments) {
    char line[4096] = "engine: main";
    jsize count = (*env)->GetArrayLength(env, arguments);
    for (jsize index = 0; index < count; index++) {
        jstring argument = (*env)->GetObjectArrayElement(env, arguments, index);
        const char *text = (*env)->GetStringUTFChars(env, argument, NULL);
        strncat(line, " ", sizeof line - strlen(line) - 1);
        strncat(line, text, sizeof line - strlen(line) - 1);
        (*env)->ReleaseStringUTFChars(env, argument, text);
    }
    say(env, line);
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLControllerManager_nativePad(JNIEnv *env, jclass cls, jint device, jint key, jboolean down) {
    char line[80];
    snprintf(line, sizeof line, "engine: pad %d %s %d", device, down ? "down" : "up", key);
    say(env, line);
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLControllerManager_nativeJoy(JNIEnv *env, jclass cls, jint device, jint axis, jfloat value) {
    char line[80];
    snprintf(line, sizeof line, "engine: joystick %d axis %d %.2f", device, axis, value);
    say(env, line);
}

JNIEXPORT void JNICALL Java_io_github_talronor_opencmr2_TextEntry_nativeReopen(JNIEnv *env, jclass cls) {
    say(env, "engine: reopen text entry");
}

JNIEXPORT void JNICALL Java_io_github_talronor_opencmr2_TextEntry_nativeSetOpen(JNIEnv *env, jclass cls, jboolean open) {
    say(env, open ? "engine: text entry open" : "engine: text entry closed");
}

JNIEXPORT void JNICALL Java_io_github_talronor_opencmr2_TextEntry_nativeTextEntered(JNIEnv *env, jclass cls, jstring text, jboolean accepted) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char line[1024];
    snprintf(line, sizeof line, "engine: text \"%s\" %s", chars, accepted ? "true" : "false");
    (*env)->ReleaseStringUTFChars(env, text, chars);
    say(env, line);
}
