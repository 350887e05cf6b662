#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (classes into the class path, res for aapt), then one aapt run makes R
# for the app, the country picker and every AAR package, and Robolectric's test_config.properties.
set -euo pipefail
out=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$out/aars; classes=$out/classes
mkdir -p "$aars" "$classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res"); packages=com.mukesh.countrypicker
for aar in $(tr ':' ' ' < "$out/aars.txt"); do
    dir=$aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"; done
        # aapt v1 does not know aapt2's <id name="x"/>
        [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
rm -rf "$classes/module-info.class" "$classes/META-INF/versions"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" -A "$base/src/main/assets" --extra-packages "$packages" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.briremex.free_fast_vpn_proxy.paid_vpn
PROPS
