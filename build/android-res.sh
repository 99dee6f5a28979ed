#!/bin/bash
# Android part of the Maven build (called by maven-antrun-plugin in generate-sources):
#  1. unzips each AAR that maven-dependency-plugin copied to $AAR_FILES into $AAR_DIR/<name>/
#  2. unzips every AAR's classes.jar (+ libs/*.jar) into $CLASSES_DIR (= target/classes), which puts
#     them on javac's and surefire's class path
#  3. compiles the app's and the AARs' resources with Debian's aapt (v1) against the API 29
#     framework-res.apk, producing
#       $TARGET/generated-sources/r/<pkg>/R.java   one R per AAR package (see build/RGen.java), and for the
#                                                   app's package(s) unless src/main/java has a hand-written R
#       $TARGET/resources.ap_                       binary resources + manifest, loaded by Robolectric
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${AAR_FILES:?}" "${AAR_DIR:?}" "${CLASSES_DIR:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
rm -rf "$GEN"; mkdir -p "$GEN"

# unzip quietly; unzip's "caution: excluded filename not matched" notes are dropped unless it fails
unz() { local out; out=$(unzip -qo "$@" 2>&1) || { echo "$out" >&2; return 1; }; }

# 1 + 2: unpack AARs and their classes (again only when the .aar is newer than the marker; the class
# markers live in target/classes so that wiping target/classes alone also re-extracts the classes)
mkdir -p "$AAR_DIR" "$CLASSES_DIR/META-INF/aar-classes"
for f in "$AAR_FILES"/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar)
  d=$AAR_DIR/$name
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unz "$f" -d "$d" -x 'jni/*' 'aidl/*' 'lint.jar' 'proguard.txt' 'public.txt' 'annotations.zip' 'META-INF/*'
    touch "$d/.unpacked"
  fi
  m=$CLASSES_DIR/META-INF/aar-classes/$name
  if [ ! -f "$m" ] || [ "$f" -nt "$m" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" -d "$CLASSES_DIR" -x 'META-INF/*'; fi
    done
    touch "$m"
  fi
done

# the hand-written R.java files keep their ids: pin them with a generated public.xml/ids.xml
PINNED=$TARGET/pinned-res
rm -rf "$PINNED"
mapfile -t hand_r < <(find "$BASEDIR/src/main/java" -name R.java)
java "$(dirname "$0")/RToPublic.java" "$PINNED" "$BASEDIR/src/main/res" "${hand_r[@]}"
res_args=(-S "$PINNED")
[ -d "$BASEDIR/src/main/res" ] && res_args+=(-S "$BASEDIR/src/main/res")
pkgs=(); pkg_rtxt=()
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && { pkgs+=("$pkg"); pkg_rtxt+=("$d/R.txt"); }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that aapt v1 rejects (all edits are idempotent):
    #  <id name="x"/>                         -> <item type="id" name="x"/>
    #  <attr format=".." name="android:x"/>    -> <attr name="android:x"/>   (redefining a framework attr's format)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    #  "@id/x" before x is declared (forward reference; material 1.3/1.4 layouts) -> "@+id/x"
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
  fi
done
app_pkg=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)

assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")

SYM=$TARGET/aapt-symbols
rm -rf "$SYM"; mkdir -p "$SYM/java"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${assets[@]}" \
  -J "$SYM/java" --output-text-symbols "$SYM" -F "$APK" 2> "$TARGET/aapt.log" || { grep -v '^warning' "$TARGET/aapt.log" >&2; exit 1; }

# R classes: every AAR package gets the symbols of its own R.txt (as the Android Gradle plugin does);
# the app package gets all symbols -- unless src/main/java already
# has a hand-written R.java for that package, which is then kept as it is.
rgen_args=()
for i in "${!pkgs[@]}"; do
  [ "${pkgs[$i]}" = "$app_pkg" ] && continue
  [ -s "${pkg_rtxt[$i]}" ] && rgen_args+=("${pkgs[$i]}=${pkg_rtxt[$i]}")
done
for p in $app_pkg; do
  if [ -f "$BASEDIR/src/main/java/${p//.//}/R.java" ]; then echo "android-res.sh: kept hand-written ${p//.//}/R.java"
  else rgen_args+=("$p=*"); fi
done
java "$(dirname "$0")/RGen.java" "$SYM/R.txt" "$GEN" "${rgen_args[@]}"
echo "android-res.sh: $(( ${#res_args[@]} / 2 )) res dirs, $(find "$GEN" -name R.java | wc -l) R classes, $APK"
