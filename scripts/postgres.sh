#!/bin/bash
# Installs PostgreSQL from Debian's packages when missing, creates a cluster "sync" on port 5433,
# starts it and sets the postgres role's password to the one DataDM.getPassword() returns.
set -euo pipefail
PORT=5433
PASSWORD=$(grep -A1 'getPassword() {' \
    "$(dirname "$0")/../001_client/src/main/java/com/galdenix/cloud/syncengine/client/app/DataDM.java" \
    | sed -n 's/.*return "\(.*\)";.*/\1/p')
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
VERSION=$(ls /usr/lib/postgresql | sort -n | tail -1)
if ! pg_lsclusters -h | awk '{print $2}' | grep -qx sync; then
    pg_createcluster -p "$PORT" "$VERSION" sync >/dev/null
fi
pg_ctlcluster "$VERSION" sync start 2>/dev/null || true
for i in $(seq 1 30); do
    pg_isready -q -h localhost -p "$PORT" && break
    sleep 1
done
su postgres -c "psql -q -p $PORT -c \"ALTER ROLE postgres PASSWORD '$PASSWORD'\""
echo "PostgreSQL $VERSION running on port $PORT"
