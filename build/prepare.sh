#!/usr/bin/env bash
# Run by Maven before compiling (pom.xml, exec-maven-plugin):
#  1. the sources of src/main/java and stubs/ (but stubs/server, compiled with the tests) that build/excluded.txt
#     does not name, into target/included-sources;
#  2. every AAR that maven-dependency-plugin copied, unpacked: its classes.jar (and libs/*.jar) into target/aar-classes
#     (for Kotlin) and target/classes (for javac and the tests);
#  3. aapt links src/main/res with each AAR's res into target/resources.ap_ and writes R for the app,
#     com.jalnovex.commonappcomponents and every library package with resources;
#  4. Robolectric's test_config.properties, which points it at that resource package;
#  5. the native SIP stand-in (stubs/native) with gcc into target/native, VoipPjsip's four libraries.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
target=$top/target
framework=/usr/share/android-framework-res/framework-res.apk

# target/classes is laid anew each time, so no class of an earlier build hides a file that no longer compiles.
rm -rf "$target/included-sources" "$target/generated-sources/r" "$target/classes"
mkdir -p "$target/included-sources" "$target/generated-sources/r" "$target/aar-classes" "$target/classes" "$target/robolectric-config/com/android/tools"
excluded=$(grep -vE '^\s*(#|$)' "$top/build/excluded.txt" | sed 's/\s*$//' | sort -u || true)
(cd "$top/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||'; \
 if [ -d "$top/stubs" ]; then cd "$top/stubs" && find . -path ./server -prune -o -type f \( -name '*.kt' -o -name '*.java' \) -print | sed 's|^\./|stubs/|'; fi) | sort \
  | comm -23 - <(echo "$excluded") | while read -r f; do
    case "$f" in stubs/*) src=$top/$f; rel=${f#stubs/} ;; *) src=$top/src/main/java/$f; rel=$f ;; esac
    mkdir -p "$target/included-sources/$(dirname "$rel")"
    ln "$src" "$target/included-sources/$rel" 2>/dev/null || cp "$src" "$target/included-sources/$rel"
  done

res_args=() packages=()
for file in "$target"/aar-files/*.aar; do
  aar=$target/aars/$(basename "$file" .aar)
  [ -d "$aar" ] || { mkdir -p "$aar" && unzip -qo "$file" -d "$aar"; }
  [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.classes-done" ] && unzip -qo "$aar/classes.jar" -d "$target/aar-classes" && touch "$aar/.classes-done"
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/aar-classes"; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done

cp -al "$target/aar-classes/." "$target/classes/" 2>/dev/null || cp -a "$target/aar-classes/." "$target/classes/"

# The manifest's package is R's namespace; the application id replaces it as the app's package name, as Gradle does.
application_id=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)".*/\1/p' "$top/src/main/java/com/jalnovex/callsapp/BuildConfig.java")
mkdir -p "$target/manifest" "$target/merged-manifest"
sed "s/\${applicationId}/$application_id/g" "$top/src/main/AndroidManifest.xml" > "$target/manifest/AndroidManifest.xml"
sed "s/package=\"[^\"]*\"/package=\"$application_id\"/" "$target/manifest/AndroidManifest.xml" > "$target/merged-manifest/AndroidManifest.xml"

# The AARs' assets (e.g. the phone number metadata) go into the resource package, as the Android build merges them.
mkdir -p "$target/assets"
for aar in "$target"/aars/*; do if [ -d "$aar/assets" ]; then cp -a "$aar/assets/." "$target/assets/"; fi; done
extra=$(IFS=:; echo "com.jalnovex.commonappcomponents:${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" -M "$target/manifest/AndroidManifest.xml" \
  --rename-manifest-package "$application_id" \
  -S "$top/src/main/res" "${res_args[@]}" --extra-packages "$extra" -I "$framework" -A "$target/assets" -F "$target/resources.ap_"

# The account API replacement's key (stubs/server/api), and a trust store with its certificate that the tests' JVM
# is given (pom.xml, surefire argLine). Made anew when this script (the SAN list) is newer.
if [ ! "$target/api-truststore.p12" -nt "$top/build/prepare.sh" ]; then
  rm -f "$target/api-server.p12" "$target/api-truststore.p12"
  keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1,dns:portal.voip-provider.example,dns:regional-api.example,dns:ua.service.example,dns:ua.registration.example,dns:ua.billing.example \
    -keystore "$target/api-server.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -alias api -keystore "$target/api-server.p12" -storepass changeit -file "$target/api-server.crt" 2>/dev/null
  keytool -importcert -noprompt -alias api -file "$target/api-server.crt" -keystore "$target/api-truststore.p12" \
    -storetype PKCS12 -storepass changeit 2>/dev/null
fi

mkdir -p "$target/assets"
cat > "$target/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/merged-manifest/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.jalnovex.callsapp
PROPS

jdk=${JAVA_HOME:-}
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
for lib in c++_shared openh264 pjsua2; do
  gcc -shared -fPIC -o "$target/native/lib$lib.so" "$top/stubs/native/empty.c"
done
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libpjsip_jni.so" "$top/stubs/native/pjsip_jni.c" -lpthread
