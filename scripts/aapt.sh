#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path (target/classes)
# and makes R.java for the app, com.ce.sdk and each AAR package with Debian's aapt.
set -eu
out=${R_OUT:-target/generated-sources/r}
mkdir -p "$out" target/classes
res=(-S src/main/res)
pkgs=com.ce.sdk
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d target/classes -x "META-INF/*" || true; }
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out" \
    --extra-packages "$pkgs" -F "${AP_OUT:-target/resources.ap_}"
