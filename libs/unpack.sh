#!/usr/bin/env bash
# Unpacks every copied dependency: classes into target/classes, each AAR's res/ and manifest
# into target/aar/<group.artifact>/ for aapt.
set -euo pipefail
target="$1"
mkdir -p "$target/classes" "$target/aar"
for f in "$target"/deps/*; do
  name=$(basename "$f")
  case "$name" in
    *.aar)
      dir="$target/aar/${name%.aar}"
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$f" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
      ;;
    *.jar)
      unzip -q -o "$f" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
      ;;
  esac
done
