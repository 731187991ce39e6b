#!/usr/bin/env bash
# ./run.sh test   builds the service and runs its tests on a fresh test database
# ./run.sh start  starts the service (PostgreSQL and RabbitMQ are started first if needed)
set -euo pipefail
cd "$(dirname "$0")"

export PGPASSWORD="${DATABASE_PASSWORD:-postgres}"
export PGOPTIONS="-c client_min_messages=warning"
export DOCUMENTS_DIRECTORY="${DOCUMENTS_DIRECTORY:-/tmp/quality/documents/}"
export URL_UTILS="${URL_UTILS:-http://localhost:9000/contents/}"
export UPLOAD_DIRECTORY="${UPLOAD_DIRECTORY:-/tmp/quality/upload/}"
export APPLICATION_URL="${APPLICATION_URL:-http://localhost:9000}"
mkdir -p "$DOCUMENTS_DIRECTORY" "$UPLOAD_DIRECTORY"

servers() {
  # a machine restored from an image may keep the socket lock of a server no longer running
  pg_lsclusters -h | grep -q online || { rm -f /var/run/postgresql/.s.PGSQL.5432.lock; pg_ctlcluster 15 main start; }
  su postgres -c "psql -qc \"alter user postgres password '$PGPASSWORD'\"" >/dev/null
  rabbitmqctl -q status >/dev/null 2>&1 || { rabbitmq-server -detached; sleep 5; rabbitmqctl -q await_startup; }
}

database() { # $1: database name; loads both schemas
  psql -h localhost -U postgres -tc "select 1 from pg_database where datname = '$1'" | grep -q 1 \
    || psql -h localhost -U postgres -qc "create database $1"
  for f in conf/schema.sql stubs/schema.sql; do
    if [ -f "$f" ]; then psql -h localhost -U postgres -d "$1" -q -v ON_ERROR_STOP=1 -f "$f" >/dev/null; fi
  done
}

case "${1:-}" in
  test)
    servers
    psql -h localhost -U postgres -qc "drop database if exists quality_test" >/dev/null 2>&1
    database quality_test
    export DATABASE_URL="jdbc:postgresql://localhost:5432/quality_test"
    mvn -B test "${@:2}" ;;
  start)
    servers
    database quality
    mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
    exec java -cp "target/classes:$(cat target/classpath.txt)" -Dconfig.file=conf/application.conf \
      -Dpidfile.path=/dev/null play.core.server.ProdServerStart ;;
  *) echo "usage: $0 test|start"; exit 2 ;;
esac
