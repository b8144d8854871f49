#!/usr/bin/env bash
# Maven calls this in generate-sources (see pom.xml): it unpacks the AARs that copy-dependencies
# left in target/aars, puts their classes on the class path (target/classes), links the app's and
# the AARs' resources with Debian's aapt into R.java and target/resources.ap_, writes the file by
# which Robolectric finds them, and makes the stand-in backend's TLS key and the test host files.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
X=$T/aars/exploded
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=(-S src/main/res)
packages=()
for aar in "$T"/aars/*.aar; do
    d=$X/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=melvivex.user.newtasshi
EOF

# The app's fixed hosts, answered on this machine by the stand-in backend (stubs/backend).
hosts="service.example wallet-service.example payments.example wallet.example transfers.example billing.example paygate.example backend.example"
echo "127.0.0.1 localhost $hosts" > "$T/hosts"
if [ ! -f "$T/backend.p12" ]; then
    san=$(printf 'dns:%s,' $hosts localhost)
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend \
        -ext "SAN=${san%,}" -keystore "$T/backend.p12" -storetype PKCS12 -storepass changeit -noprompt 2>/dev/null
    keytool -exportcert -alias backend -keystore "$T/backend.p12" -storepass changeit -file "$T/backend.cer" 2>/dev/null
    keytool -importcert -alias backend -file "$T/backend.cer" -keystore "$T/truststore.p12" \
        -storetype PKCS12 -storepass changeit -noprompt 2>/dev/null
fi
