#!/usr/bin/env bash
# Android part of the Maven build: AARs and resources. Run by maven-antrun-plugin (id android-res,
# phase process-sources) after maven-dependency-plugin copied every AAR of the dependency graph.
# Not meant to be run by hand.
#
#  1. unpacks each AAR (a zip: classes.jar, libs/*.jar, res/, R.txt, AndroidManifest.xml)
#     into UNPACK_DIR/{main,test}/<group>.<artifact>-<version>/  (only when the AAR is newer)
#  2. extracts classes.jar and libs/*.jar of the main AARs into CLASSES_DIR (target/classes) and
#     of the test-only AARs (androidx.test:monitor, ...) into TEST_CLASSES_DIR (target/test-classes):
#     that is how their classes reach kotlinc's, javac's and surefire's class paths (Maven puts
#     no AAR on a class path, and a system-scope jar made by the build cannot work: Maven 3
#     resolves every scope the build needs before its first plugin runs)
#  3. aapt (v1, Debian) links the app's res/ with every main AAR's res/ (overlays, app first, so
#     the app wins) against framework-res.apk (API 29) and writes
#       - R.java for the app package and, with --extra-packages, for every library whose R.txt is
#         not empty (AAR classes.jar files ship without their R classes)
#       - the compiled resource apk (resources.arsc, binary XML, manifest)
#  4. writes TEST_CLASSES_DIR/com/android/tools/test_config.properties, which Robolectric reads
#     from the test class path (4.18.1 reads exactly these keys: android_merged_manifest,
#     android_resource_apk, android_custom_package; assets travel inside the apk, aapt -A) and
#     then runs in binary resource mode.
#
# Needs: apt-get install aapt android-framework-res unzip   (unzip optional: falls back to `jar`)
set -euo pipefail

usage() {
  echo "usage: $0 --package P --manifest F --res D --assets D --main-aars D --test-aars D" \
       "--unpack-dir D --classes-dir D --test-classes-dir D --framework F --r-out D --apk-out F [--own-packages P:P]" >&2
  exit 2
}
while [ $# -gt 0 ]; do
  case "$1" in
    --package) PACKAGE=$2 ;;
    --manifest) MANIFEST=$2 ;;
    --res) RES_DIR=$2 ;;
    --assets) ASSETS_DIR=$2 ;;
    --main-aars) MAIN_AARS=$2 ;;
    --test-aars) TEST_AARS=$2 ;;
    --unpack-dir) UNPACK_DIR=$2 ;;
    --classes-dir) CLASSES=$2 ;;
    --test-classes-dir) TEST_CLASSES=$2 ;;
    --framework) FRAMEWORK_APK=$2 ;;
    --r-out) R_OUT=$2 ;;
    --apk-out) APK_OUT=$2 ;;
    --own-packages) OWN_PACKAGES=$2 ;;
    *) usage ;;
  esac
  shift 2
done
for v in PACKAGE MANIFEST RES_DIR ASSETS_DIR MAIN_AARS TEST_AARS UNPACK_DIR CLASSES TEST_CLASSES \
         FRAMEWORK_APK R_OUT APK_OUT; do
  [ -n "${!v:-}" ] || usage
done

if ! command -v aapt >/dev/null 2>&1; then
  echo "android-res.sh: 'aapt' not found. Install: apt-get install aapt android-framework-res" >&2
  exit 1
fi
if [ ! -f "$FRAMEWORK_APK" ]; then
  echo "android-res.sh: $FRAMEWORK_APK not found. Install: apt-get install android-framework-res" >&2
  exit 1
fi

# extract ZIP into DIR (overwriting)
extract() {
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$1" -d "$2"
  else
    local jar_tool=${JAVA_HOME:+$JAVA_HOME/bin/}jar
    (cd "$2" && "$jar_tool" xf "$1")
  fi
}

# AAR res/ folders are written for aapt2; rewrite the two forms aapt v1 rejects:
#   <id name="x"/>                              -> <item type="id" name="x"/>
#     (aapt1: "Found tag id where item is expected")
#   <attr format="float" name="android:alpha"/>  -> <attr name="android:alpha"/>
#     (aapt1: 'Attribute "android:alpha" has already been defined')
aapt1_compat() {
  local f
  for f in "$1"/values*/*.xml; do
    grep -qE '<id |<attr [^>]*name="android:[^"]*" format=|<attr format="[^"]*" name="android:' "$f" || continue
    sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      "$f"
  done
}

shopt -s nullglob

# 1 + 2: unpack AARs, extract their classes
unpack_set() { # SRC_DIR_OF_AARS UNPACK_SUBDIR CLASS_DIR
  local src=$1 out=$2 classes=$3 aar name dir j
  mkdir -p "$src" "$out" "$classes"
  # drop unpacked AARs that are no longer dependencies
  for dir in "$out"/*/; do
    dir=${dir%/}
    [ -f "$src/$(basename "$dir").aar" ] || rm -rf "$dir"
  done
  for aar in "$src"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"
      extract "$aar" "$dir"
      aapt1_compat "$dir/res"
      touch "$dir/.unpacked"
    fi
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$classes"; fi
    done
  done
}
unpack_set "$MAIN_AARS" "$UNPACK_DIR/main" "$CLASSES"
unpack_set "$TEST_AARS" "$UNPACK_DIR/test" "$TEST_CLASSES"

# 3: resources
res_args=()
[ -d "$RES_DIR" ] && res_args+=(-S "$RES_DIR")
extra_pkgs=()
for dir in "$UNPACK_DIR"/main/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$pkg" ] && [ "$pkg" != "$PACKAGE" ]; then
      extra_pkgs+=("$pkg")
    fi
  fi
done
shopt -u nullglob

# the project's own library packages whose R the code uses share the app's resources
IFS=: read -r -a own_pkgs <<< "${OWN_PACKAGES:-}"
extra_pkgs+=("${own_pkgs[@]}")
extra=""
if [ ${#extra_pkgs[@]} -gt 0 ]; then
  extra=$(printf '%s\n' "${extra_pkgs[@]}" | sort -u | paste -sd: -)
fi
assets_args=()
[ -d "$ASSETS_DIR" ] && assets_args+=(-A "$ASSETS_DIR")

rm -rf "$R_OUT"
mkdir -p "$R_OUT" "$(dirname "$APK_OUT")"

cmd=(aapt package -f -m --auto-add-overlay
     -M "$MANIFEST"
     -I "$FRAMEWORK_APK"
     "${res_args[@]}"
     "${assets_args[@]}"
     -J "$R_OUT"
     -F "$APK_OUT")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
"${cmd[@]}"

# 4: Robolectric's build-system config, on the test class path
TEST_CONFIG=$TEST_CLASSES/com/android/tools/test_config.properties
mkdir -p "$(dirname "$TEST_CONFIG")"
{
  echo "# written by scripts/android-res.sh; read by Robolectric (DefaultManifestFactory)"
  echo "android_merged_manifest=$MANIFEST"
  echo "android_resource_apk=$APK_OUT"
  echo "android_custom_package=$PACKAGE"
} > "$TEST_CONFIG"

echo "android-res.sh: $(( ${#res_args[@]} / 2 )) res dirs; R for $PACKAGE${extra:+:$extra}"
