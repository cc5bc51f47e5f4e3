#!/usr/bin/env bash
# Starts the plug-in as the host would, against Redis and the mission-control stand-in.
# Ctrl-C (or SIGTERM to this script) stops it: the plug-in is disabled, then the stand-in ends.
set -e
cd "$(dirname "$0")"
bash stubs/redis.sh
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath -Dmdep.includeScope=runtime
JVM="java @stubs/jvm.args -cp target/classes:$(cat target/classpath)"
$JVM missioncontrol.MissionControl &
MISSION_CONTROL=$!
until (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do kill -0 $MISSION_CONTROL; sleep 0.2; done
$JVM com.snaju.nebula.SpaceHost &
HOST=$!
trap 'kill $HOST; wait $HOST || true; kill $MISSION_CONTROL' INT TERM
wait
