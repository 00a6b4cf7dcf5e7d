#!/bin/bash
# Run by Maven (generate-sources) after dependency:copy-dependencies put every AAR, of every scope, in target/aar/.
# Debian's aapt (API 29 framework) compiles the app's and all AARs' resources into target/app.ap_ and R.java files;
# AAR classes go into target/classes; Robolectric finds manifest and apk via com/android/tools/test_config.properties.
set -euo pipefail
PKG=$1; T=target; FW=/usr/share/android-framework-res/framework-res.apk
[ -f $T/app.ap_ ] && [ -z "$(find pom.xml $0 src/main/AndroidManifest.xml src/main/res src/main/assets -newer $T/app.ap_ 2>/dev/null)" ] && exit 0
for a in $T/aar/*.aar; do rm -rf ${a%.aar}; unzip -qo $a -d ${a%.aar}; done
# aapt2-only syntax in AAR resources, rewritten for aapt1: <id name=..>, <dimen>N%</dimen>, format= on android: attrs,
# @id/x used before its @+id/x, and <macro> (material >= 1.9)
find $T/aar -path '*/res/values*/*.xml' -exec perl -pi -e 's#<id name="([^"]*)"\s*/>#<item name="$1" type="id"/>#g;
  s#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="$1" type="dimen">$2</item>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find $T/aar -path '*/res/layout*/*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
for d in $T/aar/*/res; do grep -rqs '<macro' $d/values* || continue
  perl -0777 -i -pe 'BEGIN { for (grep /values/, @ARGV) { open my $h, "<", $_; my $x = do { local $/; <$h> };
    $m{$1} = $2 while $x =~ m{<macro name="([^"]+)">(.*?)</macro>}sg } }
    s{<macro name="[^"]+">.*?</macro>}{}sg; 1 while s{\@macro/(\w+)}{$m{$1}}g' $(find $d -name '*.xml'); done
# framework attributes newer than API 29 that AARs use (androidx.core >= 1.7: android:lStar): a tiny extra 'android'
# package giving them their android-all 35 ids
mkdir -p $T/shim/res/values; echo '<manifest package="android"/>' > $T/shim/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $T/shim/res/values/a.xml
aapt package -f -x -M $T/shim/AndroidManifest.xml -S $T/shim/res -F $T/shim.apk
S=(); P=(); A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
for d in $T/aar/*/; do [ -n "$(ls -A $d/res 2>/dev/null)" ] || continue
  S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); done
R=$T/generated-sources/r; rm -rf $R; mkdir -p $R $T/classes $T/test-classes/com/android/tools
rc=0; aapt package -f -m --auto-add-overlay --max-res-version 30 -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I $FW -I $T/shim.apk -J $R -F $T/app.ap_ >$T/aapt.log 2>&1 || rc=$?
grep -vE 'ResourceType W|^max res' $T/aapt.log >&2 || true; [ $rc = 0 ] || { rm -f $T/app.ap_; exit $rc; }
# each library package gets an R whose nested classes extend the app's (library bytecode finds the fields via the superclass)
AR=$R/${PKG//.//}/R.java; sed -i 's/public static final class/public static class/' $AR
# the project's own library-style R packages (one res/ tree); a package whose R the sources already hold keeps that one
for p in $(printf '%s\n' "${P[@]}" com.belravel.nba.mobileapp com.igotitinc.igilibraryv2 com.dranotix.tickets | sort -u | grep -vx "$PKG"); do
  [ -f src/main/java/${p//.//}/R.java ] && continue; mkdir -p $R/${p//.//}
  { echo "package $p; public final class R {"; sed -n "s/.*public static class \([a-z]*\).*/public static final class \1 extends $PKG.R.\1 {}/p" $AR; echo "}"; } > $R/${p//.//}/R.java; done
for d in $T/aar/*/; do for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $T/classes; fi; done; done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/$T/app.ap_ $PKG > $T/test-classes/com/android/tools/test_config.properties
