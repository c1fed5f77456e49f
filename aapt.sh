#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aar-files, puts their classes on the class path, and
# runs Debian's aapt over the app's and the libraries' resources, making R.java and
# target/resources.ap_. Usage: aapt.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK_RES="$1"
T=target
AARS=$T/aars
GEN=$T/generated-sources/r
rm -rf "$AARS" "$GEN"
mkdir -p "$AARS" "$GEN" "$T/classes" "$T/test-classes"

RES_ARGS=()
PACKAGES=()
for aar in "$T"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$AARS/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Robolectric's own AARs go on the test class path only.
    case "$name" in
        monitor|espresso-idling-resource) dest=$T/test-classes ;;
        *) dest=$T/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    [ "$dest" = "$T/classes" ] || continue
    if [ -d "$dir/res" ]; then
        # aapt 1 knows API 29: drop -v30 and later folders, the API 31 attribute lStar, and
        # write <id name="x"/> in its long form.
        find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e '/<attr name="android:lStar"\/>/d' \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        RES_ARGS+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES_ARGS[@]}" \
    -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
    -I "$FRAMEWORK_RES" \
    -J "$GEN" \
    -F "$T/resources.ap_"

# core's ColorStateListInflaterCompat reads ColorStateListItem_android_lStar, which aapt left out
# with the attribute: give it back with the value of ColorStateListItem_lStar.
CORE_R=$GEN/androidx/core/R.java
if ! grep -q 'ColorStateListItem_android_lStar' "$CORE_R"; then
    value=$(sed -n 's/.*int ColorStateListItem_lStar\s*=\s*\([0-9]*\);.*/\1/p' "$CORE_R" | head -1)
    sed -i "0,/public static final int ColorStateListItem_lStar/s//public static final int ColorStateListItem_android_lStar=$value;\n        &/" "$CORE_R"
fi
