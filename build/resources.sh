#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR's classes.jar into target/classes,
# then has Debian's aapt make R.java for every R package the code imports and the resource package
# that Robolectric loads (target/resources.ap_).
set -euo pipefail
target=$1
framework=$2
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-unpacked"
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
    unzip -o -q "$aar" classes.jar -d "$target/aar-unpacked/$name"
    unzip -o -q "$target/aar-unpacked/$name/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
done
# The calendar library reads its own R.styleable: its resources join the app's.
calendar=$(ls "$target"/aar/com.github.sundeepk.compact-calendar-view-*.aar)
unzip -o -q "$calendar" 'res/*' -d "$target/aar-unpacked/calendar"
packages=wa.android.libs.commonform:wa.android.common.libs:com.galnovex.utils:wa.android.salesorder:wa.android.lib.push:wa.android.libs.contacts:wa.android.module.task:wa.android.module.v63task:com.chad.library:com.github.sundeepk.compactcalendarview
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$target/aar-unpacked/calendar/res" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"
