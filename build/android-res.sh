#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path, runs Debian's aapt over the app's and the
# libraries' resources (R classes and a resource apk), and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aar-x $T/gen-r && mkdir -p $T/aar-x $T/gen-r $T/classes $T/test-classes/com/android/tools
res=(); pkgs=()
unpack() { # aar, classes dir
  local d=$T/aar-x/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done
# aapt v1 rejects a format on a framework attribute inside a declare-styleable.
find $T/aar-x -path '*constraintlayout*' -name values.xml \
  -exec sed -i 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' {} +
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I "$FW" -J $T/gen-r --extra-packages "$extra" \
  -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/gen-r -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.belleren.villz.eyesapp
P
