#!/bin/sh
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aars,
# puts their classes on the class path (target/classes), makes R with Debian's aapt from src/main/res and
# the AARs' res, and writes Robolectric's test_config.properties.
set -e
base=$1; target=$2
ex=$target/aar-x; r=$target/generated-sources/r
rm -rf "$ex" "$r"; mkdir -p "$ex" "$r" "$target/classes" "$target/test-classes/com/android/tools"
res_args=""; pkgs=""
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); d=$ex/$name
  mkdir -p "$d"; (cd "$d" && unzip -qo "$aar")
  [ -f "$d/classes.jar" ] && (cd "$target/classes" && unzip -qo "$d/classes.jar" -x "META-INF/*" 2>/dev/null || true)
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$target/classes" && unzip -qo "$j" -x 'META-INF/*'); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args="$res_args -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res_args \
  $( [ -d "$base/stubs/res" ] && echo "-S $base/stubs/res" ) $( [ -d "$base/src/main/assets" ] && echo "-A $base/src/main/assets" ) -I /usr/share/android-framework-res/framework-res.apk -J "$r" \
  --extra-packages "${pkgs#:}" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dalviren.fzuxiaoyoutong
android_merged_assets=$base/src/main/assets
P
