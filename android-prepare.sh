#!/bin/bash
# Unpacks the support library AARs that Maven copied to target/aars and makes R and the resource apk.
# Usage: android-prepare.sh <target dir>
set -euo pipefail

base="$(cd "$(dirname "$0")" && pwd)"
target="$1"
framework=/usr/share/android-framework-res/framework-res.apk
work="$target/aar-unpacked"

rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for scope in compile test; do
    [ -d "$target/aars/$scope" ] || continue
    out="$target/classes"
    [ "$scope" = test ] && out="$target/test-classes"
    for aar in "$target/aars/$scope"/*.aar; do
        name="$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$work/$name"
        if [ -f "$work/$name/classes.jar" ]; then
            unzip -q -o "$work/$name/classes.jar" -d "$out"
        fi
        if [ "$scope" = compile ] && [ -d "$work/$name/res" ] && [ -n "$(ls -A "$work/$name/res")" ]; then
            res_args+=(-S "$work/$name/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)")
        fi
    done
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.apk"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=cat.fcbarcelona.FCBChina
EOF
