#!/usr/bin/env bash
# Compiles the resources with Debian's aapt: unpacks the AARs that Maven copied to target/aar, puts
# their classes in target/classes, and makes every R (target/generated-sources/r) and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar/unpacked $t/generated-sources/r
mkdir -p $t/aar/unpacked $t/classes $t/generated-sources/r $t/aapt/res/values $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/aar/material-*.aar $(ls $t/aar/*.aar | grep -v /material-); do
  dir=$t/aar/unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes -x 'META-INF/*'
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 wants <item type="id"> where aapt2 writes <id>
    sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$dir"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$dir/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  if [ -s "$dir/R.txt" ] && [ "$package" != androidx.fragment ]; then packages+=("$package"); fi
done
# material 1.4.0's layouts use two ids before they declare them and an attr of ConstraintLayout 2
cat > $t/aapt/res/values/material.xml <<'XML'
<resources>
    <item type="id" name="material_clock_period_am_button"/>
    <item type="id" name="material_timepicker_ok_button"/>
    <attr name="barrierMargin" format="dimension"/>
</resources>
XML
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res \
  "${res[@]}" -S $t/aapt/res -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.calrevio.nvscopilot8
PROPS
