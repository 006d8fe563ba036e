#!/usr/bin/env bash
# Makes R.java for the app and every package the code or a library imports R from, and the
# resource APK (resources.ap_) that Robolectric loads, with Debian's aapt (v1).
# Usage: aapt.sh <app dir> <unpacked AARs dir> <output dir>
set -euo pipefail
src="$1"; libs="$2"; out="$3"
# R packages the code imports besides the app's own (com.priravik.driver)
code_packages="com.priravik common core strings design designsystem localization uikit ui texts
  commission ordernotifications orderlist navigation images formatedittext f80 alerts
  com.priravik.screen.login_impl com.priravik.screen.support_impl com.priravik.screen.social_pages_impl com.priravik.screen.profile_impl com.priravik.screen.self_employment
  com.priravik.feature.zone_groups com.priravik.shared.feature.order_notifications
  com.priravik.shared.feature.auto_assign_order com.priravik.shared.feature.shared_intercity
  com.priravik.shared.feature.active_orders buyshift"
# aapt v1 has no res/navigation: the graphs go in a staged copy under xml/, and R gets a
# navigation class with their ids (after aapt, below)
resdir="$src/res"; navs=""
if [ -d "$src/res/navigation" ]; then
  resdir="$out/res-staged"; rm -rf "$resdir"; cp -r "$src/res" "$resdir"; mkdir -p "$resdir/xml"
  navs=$(ls "$resdir/navigation" | sed 's/\.xml$//'); mv "$resdir/navigation/"*.xml "$resdir/xml/"; rmdir "$resdir/navigation"
fi
res=(-S "$resdir")
order=(com.google.android.material.material androidx.appcompat.appcompat)
for n in $(ls "$libs"); do [[ " ${order[*]} " == *" $n "* ]] || order+=("$n"); done
packages="$code_packages"
for n in "${order[@]}"; do
  [ -d "$libs/$n/res" ] && res+=(-S "$libs/$n/res")
  m="$libs/$n/AndroidManifest.xml"
  [ -f "$m" ] && packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)"
done
rm -rf "$out/r"; mkdir -p "$out/r"
aapt package -f -m --auto-add-overlay -M "$src/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(echo $packages | tr ' ' ':')" -J "$out/r" -F "$out/resources.ap_"
if [ -n "$navs" ]; then
  for r in $(find "$out/r" -name R.java); do
    entries=""
    # the graph's id is its xml resource's (a layout may share its name)
    for n in $navs; do entries="$entries$(awk '/public static final class xml \{/,/^    \}/' "$r" | grep -m1 "public static final int $n=")"$'\n'; done
    awk -v e="$entries" '/^public final class R \{/ {print; print "    public static final class navigation {"; printf "%s", e; print "    }"; next} {print}' "$r" > "$r.tmp" && mv "$r.tmp" "$r"
  done
fi
