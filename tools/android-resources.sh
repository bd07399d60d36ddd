#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR dependency to
# target/aars/<scope>/<groupId>.<artifactId>-<version>.aar:
#  1. each AAR is unzipped; the classes of compile-scope AARs go to target/classes (javac and
#     surefire see them there), those of test-scope AARs to target/test-classes;
#  2. aapt links the app's res/ (then stubs/res/, then every AAR's res/) against Debian's
#     framework-res.apk: R.java for the app and each library package, and the resource apk;
#  3. com/android/tools/test_config.properties tells Robolectric where the manifest and the
#     resource apk are.
set -euo pipefail
BASEDIR=$1
TARGET=$2
APP_PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk
GEN="$TARGET/generated-sources/r"
# packages of the stand-ins in stubs/ that use resources
STUB_PKGS="com.stfalcon.chatkit fr.ganfra.materialspinner"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$GEN" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"
res_args=(-S "$BASEDIR/src/main/res")
[ -d "$BASEDIR/stubs/res" ] && res_args+=(-S "$BASEDIR/stubs/res")
pkgs=($STUB_PKGS)
shopt -s nullglob
for aar in "$TARGET"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir=${aar%.aar}
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ "$scope" = test ]; then dest="$TARGET/test-classes"; else dest="$TARGET/classes"; fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest"
  done
  [ "$scope" = test ] && continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  p=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  # an AAR with an empty R.txt has no resources and no R references: no R class for it
  if [ -n "$p" ] && { [ ! -f "$dir/R.txt" ] || [ -s "$dir/R.txt" ]; }; then pkgs+=("$p"); fi
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FW" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
PROPS
