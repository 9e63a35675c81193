#!/usr/bin/env bash
# Prepares what Maven cannot: the aars' classes on the class path, the resources compiled by aapt
# (resource apk and R.java for every package that has resources) and the native library.
# Usage: build/android.sh [OUT]  (OUT defaults to target; the aars come from target/aars)
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk

# the aars: classes.jar (and libs/*.jar) into the class folders, res/ kept for aapt
res_args=()
packages=()
for aar in target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aar/$name
    classes=target/classes
    case "$name" in androidx.*) classes=target/test-classes ;; esac
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" "$classes"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*' > /dev/null
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# resources: one flat R.java, copied into each package that reads it
gen=$out/generated-sources/aapt
rm -rf "$gen" "$out/generated-sources/r"
mkdir -p "$gen" "$out/res"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$framework" -J "$gen" -F "$out/res/resources.ap_"
for package in com.lordavia.longpic com.lordavia.core "${packages[@]}"; do
    dir=$out/generated-sources/r/${package//.//}
    mkdir -p "$dir"
    sed "s/^package [^;]*;/package $package;/" "$(find "$gen" -name R.java)" > "$dir/R.java"
done

# the native library that MakerActivity loads, built for this machine
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/native/libNativeImageProcessor.so" stubs/jni/*.c
