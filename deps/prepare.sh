#!/usr/bin/env bash
# Unpacks each AAR copied into $1/aar to $1/unpacked/<name>/ and edits the few library
# resources that Debian's aapt (v1) can't read: core's android:lStar attr (API 31),
# constraintlayout's android:* attrs redeclared with a format, and aapt2's <id name="x"/>.
set -euo pipefail
out="$1"
rm -rf "$out/unpacked"
for f in "$out"/aar/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "$out/unpacked/$n"
  unzip -qo "$f" -d "$out/unpacked/$n"
done
find "$out/unpacked" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<attr name="android:lStar"\s*/>##g' \
  -e 's#<attr format="[^"]*" name="(android:[A-Za-z]+)"#<attr name="\1"#g' \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
