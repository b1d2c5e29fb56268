#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, compiles the
# resources with Debian's aapt into R.java and a resource apk, and tells Robolectric where they are.
set -euo pipefail
base="$1"
target="$base/target"
unpacked="$target/aar/unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" \
    "$target/generated-sources/aapt" "$target/android"

res_args=()
packages=()
extract() { # extract <aar folder> <class folder>
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
            done
            rm -f "$2/META-INF/MANIFEST.MF"
        fi
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
}
extract "$target/aar/main" "$target/classes"
main_packages=("${packages[@]}")
extract "$target/aar/test" "$target/test-classes"

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/aapt" \
    --extra-packages "$(IFS=:; echo "${main_packages[*]}")" \
    -F "$target/android/resources.ap_"

cp "$base/src/main/AndroidManifest.xml" "$target/android/AndroidManifest.xml"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/android/resources.ap_
android_merged_manifest=$target/android/AndroidManifest.xml
android_custom_package=com.brivofen.powersequencerapp
PROPS
