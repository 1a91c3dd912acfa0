#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, resources for aapt), makes R with aapt,
# and copies src/main/java less the pom's build.excludes into target/generated-sources/main.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
res=(); pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $T/classes
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ ! -d src/main/assets ] || assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${assets[@]+"${assets[@]}"} -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
rm -rf $T/generated-sources/main; mkdir -p $T/generated-sources/main
cp -r src/main/java/. $T/generated-sources/main/
for p in ${1:-}; do rm -rf "$T/generated-sources/main/$p"; done
