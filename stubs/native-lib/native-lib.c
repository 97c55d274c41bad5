/* Stand-in for the app's native library: returns neutral placeholder strings only. */
#include <jni.h>

#define STR_FN(name, value) \
    JNIEXPORT jstring JNICALL Java_com_zenvera_lich_vannien_MyAppication_##name(JNIEnv *env, jobject thiz) \
    { (void) thiz; return (*env)->NewStringUTF(env, value); }

STR_FN(start, "http:")
STR_FN(duoi, "duoi")
STR_FN(apdung, "apdung")
STR_FN(quangcao, "quangcao")
STR_FN(ungdung, "ungdung")
STR_FN(iphone, "iphone")
STR_FN(endlin, "endlin")
STR_FN(ghhdfgd, "c,b,a")
STR_FN(sdfsdfsdg, "d,a,c,b")
STR_FN(nativeID, "nativeID")
STR_FN(fullID, "fullID")
STR_FN(footerID, "footerID")
