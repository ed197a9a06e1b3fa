/*
 * Stand-in for the game engine's native side: registers CzSdk's two native bridges and prints what
 * they receive through System.out. Built by the build into target/native/libczengine.so.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *what, const char *value) {
    char line[1024];
    snprintf(line, sizeof line, "engine: %s %s", what, value);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
                                            "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_lib_czsdk_CzSdk_czSdkBridgeOnToken(JNIEnv *env, jclass cls, jstring token) {
    const char *chars = token ? (*env)->GetStringUTFChars(env, token, NULL) : NULL;
    print(env, "token", chars ? chars : "null");
    if (chars) (*env)->ReleaseStringUTFChars(env, token, chars);
}

JNIEXPORT void JNICALL Java_com_lib_czsdk_CzSdk_czSdkBridgeOnLogout(JNIEnv *env, jclass cls, jboolean success) {
    print(env, "logout", success ? "true" : "false");
}
