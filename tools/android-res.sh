#!/usr/bin/env bash
# Run by the Maven build (generate-sources): puts each AAR's classes on the class paths, links
# the app's and the AARs' resources with aapt into R and target/resources.ap_, and tells
# Robolectric where the manifest and the resources are.
set -euo pipefail
root=$PWD
t=$root/target
rm -rf "$t/aar-res"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/main/*.aar "$t"/aars/test/*.aar; do
    dir=$t/aar-res/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    case $aar in */main/*) out=$t/classes ;; *) out=$t/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out" && jar xf "$jar" && rm -f META-INF/MANIFEST.MF); fi
    done
    if [ "$out" = "$t/classes" ] && [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=st.forextradersignals
END
