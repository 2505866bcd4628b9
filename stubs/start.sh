#!/bin/bash
# The start command (README): points the outside hosts at this machine, then runs the start runner
# (stubs/server/java/com/garbedor/server/AppStart.java) under Robolectric, the app's host here.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/hosts.sh
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E "^\[start\]|^\[server\]|ERROR|FAIL" || true
