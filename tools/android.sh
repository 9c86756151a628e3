#!/bin/bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. links the parts list ($1) from src/main/java into target/parts, the folder both compilers read
#     (with stubs/);
#  2. unpacks the AARs that maven-dependency-plugin copied to target/aars: classes into target/classes,
#     res/ (rewritten for aapt v1) into target/aar-res;
#  3. runs Debian's aapt over the manifest, src/main/res and the AARs' res/: R.java for the app and every
#     library package, and target/android/resources.ap_, which Robolectric reads through
#     com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/parts && mkdir -p $T/parts
# stubs/ and src/test/java are linked file by file into target/stubs and target/tests (the source roots
# that pom.xml names; stubs/ is a root of its own so that Kotlin finds its Java classes by package).
# A stand-in or test whose package lies in a slice that is not yet a part stays out with it: the nearest
# folder of src/main/java above it, if it lies in a slice (a folder two levels deep with more than ten
# source files), must be covered by a part, or be a bare namespace that a part lies in.
covered() {
  local a=$1 p
  while [ -n "$a" ] && [ ! -d "src/main/java/$a" ]; do a=$(dirname "$a"); [ "$a" = . ] && a=; done
  case "$a" in */*) ;; *) return 0 ;; esac
  local root=${a%%/*}/$(echo "$a" | cut -d/ -f2)
  [ "$(find "src/main/java/$root" -type f | wc -l)" -gt 10 ] || return 0
  for p in $2; do
    [ "$p" = . ] && return 0
    case "$a/" in "$p"/*) return 0 ;; esac
    case "$p/" in "$a"/*) [ -z "$(find "src/main/java/$a" -maxdepth 1 -type f)" ] && return 0 ;; esac
  done
  return 1
}
link_tree() {
  rm -rf "$2" && mkdir -p "$2"
  [ -d "$1" ] || return 0
  local f
  (cd "$1" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##') | while read -r f; do
    d=$(dirname "$f"); [ "$d" = . ] && d=
    if covered "$d" "$3"; then mkdir -p "$2/$(dirname "$f")" && ln -s "$PWD/$1/$f" "$2/$f"; fi
  done
}
link_tree stubs $T/stubs "$1"
link_tree src/test/java $T/tests "$1"
for p in $1; do
  if [ "$p" = . ]; then
    for f in src/main/java/*; do ln -sfn "$PWD/$f" "$T/parts/$(basename "$f")"; done
    continue
  fi
  # A part inside another part (or inside a folder linked already) is in the build with it.
  inside=
  for q in $1; do case "$p/" in "$q"/?*|./*) inside=1 ;; esac; done
  a=$(dirname "$p"); while [ "$a" != . ]; do [ -L "$T/parts/$a" ] && inside=1; a=$(dirname "$a"); done
  [ -n "$inside" ] && continue
  mkdir -p "$T/parts/$(dirname "$p")"
  ln -sfn "$PWD/src/main/java/$p" "$T/parts/$p"
done

mkdir -p $T/classes $T/aar-res $T/android $T/generated-sources/aapt
packages=()
resdirs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    # Kotlin finds top-level functions (e.g. viewModels) through the module files.
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true; }
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
      find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    touch "$dir/.unpacked"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resdirs+=(-S "$dir/res"); fi
done

# android:lStar (API 31) is named by AndroidX styleables; the API-29 framework lacks it. A second -I
# package holds only that attribute at its real id; it is never packed into the .ap_.
if [ ! -f $T/android/lstar.apk ]; then
  mkdir -p $T/android/lstar/res/values
  cat > $T/android/lstar/AndroidManifest.xml <<'X'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
X
  cat > $T/android/lstar/res/values/attrs.xml <<'X'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
X
  aapt package -f -x -M $T/android/lstar/AndroidManifest.xml -S $T/android/lstar/res -I $FRAMEWORK -F $T/android/lstar.apk
fi

# R packages the code names besides the app's own and the AARs'.
packages+=(com.torlatro.android.sdk.core com.zalsavel.android.qrc.paypal.sdk com.zalsavel.android.qrc.sdk.api
  com.zalsavel.android.qrc.venmo.sdk com.zalsavel.android.tipping.ui com.zalsavel.payments.android.payment
  com.zalsavel.payments.android.readers com.zalsavel.payments.android.readers.core com.zalsavel.payments.android.ui)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
appres=()
[ -d src/main/res ] && appres=(-S src/main/res)
rm -rf $T/generated-sources/aapt && mkdir -p $T/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${appres[@]}" "${resdirs[@]}" \
  -I $FRAMEWORK -I $T/android/lstar.apk -J $T/generated-sources/aapt --extra-packages "$extra" \
  -F $T/android/resources.ap_ 2> >(grep -v "ResourceType W" >&2)
# R files that the tree already holds keep theirs.
for r in $(cd src/main/java && find . -name R.java); do rm -f "$T/generated-sources/aapt/$r"; done

mkdir -p $T/test-classes/com/android/tools
echo "android_resource_apk=$PWD/$T/android/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
