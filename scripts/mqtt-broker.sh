#!/usr/bin/env bash
# Local MQTT broker for the async-messaging tests: Debian's mosquitto on 127.0.0.1:8883 with TLS and required
# client certificates (config src/test/resources/async/mosquitto.conf; the port is set there).
# Usage: scripts/mqtt-broker.sh start|stop. Pid in target/mosquitto.pid, log in target/mosquitto.log.
set -euo pipefail
cd "$(dirname "$0")/.."
conf=src/test/resources/async/mosquitto.conf
pidfile=target/mosquitto.pid
log=target/mosquitto.log
port=$(awk '$1 == "listener" {print $2}' "$conf")
mkdir -p target

stop() {
  if [ -f "$pidfile" ]; then
    pid=$(cat "$pidfile")
    if kill -0 "$pid" 2>/dev/null; then
      kill "$pid"
      for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    fi
    rm -f "$pidfile"
  fi
}

case "${1:-}" in
  start)
    stop
    PATH=$PATH:/usr/sbin
    command -v mosquitto >/dev/null || { echo "mosquitto is not installed (apt-get install -y mosquitto)" >&2; exit 1; }
    mosquitto -c "$conf" </dev/null >"$log" 2>&1 &
    echo $! > "$pidfile"
    # Ready once the broker logs that it runs (its listener is open by then)
    for _ in $(seq 50); do
      if grep -q ' running$' "$log"; then echo "mosquitto on 127.0.0.1:$port (pid $(cat $pidfile))"; exit 0; fi
      kill -0 "$(cat $pidfile)" 2>/dev/null || break
      sleep 0.1
    done
    echo "mosquitto did not start, see $log:" >&2; cat "$log" >&2; rm -f "$pidfile"; exit 1
    ;;
  stop)
    stop
    ;;
  *)
    echo "usage: $0 start|stop" >&2; exit 2
    ;;
esac
