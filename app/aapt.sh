#!/usr/bin/env bash
# Makes R (the app's and each library's) and the resource package that Robolectric reads.
# aapt.sh <src/main> <unpacked AARs> <target>
set -euo pipefail
main="$1"; aars="$2"; target="$3"
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen" "$target/test-classes/com/android/tools"
args=(); pkgs="team.ultraapp.cleaner.booster.master:com.facebook.ads"
for dir in "$aars"/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" -A "$main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=com.jalvavo.newcleaner
PROPS
