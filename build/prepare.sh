#!/bin/sh
# Build steps Maven has no plugin for: the AARs' classes, R from the resources (aapt),
# the JNI libraries (gcc) and the server stand-in's self-signed certificate (keytool).
set -e
T="$1"; FW="$2"; B="$(cd "$(dirname "$0")/.." && pwd)"
cd "$B"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/native" "$T/stub-server"
for a in "$T"/aars/*.aar; do
  [ -e "$a" ] || continue
  rm -rf "$T/aar-tmp"; mkdir -p "$T/aar-tmp"
  unzip -q -o "$a" classes.jar -d "$T/aar-tmp" 2>/dev/null || continue
  (cd "$T/classes" && unzip -q -o "$T/aar-tmp/classes.jar")
done
rm -rf "$T/aar-tmp"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets -I "$FW" -F "$T/resources.ap_"
# aapt writes a Manifest.java for the declared permission; the project has its own.
rm -f "$T/generated-sources/r/com/xiaomi/d/aclient/Manifest.java"
JH="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
for c in src/main/jni/*.c; do
  [ -e "$c" ] || continue
  n="$(basename "$c" .c)"
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" "$c" -o "$T/native/lib$n.so"
done
S="$T/stub-server"
if [ ! -f "$S/server.jks" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:api.dev.example,dns:api.service.example,dns:api.store.example,dns:localhost -keystore "$S/server.jks" \
    -storepass changeit -keypass changeit -storetype JKS >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$S/server.jks" -storepass changeit -file "$S/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$S/stub.cer" -keystore "$S/truststore.jks" \
    -storepass changeit -storetype JKS >/dev/null 2>&1
fi
