#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aar/, puts their classes on the class path (target/classes, or target/test-classes for
# test-only AARs), and builds the resource table and R classes with Debian's aapt.
set -euo pipefail
FRAMEWORK_RES="$1"
T=target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack_classes() { # aar-dir dest
  local d="$1" dest="$2" jar
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]  # 11: an excluded name was absent
  done
}

# 1. Unpack the AARs once per dependency set.
stamp="$T/aar/.unpacked"
if [ ! -f "$stamp" ] || [ pom.xml -nt "$stamp" ]; then
  rm -rf "$T/aar/x"; mkdir -p "$T/aar/x"
  for aar in "$T"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$T/aar/x/$name"
    if [ -f "$T/aar/main/$name.aar" ]; then
      unpack_classes "$T/aar/x/$name" "$T/classes"
    else
      unpack_classes "$T/aar/x/$name" "$T/test-classes"
      rm -rf "$T/aar/x/$name/res"   # test-only libraries add no resources
    fi
  done
  touch "$stamp"
fi

# 2. Library resources: aapt v1 does not take <id name=".."/> nor android:lStar (API 31).
rm -rf "$T/aar/res"
mkdir -p "$T/aar/res"
res_args=()
packages=()
for d in "$T"/aar/x/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$T/aar/res/$name"
    find "$T/aar/res/$name" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' \
      -e '/<item name="android:lStar"/d' -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res_args+=(-S "$T/aar/res/$name")
  fi
  if [ -n "$pkg" ] && [ "$pkg" != androidx.recyclerview ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
    packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --non-constant-id --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"
# The app's own R.java is checked in (its ids are pinned by res/values/public.xml).
rm -f "$T/generated-sources/r/com/bridalin/flujotv/R.java"

# 3. Tell Robolectric where the manifest and resources are.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.bridalin.flujotv
EOF
