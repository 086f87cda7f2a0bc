#!/usr/bin/env bash
# Run by Maven (generate-sources), after the AARs are copied to target/aars/{main,test}:
# puts each AAR's classes on the class path (target/classes, or target/test-classes for
# test-only AARs), makes R for the app and every library package with Debian's aapt, and
# writes the resource apk and the config that Robolectric reads. Makes, once, the key store with
# the self-signed certificate of the website stand-in (recipes.example), which the tests trust.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # unpack <aar> <classes dir>
    local dir="$T/aar/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$2"
    done
    return 0
}

packages=
resargs=()
for aar in "$T"/aars/main/*.aar; do
    unpack "$aar" "$T/classes"
    dir="$T/aar/$(basename "$aar" .aar)"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="${packages:+$packages:}$pkg"
    if [ -d "$dir/res" ]; then
        # aapt v1 does not take three things that newer AARs write; rewritten in the copies.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*"[[:space:]]+(name="android:)/<attr \1/g' {} +
        find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        resargs+=(-S "$dir/res")
    fi
done
for aar in "$T"/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${resargs[@]}" \
    --extra-packages "$packages" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

[ -f "$T/recipes-example.p12" ] || keytool -genkeypair -alias recipes.example -keyalg RSA \
    -validity 3650 -dname CN=recipes.example -ext san=dns:recipes.example \
    -keystore "$T/recipes-example.p12" -storetype PKCS12 -storepass changeit

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=smoothie.recipes
EOF
