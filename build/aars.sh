#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into the build output, res for aapt) and runs Debian's aapt
# over src/main/res with theirs, making R in every package that uses it and the resources .ap_ Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar"
res=(-S "$base/src/main/res")
packages=com.ixneren.photopicker:com.ixneren.photosuite.editor:com.ixneren.photosuite.ads:com.ixneren.talkingfriends:com.ixneren.contentpacks.lib:com.ixneren.library.android.res:com.ixneren.ads.lib:com.ixneren.common.android:com.ixneren.common.android.billing.inapp:com.google.android.gms.plus
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? = 11 ]
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
# Robolectric brings androidx.test:monitor as an AAR; its classes go to the test output.
monitor=$(find "$HOME/.m2/repository/androidx/test/monitor" -name '*.aar' 2>/dev/null | sort | tail -1)
if [ -n "$monitor" ]; then
  unzip -q -o -p "$monitor" classes.jar > "$target/aar/monitor-classes.jar"
  unzip -q -o "$target/aar/monitor-classes.jar" -d "$target/test-classes" -x 'META-INF/*' || [ $? = 11 ]
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$base/src/main/assets" \
  -I "$fw" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ixneren.photosuite
PROPS
