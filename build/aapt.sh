#!/usr/bin/env bash
# Compiles res/ with the support libraries' resources into R classes and a resource package,
# and puts the support libraries' classes beside the app's.
set -euo pipefail
t=target
mkdir -p $t/classes $t/generated-sources/r
res=(-S res); pk=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && unzip -qo "../../$j" -x 'META-INF/*' || [ $? = 11 ]); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); pk+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"); fi
done
# The project's other packages that use an R get the same one.
pk+=(ecommerce.plobalapps.zepo privaza.android.baselib privaza.android.feedback privaza.android.feeds privaza.android.gallery privaza.android.login
     privaza.android.map privaza.android.notification privaza.android.reservation privaza.android.review
     privaza.android.uncaughtexception privaza.android.wall)
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
# privaza.android.gallery.R also carries the hand-named ViewIds/LayoutIds holders.
if [ -f build/gallery-r.sh ]; then bash build/gallery-r.sh $t/generated-sources/r; fi
