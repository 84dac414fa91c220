#!/usr/bin/env bash
# Run by pom.xml at generate-sources, from the project root, after the AARs were
# copied to <target>/aars/<artifactId>.aar. Args: <target dir> <generated R sources dir>.
# 1. unzip each AAR to <target>/aars/<artifactId>/ and its classes.jar into
#    <target>/classes (Maven puts no AAR on a class path)
# 2. aapt: R classes for the app and every AAR package, and <target>/resources.ap_
# 3. com/android/tools/test_config.properties for Robolectric on the test class path
set -euo pipefail
target=$(realpath "$1"); gen=$2; root=$(pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"
res=(); pkgs=()
for aar in "$target"/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --custom-package com.zenvalin.barcodelib --extra-packages "$extra" --non-constant-id
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.zenvalin.barcodelib
PROPS
