#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, resources for aapt) and makes R with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
res=(); pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $T/classes
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ ! -d src/main/assets ] || assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${assets[@]+"${assets[@]}"} -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
# The stand-in panel (stubs/com/ralvovio/stub/PanelServer.kt) serves the names fixed in the code over https: the tests'
# hosts file maps them to a loopback address of this folder's own, and its self-signed key is the tests' trust store.
names="source-one.example source-two.example lists-one.example lists-two.example backend-one.example backend-two.example"
if [ ! -f $T/hosts ]; then
  n=$(pwd | cksum | cut -d' ' -f1)
  { echo "127.0.0.1 localhost"; for h in $names; do echo "127.0.$((n / 256 % 256)).$((n % 250 + 2)) $h"; done; } > $T/hosts
fi
[ -f $T/stand-in.p12 ] || keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
  -ext "SAN=$(echo $names | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')" -keystore $T/stand-in.p12 -storetype PKCS12 \
  -storepass stand-in -keypass stand-in -noprompt 2>/dev/null
