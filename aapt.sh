#!/usr/bin/env bash
# Run by Maven after the AARs are copied into target/aar: unpacks them, puts their classes in
# target/classes, makes R and target/resources.ap_ with Debian's aapt, and points Robolectric at them.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
res=()
packages=()
for file in target/aar/*.aar; do
    aar=${file%.aar}
    unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d target/classes
    [ -d "$aar/res" ] || continue
    # aapt1 rejects <id name="x"/> in values
    [ -f "$aar/res/values/values.xml" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$aar/res/values/values.xml"
    res+=(-S "$aar/res")
    [ -s "$aar/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.talvelor.whatsapp_retriver
EOF
