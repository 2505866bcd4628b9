#!/bin/bash
# Unpacks the AARs copied by dependency:copy-dependencies into target/aar,
# extracts their classes.jar (and libs/*.jar) into target/classes, which is on the compile and test class path
# and runs aapt over src/main/res plus every AAR's res/ so that R.java exists for the app package and
# for each AAR package (--extra-packages), with one set of ids, and target/resources.ap_ for Robolectric.
set -euo pipefail
BASE=$1; T=$BASE/target
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aar-x" && mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
res_args=(); pkgs=()
shopt -s nullglob
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar-x/$n; mkdir -p "$d"
  (cd "$d" && jar xf "$a")
  if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && jar xf "$d/classes.jar"); fi
  # a jar inside libs/ of an AAR is part of it too
  for l in "$d"/libs/*.jar; do (cd "$T/classes" && jar xf "$l"); done
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/classes/META-INF"
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
aapt package -f -m --auto-add-overlay \
  -J "$T/generated-sources/r" \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FW" "${extra[@]}" \
  -F "$T/resources.ap_"
echo "prepare-android: ${#res_args[@]} res args, extra packages: ${pkgs[*]:-none}"
# the API server replacement's self-signed certificate (SAN ip:127.0.0.1, localhost and the switch-server hosts), trusted by tests and the start
if [ ! -s "$T/server.p12" ]; then
  keytool -genkeypair -keyalg RSA -alias server -dname CN=127.0.0.1 \
    -ext san=ip:127.0.0.1,dns:localhost,dns:api-test.example,dns:api-dev.example,dns:api-dev2.example \
    -validity 3650 -keystore "$T/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
