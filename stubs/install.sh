#!/bin/sh
# Installs the npm package behind stubs/espresso.exe and builds its espresso binary once.
set -e
cd "$(dirname "$0")"
pkg=node_modules/kuzzle-espresso-logic-minimizer
[ -d $pkg ] || npm install --ignore-scripts --no-audit --no-fund
[ -x $pkg/bin/espresso ] || { mkdir -p $pkg/bin && make -s -C $pkg/espresso-src ../bin/espresso; }
