/* Stand-in for the game engine libFatApp.so, which is not in this repository: every native method
 * of the built Java classes prints one line (class, method, arguments) and returns the plainest
 * value that lets the Java code go on (it plays nothing, so every sound has stopped). */
#include <jni.h>
#include <stdio.h>

static jint gNextId = 1;

static void str(JNIEnv *env, jstring s, char *buf, size_t n) {
    if (!s) { snprintf(buf, n, "null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, n, "\"%s\"", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_BillingBridge_canPurchaseChanged__Z(JNIEnv *env, jclass cls, jboolean a0) {
    printf("[engine] BillingBridge.canPurchaseChanged(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_BillingBridge_dataReceived___3Lcom_welletec_fatappframework_billing_ProductData_2(JNIEnv *env, jclass cls, jarray a0) {
    printf("[engine] BillingBridge.dataReceived([%d])\n", a0 ? (int)(*env)->GetArrayLength(env, a0) : -1);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_BillingBridge_dataNotReceived__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring a0) {
    char s0[256]; str(env, a0, s0, sizeof s0);
    printf("[engine] BillingBridge.dataNotReceived(%s)\n", s0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_BillingBridge_autoRestoreStarted__(JNIEnv *env, jclass cls) {
    printf("[engine] BillingBridge.autoRestoreStarted()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_BillingBridge_restoreFinished__(JNIEnv *env, jclass cls) {
    printf("[engine] BillingBridge.restoreFinished()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_BillingBridge_purchaseInProgress__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring a0) {
    char s0[256]; str(env, a0, s0, sizeof s0);
    printf("[engine] BillingBridge.purchaseInProgress(%s)\n", s0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_BillingBridge_purchaseSuccess__Ljava_lang_String_2Z(JNIEnv *env, jclass cls, jstring a0, jboolean a1) {
    char s0[256]; str(env, a0, s0, sizeof s0);
    printf("[engine] BillingBridge.purchaseSuccess(%s, %d)\n", s0, (int)a1);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_BillingBridge_purchaseFailed__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring a0) {
    char s0[256]; str(env, a0, s0, sizeof s0);
    printf("[engine] BillingBridge.purchaseFailed(%s)\n", s0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_BillingBridge_purchaseCanceled__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring a0) {
    char s0[256]; str(env, a0, s0, sizeof s0);
    printf("[engine] BillingBridge.purchaseCanceled(%s)\n", s0);
    fflush(stdout);
}

JNIEXPORT jboolean JNICALL Java_com_welletec_android_library_FatApp_bindNativeCode__IILjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_Object_2Ljava_lang_Object_2Ljava_lang_Class_2(JNIEnv *env, jclass cls, jint a0, jint a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jobject a7, jobject a8, jobject a9) {
    char s2[256]; str(env, a2, s2, sizeof s2);
    char s3[256]; str(env, a3, s3, sizeof s3);
    char s4[256]; str(env, a4, s4, sizeof s4);
    char s5[256]; str(env, a5, s5, sizeof s5);
    char s6[256]; str(env, a6, s6, sizeof s6);
    printf("[engine] FatApp.bindNativeCode(%d, %d, %s, %s, %s, %s, %s, %s, %s, %s)\n", (int)a0, (int)a1, s2, s3, s4, s5, s6, a7 ? "object" : "null", a8 ? "object" : "null", a9 ? "object" : "null");
    fflush(stdout);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_nativeActivityCreate__Ljava_lang_Class_2Ljava_lang_Object_2(JNIEnv *env, jclass cls, jobject a0, jobject a1) {
    printf("[engine] Gateway.nativeActivityCreate(%s, %s)\n", a0 ? "object" : "null", a1 ? "object" : "null");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_nativeActivityDestroy__(JNIEnv *env, jclass cls) {
    printf("[engine] Gateway.nativeActivityDestroy()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_mainThreadPauseResume__Z(JNIEnv *env, jclass cls, jboolean a0) {
    printf("[engine] Gateway.mainThreadPauseResume(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_mainThreadOnInitialisation__Z(JNIEnv *env, jclass cls, jboolean a0) {
    printf("[engine] Gateway.mainThreadOnInitialisation(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_mainThreadUpdate__(JNIEnv *env, jclass cls) {
    printf("[engine] Gateway.mainThreadUpdate()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_onRenderSurfaceCreated__(JNIEnv *env, jclass cls) {
    printf("[engine] Gateway.onRenderSurfaceCreated()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_onRenderSurfaceChanged__IIIIII(JNIEnv *env, jclass cls, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5) {
    printf("[engine] Gateway.onRenderSurfaceChanged(%d, %d, %d, %d, %d, %d)\n", (int)a0, (int)a1, (int)a2, (int)a3, (int)a4, (int)a5);
    fflush(stdout);
}

JNIEXPORT jboolean JNICALL Java_com_welletec_android_library_Gateway_onRenderDrawFrame__(JNIEnv *env, jclass cls) {
    printf("[engine] Gateway.onRenderDrawFrame()\n");
    fflush(stdout);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_inputLocalNotificationAction__Ljava_lang_String_2Ljava_lang_String_2Z(JNIEnv *env, jclass cls, jstring a0, jstring a1, jboolean a2) {
    char s0[256]; str(env, a0, s0, sizeof s0);
    char s1[256]; str(env, a1, s1, sizeof s1);
    printf("[engine] Gateway.inputLocalNotificationAction(%s, %s, %d)\n", s0, s1, (int)a2);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_inputMusicAllowed__Z(JNIEnv *env, jclass cls, jboolean a0) {
    printf("[engine] Gateway.inputMusicAllowed(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_inputOnlineStatus__ZZ(JNIEnv *env, jclass cls, jboolean a0, jboolean a1) {
    printf("[engine] Gateway.inputOnlineStatus(%d, %d)\n", (int)a0, (int)a1);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_inputOptionsButtonPress__D(JNIEnv *env, jclass cls, jdouble a0) {
    printf("[engine] Gateway.inputOptionsButtonPress(%g)\n", (double)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_inputBackButtonPress__D(JNIEnv *env, jclass cls, jdouble a0) {
    printf("[engine] Gateway.inputBackButtonPress(%g)\n", (double)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_inputTouchEvent__DIIFFFF(JNIEnv *env, jclass cls, jdouble a0, jint a1, jint a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6) {
    printf("[engine] Gateway.inputTouchEvent(%g, %d, %d, %g, %g, %g, %g)\n", (double)a0, (int)a1, (int)a2, (double)a3, (double)a4, (double)a5, (double)a6);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_inputPlayerName__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring a0) {
    char s0[256]; str(env, a0, s0, sizeof s0);
    printf("[engine] Gateway.inputPlayerName(%s)\n", s0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_inputNameEntryInProgress__Z(JNIEnv *env, jclass cls, jboolean a0) {
    printf("[engine] Gateway.inputNameEntryInProgress(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_Gateway_inputResponseToAskForReview__I(JNIEnv *env, jclass cls, jint a0) {
    printf("[engine] Gateway.inputResponseToAskForReview(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_MusicPlayer_onPlaybackComplete__J(JNIEnv *env, jobject self, jlong a0) {
    printf("[engine] MusicPlayer.onPlaybackComplete(%lld)\n", (long long)a0);
    fflush(stdout);
}

JNIEXPORT jboolean JNICALL Java_com_welletec_android_library_opensl_NativeMonitoredResource_nativeGrab__JI(JNIEnv *env, jclass cls, jlong a0, jint a1) {
    printf("[engine] NativeMonitoredResource.nativeGrab(%lld, %d)\n", (long long)a0, (int)a1);
    fflush(stdout);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_NativeMonitoredResource_nativeDrop__JI(JNIEnv *env, jclass cls, jlong a0, jint a1) {
    printf("[engine] NativeMonitoredResource.nativeDrop(%lld, %d)\n", (long long)a0, (int)a1);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_NativeMonitoredResource_nativeReady__J(JNIEnv *env, jclass cls, jlong a0) {
    printf("[engine] NativeMonitoredResource.nativeReady(%lld)\n", (long long)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_NativeMonitoredResource_nativeNotReady__J(JNIEnv *env, jclass cls, jlong a0) {
    printf("[engine] NativeMonitoredResource.nativeNotReady(%lld)\n", (long long)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_NativeMonitoredResource_nativeRelease__J(JNIEnv *env, jclass cls, jlong a0) {
    printf("[engine] NativeMonitoredResource.nativeRelease(%lld)\n", (long long)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_NativeMonitoredResource_nativeUpdateTask__J(JNIEnv *env, jclass cls, jlong a0) {
    printf("[engine] NativeMonitoredResource.nativeUpdateTask(%lld)\n", (long long)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_nativeInit__IILjava_lang_Object_2Z(JNIEnv *env, jobject self, jint a0, jint a1, jobject a2, jboolean a3) {
    printf("[engine] OpenSLMusicPool.nativeInit(%d, %d, %s, %d)\n", (int)a0, (int)a1, a2 ? "object" : "null", (int)a3);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_nativeRelease__(JNIEnv *env, jobject self) {
    printf("[engine] OpenSLMusicPool.nativeRelease()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_prepareQueueInterface__Ljava_lang_Object_2(JNIEnv *env, jobject self, jobject a0) {
    printf("[engine] OpenSLMusicPool.prepareQueueInterface(%s)\n", a0 ? "object" : "null");
    fflush(stdout);
}

JNIEXPORT jint JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_prepare__ILcom_welletec_android_library_audiostub_IMusicPool_00024MusicListener_2(JNIEnv *env, jobject self, jint a0, jobject a1) {
    printf("[engine] OpenSLMusicPool.prepare(%d, %s)\n", (int)a0, a1 ? "object" : "null");
    fflush(stdout);
    return gNextId++;
}

JNIEXPORT jint JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_load__Lcom_welletec_android_library_audiostub_MusicDataProxy_2(JNIEnv *env, jobject self, jobject a0) {
    printf("[engine] OpenSLMusicPool.load(%s)\n", a0 ? "object" : "null");
    fflush(stdout);
    return gNextId++;
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_unload__I(JNIEnv *env, jobject self, jint a0) {
    printf("[engine] OpenSLMusicPool.unload(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT jint JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_getCurrentPosition__I(JNIEnv *env, jobject self, jint a0) {
    printf("[engine] OpenSLMusicPool.getCurrentPosition(%d)\n", (int)a0);
    fflush(stdout);
    return 0;
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_release__I(JNIEnv *env, jobject self, jint a0) {
    printf("[engine] OpenSLMusicPool.release(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_seekTo__II(JNIEnv *env, jobject self, jint a0, jint a1) {
    printf("[engine] OpenSLMusicPool.seekTo(%d, %d)\n", (int)a0, (int)a1);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_setVolume__IF(JNIEnv *env, jobject self, jint a0, jfloat a1) {
    printf("[engine] OpenSLMusicPool.setVolume(%d, %g)\n", (int)a0, (double)a1);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_pause__I(JNIEnv *env, jobject self, jint a0) {
    printf("[engine] OpenSLMusicPool.pause(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_resume__I(JNIEnv *env, jobject self, jint a0) {
    printf("[engine] OpenSLMusicPool.resume(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_play__IFZ(JNIEnv *env, jobject self, jint a0, jfloat a1, jboolean a2) {
    printf("[engine] OpenSLMusicPool.play(%d, %g, %d)\n", (int)a0, (double)a1, (int)a2);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_setLooping__IZ(JNIEnv *env, jobject self, jint a0, jboolean a1) {
    printf("[engine] OpenSLMusicPool.setLooping(%d, %d)\n", (int)a0, (int)a1);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_stop__I(JNIEnv *env, jobject self, jint a0) {
    printf("[engine] OpenSLMusicPool.stop(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT jint JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_00024QueueInterface_prepare__ILcom_welletec_android_library_audiostub_IMusicQueue_00024QueueListener_2(JNIEnv *env, jobject self, jint a0, jobject a1) {
    printf("[engine] OpenSLMusicPool$QueueInterface.prepare(%d, %s)\n", (int)a0, a1 ? "object" : "null");
    fflush(stdout);
    return gNextId++;
}

JNIEXPORT jint JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_00024QueueInterface_load__Lcom_welletec_android_library_audiostub_MusicDataProxy_2(JNIEnv *env, jobject self, jobject a0) {
    printf("[engine] OpenSLMusicPool$QueueInterface.load(%s)\n", a0 ? "object" : "null");
    fflush(stdout);
    return gNextId++;
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_00024QueueInterface_unload__I(JNIEnv *env, jobject self, jint a0) {
    printf("[engine] OpenSLMusicPool$QueueInterface.unload(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_00024QueueInterface_play__(JNIEnv *env, jobject self) {
    printf("[engine] OpenSLMusicPool$QueueInterface.play()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_00024QueueInterface_setVolume__F(JNIEnv *env, jobject self, jfloat a0) {
    printf("[engine] OpenSLMusicPool$QueueInterface.setVolume(%g)\n", (double)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_00024QueueInterface_pause__(JNIEnv *env, jobject self) {
    printf("[engine] OpenSLMusicPool$QueueInterface.pause()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLMusicPool_00024QueueInterface_nativeRelease__(JNIEnv *env, jobject self) {
    printf("[engine] OpenSLMusicPool$QueueInterface.nativeRelease()\n");
    fflush(stdout);
}

JNIEXPORT jint JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_load__Lcom_welletec_android_library_audiostub_SoundDataProxy_2(JNIEnv *env, jobject self, jobject a0) {
    printf("[engine] OpenSLSoundPool.load(%s)\n", a0 ? "object" : "null");
    fflush(stdout);
    return gNextId++;
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_unload__I(JNIEnv *env, jobject self, jint a0) {
    printf("[engine] OpenSLSoundPool.unload(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT jint JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_play__IFFZ(JNIEnv *env, jobject self, jint a0, jfloat a1, jfloat a2, jboolean a3) {
    printf("[engine] OpenSLSoundPool.play(%d, %g, %g, %d)\n", (int)a0, (double)a1, (double)a2, (int)a3);
    fflush(stdout);
    return gNextId++;
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_stop__I(JNIEnv *env, jobject self, jint a0) {
    printf("[engine] OpenSLSoundPool.stop(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_pause__I(JNIEnv *env, jobject self, jint a0) {
    printf("[engine] OpenSLSoundPool.pause(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_resume__I(JNIEnv *env, jobject self, jint a0) {
    printf("[engine] OpenSLSoundPool.resume(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT jboolean JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_hasStopped__I(JNIEnv *env, jobject self, jint a0) {
    printf("[engine] OpenSLSoundPool.hasStopped(%d)\n", (int)a0);
    fflush(stdout);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_setVolume__IF(JNIEnv *env, jobject self, jint a0, jfloat a1) {
    printf("[engine] OpenSLSoundPool.setVolume(%d, %g)\n", (int)a0, (double)a1);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_setPlaybackRate__IF(JNIEnv *env, jobject self, jint a0, jfloat a1) {
    printf("[engine] OpenSLSoundPool.setPlaybackRate(%d, %g)\n", (int)a0, (double)a1);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_setLooping__IZ(JNIEnv *env, jobject self, jint a0, jboolean a1) {
    printf("[engine] OpenSLSoundPool.setLooping(%d, %d)\n", (int)a0, (int)a1);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_nativeInit__IIII(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jint a3) {
    printf("[engine] OpenSLSoundPool.nativeInit(%d, %d, %d, %d)\n", (int)a0, (int)a1, (int)a2, (int)a3);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_nativeRelease__(JNIEnv *env, jobject self) {
    printf("[engine] OpenSLSoundPool.nativeRelease()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_nativeReady__(JNIEnv *env, jobject self) {
    printf("[engine] OpenSLSoundPool.nativeReady()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_nativeNotReady__(JNIEnv *env, jobject self) {
    printf("[engine] OpenSLSoundPool.nativeNotReady()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_opensl_OpenSLSoundPool_endUpdate__(JNIEnv *env, jobject self) {
    printf("[engine] OpenSLSoundPool.endUpdate()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_fatappframework_FatAppDownload_downloadFailed__I(JNIEnv *env, jclass cls, jint a0) {
    printf("[engine] FatAppDownload.downloadFailed(%d)\n", (int)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_fatappframework_FatAppDownload_downloadCompleted__I_3I_3_3B(JNIEnv *env, jclass cls, jint a0, jarray a1, jarray a2) {
    printf("[engine] FatAppDownload.downloadCompleted(%d, [%d], [%d])\n", (int)a0, a1 ? (int)(*env)->GetArrayLength(env, a1) : -1, a2 ? (int)(*env)->GetArrayLength(env, a2) : -1);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_fatappframework_FatAppProcess_e__(JNIEnv *env, jclass cls) {
    printf("[engine] FatAppProcess.e()\n");
    fflush(stdout);
}

JNIEXPORT jobject JNICALL Java_com_welletec_fatappframework_FatAppProcess_b___3I(JNIEnv *env, jobject self, jarray a0) {
    printf("[engine] FatAppProcess.b([%d])\n", a0 ? (int)(*env)->GetArrayLength(env, a0) : -1);
    fflush(stdout);
    jclass processClass = (*env)->FindClass(env, "com/welletec/fatappframework/FatAppProcess");
    jmethodID configStringsMethod = (*env)->GetStaticMethodID(env, processClass, "g", "([I)[Ljava/lang/String;");
    return (*env)->CallStaticObjectMethod(env, processClass, configStringsMethod, a0);
}

JNIEXPORT void JNICALL Java_com_welletec_fatappframework_FatAppProcess_c__J(JNIEnv *env, jclass cls, jlong a0) {
    printf("[engine] FatAppProcess.c(%lld)\n", (long long)a0);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_fatappframework_FatAppProcess_h__Ljava_lang_Runnable_2(JNIEnv *env, jclass cls, jobject a0) {
    printf("[engine] FatAppProcess.h(%s)\n", a0 ? "object" : "null");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_fatappframework_NativeAlerts_cancelled__IILjava_lang_String_2(JNIEnv *env, jclass cls, jint a0, jint a1, jstring a2) {
    char s2[256]; str(env, a2, s2, sizeof s2);
    printf("[engine] NativeAlerts.cancelled(%d, %d, %s)\n", (int)a0, (int)a1, s2);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_fatappframework_NativeAlerts_dismissed__IILjava_lang_String_2ILjava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass cls, jint a0, jint a1, jstring a2, jint a3, jstring a4, jstring a5) {
    char s2[256]; str(env, a2, s2, sizeof s2);
    char s4[256]; str(env, a4, s4, sizeof s4);
    char s5[256]; str(env, a5, s5, sizeof s5);
    printf("[engine] NativeAlerts.dismissed(%d, %d, %s, %d, %s, %s)\n", (int)a0, (int)a1, s2, (int)a3, s4, s5);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welletec_fatapptrunk_lifecycle_SimpleNativeLifecycleActor_a__JI(JNIEnv *env, jclass cls, jlong a0, jint a1) {
    printf("[engine] SimpleNativeLifecycleActor.a(%lld, %d)\n", (long long)a0, (int)a1);
    fflush(stdout);
}
