/*
 * Stand-in for libNativeImageProcessor, the native part of Zomato's photo filters library, which
 * MakerActivity loads with System.loadLibrary("NativeImageProcessor"). The stand-in filters do
 * their pixel work in Java, so the library only has to load: it declares the JNI version it needs.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
