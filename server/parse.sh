#!/usr/bin/env bash
# Local Parse backend for eyesapp: throwaway PostgreSQL 15 cluster + parse-server 9.10.0.
#   server/parse.sh start   # (re)creates the cluster, starts parse-server on http://127.0.0.1:1337/parse
#   server/parse.sh stop    # stops parse-server and the cluster
#   server/parse.sh run CMD...  # start, run CMD, stop; exits with CMD's status
# Env: PARSE_MAIL_FILE (default server/run/mail.jsonl), PARSE_PG_DIR (default /tmp/eyesapp-parse-pg).
set -e

SERVER_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
REPO_DIR="$(dirname "$SERVER_DIR")"
RUN_DIR="$SERVER_DIR/run"
PG_BIN=/usr/lib/postgresql/15/bin
PG_DIR="${PARSE_PG_DIR:-/tmp/eyesapp-parse-pg}"
PG_PORT=5433
PARSE_URL=http://127.0.0.1:1337/parse
export PARSE_MAIL_FILE="${PARSE_MAIL_FILE:-$RUN_DIR/mail.jsonl}"

# initdb refuses root: run cluster commands as postgres when we are root.
as_pg() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

stop_parse() {
  local pid
  if [ -f "$RUN_DIR/parse.pid" ]; then
    pid="$(cat "$RUN_DIR/parse.pid")"
    if kill -0 "$pid" 2>/dev/null; then
      kill "$pid"
      for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
      kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    fi
    rm -f "$RUN_DIR/parse.pid"
  fi
}

stop_pg() {
  if [ -f "$PG_DIR/data/postmaster.pid" ]; then
    as_pg "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -m fast -w stop >/dev/null || true
  fi
}

health() {
  node -e "fetch('$PARSE_URL/health').then(r=>r.json()).then(j=>process.exit(j.status==='ok'?0:1),()=>process.exit(1))"
}

start() {
  # Leftovers from a previous run.
  stop_parse
  stop_pg
  rm -rf "$PG_DIR"
  mkdir -p "$RUN_DIR" "$PG_DIR"
  [ "$(id -u)" = 0 ] && chown postgres:postgres "$PG_DIR"

  # Throwaway cluster, trust auth, loopback only, socket in PG_DIR.
  as_pg "$PG_BIN/initdb" -D "$PG_DIR/data" -U postgres -A trust -E UTF8 --locale=C >"$PG_DIR/initdb.log" 2>&1 ||
    { cat "$PG_DIR/initdb.log"; exit 1; }
  as_pg "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -l "$PG_DIR/postgres.log" -w \
    -o "-c listen_addresses=127.0.0.1 -p $PG_PORT -c fsync=off -c unix_socket_directories=$PG_DIR" start >/dev/null ||
    { tail -n 20 "$PG_DIR/postgres.log"; exit 1; }
  "$PG_BIN/psql" -q -h 127.0.0.1 -p $PG_PORT -U postgres -d postgres -v ON_ERROR_STOP=1 \
    -c "CREATE ROLE parse LOGIN PASSWORD 'parse'" -c "CREATE DATABASE parse OWNER parse"

  cat >"$RUN_DIR/config.json" <<JSON
{
  "appId": "eyesapp",
  "clientKey": "eyesapp-client-key",
  "masterKey": "eyesapp-master-key",
  "appName": "EyesApp",
  "databaseURI": "postgres://parse:parse@127.0.0.1:$PG_PORT/parse",
  "host": "127.0.0.1",
  "port": 1337,
  "mountPath": "/parse",
  "serverURL": "$PARSE_URL",
  "publicServerURL": "http://localhost:1337/parse",
  "allowClientClassCreation": true,
  "emailAdapter": "$REPO_DIR/stubs/mail/index.js",
  "logsFolder": "$RUN_DIR/logs"
}
JSON
  cd "$SERVER_DIR"
  PARSE_SERVER_LOGS_FOLDER="$RUN_DIR/logs" nohup node node_modules/parse-server/bin/parse-server "$RUN_DIR/config.json" >"$RUN_DIR/parse.log" 2>&1 </dev/null &
  echo $! >"$RUN_DIR/parse.pid"

  for _ in $(seq 1 120); do
    if health; then echo "parse-server up at $PARSE_URL (pid $(cat "$RUN_DIR/parse.pid"))"; return 0; fi
    kill -0 "$(cat "$RUN_DIR/parse.pid")" 2>/dev/null || break
    sleep 0.5
  done
  echo "parse-server did not become healthy; last log lines:" >&2
  tail -n 30 "$RUN_DIR/parse.log" >&2
  exit 1
}

stop() {
  stop_parse
  stop_pg
  echo "parse-server and PostgreSQL stopped"
}

case "$1" in
  start) start ;;
  stop) stop ;;
  run) shift; trap stop EXIT; (start); "$@" ;;
  *) echo "usage: $0 start|stop|run CMD..." >&2; exit 2 ;;
esac
