#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied into target/aars, puts their classes on the class
# path (target/classes, or target/test-classes for test-only AARs) and runs Debian's aapt to make R
# for the app and for every library package, plus target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-unpacked $T/generated-sources/r $T/aar-ids
mkdir -p $T/aar-unpacked $T/classes $T/test-classes $T/generated-sources/r $T/aar-ids/values $T/test-config/com/android/tools

res_dirs=()
packages=()
unpack() { # $1 = aar, $2 = classes folder
  local name dir
  name=$(basename "$1" .aar)
  dir=$T/aar-unpacked/$name
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$2" || [ $? -eq 11 ]; fi
  done
  if [ "$2" = "$T/classes" ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=("$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
}
for aar in $T/aars/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

# aapt 1 does not read a few aapt2-era forms of these libraries' values.
for d in "${res_dirs[@]}"; do
  for f in "$d"/values*/*.xml; do
    [ -f "$f" ] || continue
    perl -0pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<dimen name="([^"]*)">(-?[0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
      s/(<declare-styleable.*?<\/declare-styleable>)/my $s=$1; $s =~ s{(<attr name="android:[^"]*")\s+format="[^"]*"}{$1}g; $s =~ s{<attr format="[^"]*"\s+(name="android:)}{<attr $1}g; $s/gse' "$f"
  done
done
# aapt 1 rejects @id/x used before its @+id/x: declare every id found up front.
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_]+' "${res_dirs[@]}" src/main/res || true; } | sed 's/@+id\///' | sort -u |
    sed 's/.*/<item type="id" name="&"\/>/'
  echo '</resources>'
} > $T/aar-ids/values/ids.xml

S_ARGS=(-S src/main/res -S $T/aar-ids)
for d in "${res_dirs[@]}"; do S_ARGS+=(-S "$d"); done
EXTRA=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^jp\.garvafen\.vivommoba$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S_ARGS[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$EXTRA" --max-res-version 29 \
  -F $T/resources.ap_
# aapt's R.java carries megabytes of javadoc, which slow javac down.
find $T/generated-sources/r -name R.java -exec perl -0pi -e 's#/[*][*].*?[*]/##gs' {} +

cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath $T)/resources.ap_
android_custom_package=jp.garvafen.vivommoba
PROPS
