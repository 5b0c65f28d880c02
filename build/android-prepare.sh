#!/usr/bin/env bash
# Makes the Android parts Maven can't: unpacks the AARs (classes into the class folders, resources fixed for
# Debian's aapt v1), links the resources into R and resources.ap_, and tells Robolectric where they are.
# Usage: android-prepare.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$target/.." && pwd)
manifest=$base/src/main/AndroidManifest.xml

unpack() { # <aar dir> <unpack dir> <class folder>
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$2/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      unzip -q -o "$aar" -d "$dir"
      # aapt v1 reads these only after three text fixes
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} + 2>/dev/null || true
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g; s#android\.support\.v7\.widget\.#androidx.appcompat.widget.#g' {} + 2>/dev/null || true
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qq -o "$jar" -d "$3" -x 'META-INF/*' > /dev/null; fi
    done
  done
}

unpack "$target/aars/main" "$target/aar/main" "$target/classes"
unpack "$target/aars/test" "$target/aar/test" "$target/test-classes"
unzip -qq -o "$target/glide/glide-androidx.jar" -d "$target/classes" -x 'META-INF/*' > /dev/null
unzip -qq -o "$target/ucrop/ucrop-androidx.jar" -d "$target/classes" -x 'META-INF/*' > /dev/null

packages=com.fenlenia.lsplat.work:com.fenlenia.lsplat.third:com.fenlenia.lsplat.player
resdirs=()
for dir in "$target"/aar/main/*/; do
  if [ -d "$dir/res" ]; then resdirs+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages=$packages:$pkg
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${resdirs[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<CONF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.fenlenia.lsplat.bitdog
CONF

# the compile class path, for checking single files with javac
echo "$target/classes:$(cat "$target/cp-deps.txt")" > "$target/cp.txt"
