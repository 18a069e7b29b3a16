#!/usr/bin/env bash
# Unpacks the Android libraries (aar) that Maven copied into target/, puts their classes beside
# the app's, and runs aapt once to make every R and the resource apk Robolectric loads.
set -euo pipefail
app_package=$1
target=target
unpack() { # $1 folder of aars, $2 classes folder
    mkdir -p "$2"
    [ -d "$1" ] || return 0
    find "$1" -name '*.aar' | while read -r aar; do
        dir=${aar%.aar}
        [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; }
        done
        true
    done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

res_args=()
packages=()
while read -r dir; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done < <(find "$target/aars" -name AndroidManifest.xml -printf '%h\n' | sort)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$target/resources.ap_" "$app_package" \
    > "$target/test-classes/com/android/tools/test_config.properties"
