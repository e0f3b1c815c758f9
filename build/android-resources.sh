#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, resources fixed for aapt v1) and runs
# Debian's aapt once: R.java for the app and each library, and the resources apk Robolectric loads.
set -euo pipefail
FRAMEWORK_RES=$1
T=target
mkdir -p $T/aars $T/classes $T/generated-sources/r
RES=() ASSETS=() PKGS=()
IFS=: read -ra AARS < $T/aar-classpath.txt || true
for aar in "${AARS[@]}"; do
	d=$T/aars/$(basename "$aar" .aar)
	if [ ! -f "$d/.done" ]; then
		rm -rf "$d" && unzip -q -o "$aar" -d "$d"
		if [ -d "$d/res" ]; then
			find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
				-e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
				-e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
			find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
		fi
		[ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
		for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes; done
		touch "$d/.done"
	fi
	[ -d "$d/res" ] && RES+=(-S "$d/res")
	[ -d "$d/assets" ] && ASSETS+=(-A "$d/assets")
	if [ -s "$d/R.txt" ]; then
		PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
	-S src/main/res "${RES[@]}" -A src/main/assets "${ASSETS[@]}" \
	-J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
