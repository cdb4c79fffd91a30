#!/usr/bin/env bash
# The Android part of the build that Maven has no plug-in for: puts the AARs' classes on the class
# path (target/classes), makes the R classes of the app and of each library with Debian's aapt (the
# AARs' resources overlaid on the app's), the resources APK that Robolectric reads, and its test_config.
# Arguments: the build directory, the ':'-separated packages that get an R class beside the app's.
set -euo pipefail
target=$1
packages=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  if [ ! -d "$aar" ]; then
    mkdir -p "$aar" && (cd "$aar" && jar xf "$file" classes.jar AndroidManifest.xml res)
    # Debian's aapt knows <item type="id">, not the newer <id> tag.
    if [ -d "$aar/res/values" ]; then sed -i 's/<id name=/<item type="id" name=/' "$aar"/res/values/*.xml; fi
    if [ -f "$aar/classes.jar" ]; then (cd "$target/classes" && jar xf "$aar/classes.jar"); fi
  fi
  if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
  packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi

aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=br.com.draderex.vloggergoviral
PROPS
