#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the support library AARs that Maven copied to target/aar to
# use and generates R with Debian's aapt.
#  - each AAR's classes.jar and libs/*.jar are unzipped into target/classes (test-scope AARs into
#    target/test-classes), since Maven puts no AAR on a class path;
#  - aapt builds target/resources.ap_ (for Robolectric) and the R classes of the app and of every
#    AAR that has resources, from src/main/res, src/main/assets and the AARs' res.
set -euo pipefail
cd "$(dirname "$0")"

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    SUDO=""
    [ "$(id -u)" -ne 0 ] && SUDO=sudo
    $SUDO apt-get update -qq
    $SUDO apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

OUT=target
rm -rf "$OUT/aar-unpacked" "$OUT/generated-sources/r"
mkdir -p "$OUT/aar-unpacked" "$OUT/generated-sources/r" "$OUT/classes" "$OUT/test-classes"

res_dirs=()
packages=()
for scope_dir in "$OUT"/aar/*; do
    [ -d "$scope_dir" ] || continue
    scope=$(basename "$scope_dir")
    dest="$OUT/classes"
    [ "$scope" = test ] && dest="$OUT/test-classes"
    for aar in "$scope_dir"/*.aar; do
        name=$(basename "$aar" .aar)
        dir="$OUT/aar-unpacked/$name"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
        done
        if [ "$scope" != test ]; then
            [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
    -I "$FRAMEWORK" --extra-packages "$extra" \
    -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"
