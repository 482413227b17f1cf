#!/usr/bin/env bash
# Makes R with Debian's aapt from the app's and the AARs' resources, and puts the AARs' classes
# on the class paths. Called by Maven in generate-sources: $1 is the project folder, $2 the build folder.
set -e
base=$1; out=$2
extract() { # $1: folder of AARs, $2: classes folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="${aar%.aar}"
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
extract "$out/aar" "$out/classes"
extract "$out/aar-test" "$out/test-classes"
res=(); pkgs=()
for d in "$out"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$out/generated-sources/r" -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=flipboard.app
EOT
