#!/usr/bin/env bash
# Builds the app, starts the server stand-in, runs the tests, stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q dependency:resolve >/dev/null
bash stubs/server/run.sh
trap 'bash stubs/server/run.sh stop' EXIT
mvn -B test "$@"
