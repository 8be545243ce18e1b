#!/usr/bin/env bash
# Starts the app as Android would, under Robolectric, on content from the stand-in API in stubs/:
# prints the texts on screen and saves target/screenshot.png. Optional: -Dtab=Carte opens a tab,
# -Dopen="Boulangerie du Port" then opens that item, -Dsettings=true the settings.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/libs-compile.jar ] || python3 build/prepare.py
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false "$@"
