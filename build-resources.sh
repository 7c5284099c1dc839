#!/usr/bin/env bash
# Links the app's resources into target/resources.ap_, each with the id that R.java fixes for it.
set -euo pipefail
cd "$(dirname "$0")"
out=target/res-build
rm -rf "$out" && mkdir -p "$out"

# R's fields as aapt2 stable ids: "ru.veldavan.app:color/colorPrimary = 0x7f060037";
# aapt2 writes a style's "." as "_" in R, so Theme_App_SplashScreen is Theme.App.SplashScreen.
awk '/static final class/ { type = $5 }
  /public static int/ { name = $4; if (type == "style") gsub("_", ".", name)
    sub(";", "", $6); print "ru.veldavan.app:" type "/" name " = " $6 }' \
  src/main/java/ru/veldavan/app/R.java > "$out/ids.txt"

# R names npm packages' files "..._node_modules_<path>": the path below node_modules/, lower-cased,
# "/" as "_", no extension, nothing but a-z, 0-9 and "_". Each such file goes in under R's name.
npm=target/npm
rm -rf "$npm" && mkdir -p "$npm" "$out/npm/drawable" "$out/npm/raw"
for pkg in @expo-google-fonts/manrope@0.4.2 @expo-google-fonts/unbounded@0.4.1 \
    @expo-google-fonts/material-symbols@0.4.48 @expo/vector-icons@15.1.1 expo-router@57.0.24; do
  mkdir -p "$npm/node_modules/${pkg%@*}"
  tar xzf "$npm/$(cd "$npm" && npm pack -q "$pkg")" -C "$npm/node_modules/${pkg%@*}" --strip-components=1
done
(cd "$npm/node_modules" && find . -type f | cut -c3-) | awk -v ids="$out/ids.txt" '
  BEGIN { while ((getline line < ids) > 0) { split(line, f, "[:/ ]")
    if (f[3] ~ /_node_modules_/) { k = f[3]; sub(/.*_node_modules_/, "", k); want[k] = f[2] "/" f[3] } } }
  { k = $0; sub(/\.[^.\/]*$/, "", k); k = tolower(k); gsub("/", "_", k); gsub(/[^a-z0-9_]/, "", k)
    if (k in want) { ext = $0; sub(/.*\./, "", ext); print $0, want[k] "." ext } }' |
  while read -r file res; do cp "$npm/node_modules/$file" "$out/npm/$res"; done

aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 compile --dir "$out/npm" -o "$out/npm.zip"
aapt2 link --manifest src/main/AndroidManifest.xml --stable-ids "$out/ids.txt" \
  -I /usr/share/android-framework-res/framework-res.apk -o target/resources.ap_ "$out/res.zip" "$out/npm.zip"

# Robolectric needs androidx.test:monitor's classes, which Maven leaves inside its AAR.
mkdir -p target/monitor && (cd target/monitor && jar xf ../monitor.aar classes.jar)
