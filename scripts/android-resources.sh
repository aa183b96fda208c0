#!/usr/bin/env bash
# Does the Android build's part that Maven has no plugin for: unpacks the AARs that
# maven-dependency-plugin copied, puts their classes in one folder for the class path,
# runs Debian's aapt to make R (the app's and each library's) and the resource package,
# and writes the test_config.properties by which Robolectric finds the app.
# Usage: android-resources.sh <project dir> <build dir>
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$out/aar" "$out/aar-classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # 11: a jar with no classes (support-v4 only brings others)
            [ ! -f "$jar" ] || unzip -q -o "$jar" -d "$out/aar-classes" -x 'META-INF/*' || [ $? -eq 11 ]
        done
    fi
done

res=()
packages=()
for dir in "$out"/aar/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" \
    -F "$out/app.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_custom_package=com.net.eki.app
EOF
