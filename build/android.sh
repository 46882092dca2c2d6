#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven resolved (their classes into
# target/classes, test-only ones into target/test-classes), makes R and the resource package with
# Debian's aapt, writes Robolectric's config, and makes the stand-in's key store and hosts file.
set -euo pipefail
t=target
u=$t/aar
rm -rf $u
mkdir -p $u $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
: > $u/res.txt
: > $u/packages.txt
for aar in $(tr ':' ' ' < $t/aars-test.txt); do
    d=$u/$(basename "$aar" .aar)
    out=$t/classes
    grep -q "$aar" $t/aars.txt || out=$t/test-classes
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ -n "$(ls "$d"/res 2>/dev/null)" ]; then
        # aapt v1 refuses <id name="x"/> in values files.
        grep -rl '<id name=' "$d"/res | xargs -r sed -i 's/<id name="\([^"]*\)"/<item type="id" name="\1"/g' || true
        echo "-S $d/res" >> $u/res.txt
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml >> $u/packages.txt
    fi
done
# The first -S wins: the app's own resources go first.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $(cat $u/res.txt) \
    --extra-packages "$(paste -sd: $u/packages.txt)" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.norvavik.sport
EOF
hosts="football-prediction-api.p.rapidapi.com listen-api.listennotes.com"
[ -f $t/standin.p12 ] || keytool -genkeypair -keystore $t/standin.p12 -storetype PKCS12 -storepass standin \
    -alias standin -keyalg RSA -validity 3650 -dname CN=standin -ext "SAN=dns:${hosts/ /,dns:},dns:localhost"
echo "127.0.0.1 localhost $(uname -n) $hosts" > $t/hosts
