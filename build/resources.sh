#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (the support libraries' into target/classes, Robolectric's androidx.test
# ones into target/test-classes), and has Debian's aapt make R and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
RES=()
PKGS=com.zenteria.android.videoplayer
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../aar/$name.aar")
    case $name in
        monitor-*|espresso-idling-resource-*) out=$T/test-classes ;;
        *)
            out=$T/classes
            if [ -d "$dir/res" ]; then RES+=(-S "$dir/res"); fi
            PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            ;;
    esac
    if [ -f "$dir/classes.jar" ]; then (cd "$out" && jar xf "../aar-x/$name/classes.jar"); fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$PKGS" \
    -J $T/generated-sources/r -F $T/resources.ap_
