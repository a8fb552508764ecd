#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs' classes onto the class path, makes R for the app
# and for each AAR that has resources (aapt), and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p "$T/generated-sources/r" "$T/classes/com/android/tools" "$T/aar/x"
res=(-S src/main/res) pk=()
for a in "$T"/aar/*.aar; do
  n=$T/aar/x/$(basename "${a%.aar}")
  rm -rf "$n" && mkdir -p "$n" && unzip -oq "$a" -d "$n"
  [ -f "$n/classes.jar" ] && unzip -oq "$n/classes.jar" -x 'META-INF/*' -d "$T/classes"
  if [ -d "$n/res" ] && [ -n "$(ls -A "$n/res")" ]; then
    res+=(-S "$n/res")
    pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "com.bugtags.library${pk[*]:+:${pk[*]}}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(cd "$T" && pwd)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/classes/com/android/tools/test_config.properties"
