#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path, makes R and the resource APK with aapt,
# tells Robolectric where they are, and makes the certificate of the deals server's stand-in.
set -eu
target=$1
framework=$2
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(-S src/main/res)
packages=""
for file in "$target"/aar/main/*.aar; do
    aar=${file%.aar}
    unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "$target/classes"
    if [ -d "$aar/res" ]; then
        res+=(-S "$aar/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")"
    fi
done
for file in "$target"/aar/test/*.aar; do
    unzip -qo -d "${file%.aar}" "$file" classes.jar
    unzip -qo "${file%.aar}/classes.jar" -x 'META-INF/*' -d "$target/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "${packages#:}" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.braroria.trackaliexpressinRussia
PROPERTIES
[ -f "$target/stub.p12" ] || keytool -genkeypair -alias apps.example -keyalg RSA -validity 3650 \
    -dname CN=apps.example -ext SAN=dns:apps.example -keystore "$target/stub.p12" -storetype PKCS12 \
    -storepass stubpass -keypass stubpass
