#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}: their classes go
# to target/classes (main) or target/test-classes (test); then aapt makes R for the app and for
# every library package whose classes use an R of their own, and the resource package that
# Robolectric loads. Usage: aars.sh <framework-res.apk>   (run from the project's root)
set -euo pipefail
framework=$1
t=target
res_args=(-S src/main/res)
packages=()
for scope in main test; do
    out=$t/classes; [ $scope = test ] && out=$t/test-classes
    mkdir -p "$out"
    for aar in "$t"/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aars/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        [ $scope = main ] || continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        if [ -e "$dir/classes.jar" ] && \
           [ "$(unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" || true)" -gt 0 ]; then
            packages+=("$pkg")
        fi
    done
done
mkdir -p $t/generated-sources/aapt $t/aapt
extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    "${res_args[@]}" -A src/main/assets "${extra[@]}" \
    -J $t/generated-sources/aapt -F $t/aapt/resources.ap_
