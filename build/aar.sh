#!/usr/bin/env bash
# Joins the AARs (copied to target/aar by maven-dependency-plugin) to the app: their classes.jar
# go into target/classes, so they are on the compile and test class path; Debian's aapt merges
# their res/ with the app's, writes R for the app and every library package, and packs the
# resource table that Robolectric reads in its default (binary) resource mode.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=(-S src/main/res)
packages=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}/
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && (cd "$T/classes" && jar xf "$jar")
  done
  [ -d "${d}res" ] && res+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && packages+=("$p")
done
rm -rf "$T/classes/META-INF"

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.velvinex.wanglezhuanche
PROPS
