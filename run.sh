#!/usr/bin/env bash
# Starts the stand-in NEOS server (stubs/) on 127.0.0.1:18080, then NEOS from this folder,
# which holds the app_config.xml that points the program at the stand-in.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/stubs
javac -encoding UTF-8 -d target/stubs $(find stubs/java -name '*.java')
java -cp target/stubs jp.norrolor.neosj.stub.StandInServer --port 18080 --data stubs/data --store target/standin-store &
server=$!
trap 'kill $server 2>/dev/null' EXIT
mvn -B -q compile javafx:run
