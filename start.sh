#!/usr/bin/env bash
# Starts the app in its host (Robolectric) against the server stand-in: prints each screen's texts
# and writes its picture to target/screens/.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q dependency:resolve >/dev/null
bash stubs/server/run.sh
trap 'bash stubs/server/run.sh stop' EXIT
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
