#!/usr/bin/env bash
# Builds what the Android side needs beside the Java code: the native replacements under
# stubs/native (gcc against the JDK's JNI headers) and the app's manifest and resources, packaged by
# Debian's aapt so that Robolectric loads them. Usage: build-android.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
here=$(cd "$(dirname "$0")/.." && pwd)
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$target/native" "$target/generated-sources/r"
for dir in "$here"/stubs/native/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
      -o "$target/native/lib$name.so" "$dir"*.c
done
if [ -f "$here/src/main/AndroidManifest.xml" ]; then
  res=()
  [ -d "$here/src/main/res" ] && res=(-S "$here/src/main/res")
  aapt package -f -m -M "$here/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
       -J "$target/generated-sources/r" -F "$target/resources.ap_"
fi
# Robolectric finds the packaged resources through this file on the test classpath.
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.belrinex.avaz_app\n' \
  "$here/src/main/AndroidManifest.xml" "$target/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"
