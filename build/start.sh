#!/bin/bash
# The start: the Team server replacement on 127.0.0.1, then the app under Robolectric as Android
# starts it, signed in through the sign-in screen; prints what the main screen shows. Where the
# machine has Robolectric's native graphics library (x86_64 here), also writes
# target/screenshots/main_screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
graphics=()
[ "$(uname -m)" = x86_64 ] && graphics=(-Drobolectric.graphicsMode=NATIVE)
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "${graphics[@]}" \
  -Dsurefire.useFile=false -DtrimStackTrace=false
