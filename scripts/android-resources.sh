#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the aar libraries that Maven copied to target/aar,
# puts their classes into target/classes, and runs Debian's aapt over the project's res/ and the libraries' res/.
# Out: R for every package (target/generated-sources/r), the resource table target/resources.ap_, and the
# test_config.properties through which Robolectric finds the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=(com.calsavio.matrcore com.calsavio.matrrulerunner com.calsavio.matrui com.calsavio.matrutil)
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-unpacked/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
  done
  case $name in
    # aapt v1 rejects their <id name=...>: the three ids stand in the project's res/values/ids.xml
    androidx.savedstate.savedstate|androidx.lifecycle.lifecycle-runtime|androidx.lifecycle.lifecycle-viewmodel) ;;
    *) [ -d "$dir/res" ] && res+=(-S "$dir/res") ;;
  esac
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.company.app
PROPS
