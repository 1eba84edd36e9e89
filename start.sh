#!/usr/bin/env bash
# Starts the backend stand-in (stubs/server) on this machine, then runs the app under Robolectric
# from its launcher activity (src/test/java/com/telredor/www/Start.java). Extra arguments go to
# Maven, e.g. -Dlogin=13800000000:123456 to start as a user who logged in before.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8090}
mvn -q -B -f stubs/server/pom.xml compile
mvn -q -B -f stubs/server/pom.xml exec:java -Dport="$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
until (exec 3<>/dev/tcp/localhost/"$PORT") 2>/dev/null; do sleep 1; done
mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dbaseurl="http://localhost:$PORT" -Dwxurl="http://localhost:$PORT" "$@"
