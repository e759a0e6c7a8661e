#!/bin/bash
# Starts the stand-in Lightstreamer server with stubs/data and the app under Robolectric, then prints
# what the screen shows and saves its picture.
# Usage: ./start.sh [seconds] [port] [picture]   (defaults: 10, 8080, target/screen.png)
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile
mvn -q exec:java -Dexec.classpathScope=test -Drobolectric.usePreinstrumentedJars=false \
    -Dexec.mainClass=tv.tok.fcbarcelonachina.AppStart \
    -Dexec.args="${1:-10} ${2:-8080} stubs/data ${3:-target/screen.png}"
