#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies put in
# target/aar-files, puts their classes on the class path (target/aar-classes and target/classes), links the app's and the
# AARs' resources with Debian's aapt into target/app.apk plus R.java for the app and each library
# package, and builds the native-lib stand-in for this machine.
set -euo pipefail
base=${1:-$(pwd)}
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/aar-classes" "$target/classes" "$target/generated-sources/r" "$target/native"

res_args=() packages=(com.android.calendarlibrary)
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        # aapt v1 refuses a format on an android: attribute that the framework already defines
        [ -f "$dir/res/values/values.xml" ] && sed -i -E 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' "$dir/res/values/values.xml"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/aar-classes" && jar xf "$jar" && rm -rf META-INF)
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

# javac, surefire and the start read target/classes; kotlin-maven-plugin reads target/aar-classes
cp -r "$target/aar-classes/." "$target/classes/"

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/app.apk" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# aapt v1 refuses the non-ASCII asset names, so the assets join the apk as plain zip entries
(cd "$base/src/main" && jar -u -M -f "$target/app.apk" assets)

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libnative-lib.so" "$base/stubs/native-lib/native-lib.c"

# Where Robolectric finds the linked resources and assets, and the manifest
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/app.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.zenvera.lich.vannien
PROPS
