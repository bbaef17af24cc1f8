/* The device sign (DigitalSigUtils.encodeDegitalSigned): the key (IMEI or OAID, may be null)
 * hashed with 64-bit FNV-1a under the app's prefix, as 16 lower-case hex digits. */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

JNIEXPORT jstring JNICALL
Java_com_xiaomi_d_aclient_plugin_utils_DigitalSigUtils_encodeDegitalSigned(JNIEnv *env, jobject self, jstring key)
{
    const char *prefix = "dapp-device:";
    uint64_t h = 1469598103934665603ULL;
    const char *p;
    for (p = prefix; *p; p++) { h ^= (unsigned char)*p; h *= 1099511628211ULL; }
    if (key != NULL) {
        const char *k = (*env)->GetStringUTFChars(env, key, NULL);
        for (p = k; *p; p++) { h ^= (unsigned char)*p; h *= 1099511628211ULL; }
        (*env)->ReleaseStringUTFChars(env, key, k);
    }
    char out[17];
    snprintf(out, sizeof out, "%016llx", (unsigned long long)h);
    return (*env)->NewStringUTF(env, out);
}
