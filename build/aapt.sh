#!/usr/bin/env bash
# Build step (generate-sources): puts each unpacked AAR's classes on the class path, then runs
# Debian's aapt over the app's resources and those of the AARs. It writes R for the app package and
# for each AAR package (never for the packages that commit their own R), the compiled resources
# that Robolectric loads, and Robolectric's test_config.properties.
set -euo pipefail
base=$1
target=$2
app_pkg=com.evlelor.kr.cocfc.google
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/aapt
mkdir -p "$target/classes" "$target/test-aar-classes" "$gen"

unjar() { # each AAR in $1: unpacked beside it, its classes into folder $2
	[ -d "$1" ] || return 0
	for aar in "$1"/*.aar; do
		[ -e "$aar" ] || continue
		rm -rf "${aar%.aar}" && mkdir -p "${aar%.aar}" && (cd "${aar%.aar}" && unzip -qo "$aar")
		[ -f "${aar%.aar}/classes.jar" ] && (cd "$2" && unzip -qo "${aar%.aar}/classes.jar")
	done
}
unjar "$target/aar" "$target/classes"
unjar "$target/test-aar" "$target/test-aar-classes"

res_args=(-S "$base/src/main/res")
packages=()
if [ -d "$target/aar" ]; then
	for dir in "$target"/aar/*/; do
		[ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	done
fi
extra=()
if [ ${#packages[@]} -gt 0 ]; then
	extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi

rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
	-I "$framework" -J "$gen" "${extra[@]}" -F "$target/resources.ap_"
# The app package commits its own Manifest.java.
rm -f "$gen/${app_pkg//.//}/Manifest.java"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_merged_resources=$base/src/main/res
android_resource_apk=$target/resources.ap_
android_custom_package=$app_pkg
PROPS
