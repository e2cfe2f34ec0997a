#!/bin/bash
# Installs (when absent) and starts what the goods service needs on this machine:
# MariaDB with database `community` and its user, Redis, and the stand-in services in stubs/.
# Safe to run twice.
set -e
cd "$(dirname "$0")/.."

if ! command -v mysqld >/dev/null || ! command -v redis-server >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server redis-server
fi

mysqladmin ping --silent 2>/dev/null || service mariadb start
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --dir /var/lib/redis
for i in $(seq 1 30); do
    mysqladmin ping --silent 2>/dev/null && redis-cli ping >/dev/null 2>&1 && break
    sleep 1
done

mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS community DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'app'@'127.0.0.1' IDENTIFIED BY 'app';
CREATE USER IF NOT EXISTS 'app'@'localhost' IDENTIFIED BY 'app';
GRANT ALL ON community.* TO 'app'@'127.0.0.1';
GRANT ALL ON community.* TO 'app'@'localhost';
SQL
if [ -f src/main/resources/schema.sql ]; then
    mysql -uroot community < src/main/resources/schema.sql
fi

if [ -f stubs/pom.xml ]; then
    (cd stubs && mvn -B -q package -DskipTests)
    if ! curl -s -o /dev/null "http://127.0.0.1:18081/"; then
        nohup java -jar stubs/target/stubs.jar stubs/data > stubs/target/stubs.log 2>&1 &
        for i in $(seq 1 30); do
            curl -s -o /dev/null "http://127.0.0.1:18081/" && break
            sleep 1
        done
    fi
fi
