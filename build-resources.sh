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

aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link --manifest src/main/AndroidManifest.xml --stable-ids "$out/ids.txt" \
  -I /usr/share/android-framework-res/framework-res.apk -o target/resources.ap_ "$out/res.zip"

# Robolectric needs androidx.test:monitor's classes, which Maven leaves inside its AAR.
mkdir -p target/monitor && (cd target/monitor && jar xf ../monitor.aar classes.jar)
