#!/usr/bin/env bash
# Builds the library and runs all its tests on a clean checkout. Extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/install.sh
mvn -B test "$@"
