#!/bin/bash
# Unpacks the AARs that Maven copied (classes onto the class path, res/ for aapt), runs aapt to
# make R and the resource package, and writes the config that tells Robolectric where they are.
set -euo pipefail
JAR="$1"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
unpack() { # $1 AAR folder, $2 class output folder
    for aar in "$T/aar/$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        [ "$1" = test ] && [ -e "$T/aar/main/$name.aar" ] && continue
        dir="$T/aar/unpacked/$name"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && "$JAR" xf "../../$1/$name.aar")
        fi
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$j" ] && (cd "$2" && "$JAR" xf "$OLDPWD/$j")
        done
        [ "$1" = main ] && [ -d "$dir/res" ] && RES+=(-S "$dir/res")
        [ "$1" = main ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
}
RES=(); PKGS=()
unpack main $T/classes
unpack test $T/test-classes
rm -rf $T/classes/META-INF $T/test-classes/META-INF
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$EXTRA" \
    -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dortatro.cain
PROPS
