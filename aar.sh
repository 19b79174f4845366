#!/bin/sh
# Maven has no AAR support: unpacks the AARs that the build copied into target/ so javac and
# surefire see their classes, then links the app's and the libraries' resources with aapt into R
# and the resource apk that Robolectric reads.
set -e
cd target
rm -rf aar-x gen && mkdir -p aar-x gen classes test-classes/com/android/tools
res= pkgs=
for f in aar/*.aar test-aar/*.aar; do
  d=aar-x/$(basename "$f" .aar) && unzip -qo "$f" -d "$d"
  case $f in test-aar/*) out=test-classes ;; *) out=classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  if [ $out = classes ] && [ -d "$d/res" ]; then
    # aapt 1 wants <item type="id"> where newer AARs write <id>
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.dalbelia.tv
END
