/* Plugin file decryption (PluginDecrypt.fileDecrypt): the server stand-in serves a plugin whose
 * URL has no ".apk" with every byte XORed with the repeating key "DAPP-PLUGIN"; this writes the
 * original to toFile. true when the whole file was written. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jboolean JNICALL
Java_com_xiaomi_d_aclient_plugin_utils_PluginDecrypt_fileDecrypt(JNIEnv *env, jobject self, jstring from, jstring to)
{
    static const char key[] = "DAPP-PLUGIN";
    if (from == NULL || to == NULL) return JNI_FALSE;
    const char *f = (*env)->GetStringUTFChars(env, from, NULL);
    const char *t = (*env)->GetStringUTFChars(env, to, NULL);
    FILE *in = fopen(f, "rb");
    FILE *out = in ? fopen(t, "wb") : NULL;
    jboolean ok = JNI_FALSE;
    if (in && out) {
        unsigned char buf[8192];
        size_t n, i;
        unsigned long pos = 0;
        ok = JNI_TRUE;
        while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
            for (i = 0; i < n; i++, pos++) buf[i] ^= (unsigned char)key[pos % (sizeof key - 1)];
            if (fwrite(buf, 1, n, out) != n) { ok = JNI_FALSE; break; }
        }
        if (ferror(in)) ok = JNI_FALSE;
    }
    if (in) fclose(in);
    if (out && fclose(out) != 0) ok = JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, from, f);
    (*env)->ReleaseStringUTFChars(env, to, t);
    return ok;
}
