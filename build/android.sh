#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs on the class paths (Maven puts
# no AAR there), makes R with Debian's aapt from the app's and the AARs' resources, and tells
# Robolectric where the compiled resources lie.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target; x=$t/aar/x
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$x"
res=(); pkgs=()
# material first: the first -S wins where two libraries define the same resource
for aar in $(ls "$t"/aar/main/material-*.aar; ls "$t"/aar/main/*.aar | grep -v /material-); do
  d=$x/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$t"/aar/test/*.aar; do
  if [ -f "$t/aar/main/$(basename "$aar")" ]; then continue; fi
  d=$x/test-$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$t/test-classes" -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.bribenex.tools
PROPS
