#!/usr/bin/env bash
# Brings up the real Redis, Debian's redis-server, on 127.0.0.1:6379 with no persistence:
# installs it when missing, starts it when nothing answers there.
set -e
if ! command -v redis-server >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq redis-server >/dev/null
fi
if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
    redis-server --bind 127.0.0.1 --port 6379 --save '' --appendonly no --daemonize yes >/dev/null
fi
for i in $(seq 50); do
    redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 && exit 0
    sleep 0.2
done
echo "Redis did not answer on 127.0.0.1:6379" >&2
exit 1
