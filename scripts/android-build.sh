#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts each classes.jar's classes on the class path (target/classes, or target/test-classes for
# the test-only AARs) and runs aapt to make R and target/resources.ap_.
# Usage: android-build.sh <framework-res.apk>
set -e
unpack() {
  for a in target/$1/*.aar; do
    d="${a%.aar}"
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "target/$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
}
unpack aars classes
unpack test-aars test-classes
res=(); pkgs=()
for d in target/aars/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$1" -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
