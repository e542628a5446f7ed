#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R classes and the resource APK
# with Debian's aapt. Run by Maven (exec-maven-plugin) in generate-sources; needs aapt, unzip and
# /usr/share/android-framework-res/framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OUR_PACKAGES="org.telegram.messenger.regular:org.telegram.group:app.botadmin.sdk:com.lanmerex.TmExtApp"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_dirs=()
packages="$OUR_PACKAGES"
for scope in compile runtime provided test; do
  [ -d "$T/aar/$scope" ] || continue
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for aar in "$T/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    d="$T/aar-unpacked/$name"
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$aar" -d "$d"
      if [ -d "$d/res" ]; then
        # aapt1 rejects <id name="x"/> and format= on android: attributes
        find "$d/res" -path '*values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
          -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g'
      fi
      touch "$d/.done"
    fi
    stamp="$out/.unpacked-$name"
    if [ ! -f "$stamp" ]; then
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        unzip -q -o "$j" -d "$out"
        # keep the Kotlin module files: without them Kotlin can't see a library's top-level functions
        if [ -d "$out/META-INF" ]; then find "$out/META-INF" -type f ! -name '*.kotlin_module' -delete; fi
        rm -f "$out/module-info.class"
      done
      touch "$stamp"
    fi
    # the Kotlin compile may remove them from target/classes: put them back on every run
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -q -o "$j" 'META-INF/*.kotlin_module' -d "$out" 2>/dev/null || true; }
    done
    if [ "$scope" != test ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_dirs+=(-S "$d/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
  done
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$T/android"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -S build/res-extra "${res_dirs[@]}" \
  -I "$FRAMEWORK" "${assets[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$packages" \
  -F "$T/android/resources.ap_"
cp src/main/AndroidManifest.xml "$T/android/AndroidManifest.xml"
