/* The credential encoding (DecodeUtils.decode): each UTF-8 byte XORed with the repeating key
 * "dapp", written as lower-case hex. The server stand-in reverses it. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_xiaomi_d_aclient_lib_utils_DecodeUtils_decode(JNIEnv *env, jobject self, jstring str)
{
    static const char key[] = "dapp";
    static const char hex[] = "0123456789abcdef";
    if (str == NULL) return NULL;
    const char *s = (*env)->GetStringUTFChars(env, str, NULL);
    size_t n = strlen(s), i;
    char *out = malloc(n * 2 + 1);
    for (i = 0; i < n; i++) {
        unsigned char c = (unsigned char)s[i] ^ (unsigned char)key[i % 4];
        out[2 * i] = hex[c >> 4];
        out[2 * i + 1] = hex[c & 15];
    }
    out[n * 2] = 0;
    (*env)->ReleaseStringUTFChars(env, str, s);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}
