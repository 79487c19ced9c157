#!/bin/sh
# Installs and starts what the jobs and tests need on a new machine of this kind: MariaDB from
# Debian's packages (started and given the database and user that DataConnectorConfig.properties
# names), json-server and the stand-ins' npm packages. Safe to run again.
set -e
cd "$(dirname "$0")/.."

if ! command -v mysqld_safe >/dev/null 2>&1; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
npm ci --no-audit --no-fund

if ! mysqladmin ping --silent >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld
	nohup mysqld_safe >/dev/null 2>&1 &
	for i in $(seq 60); do
		mysqladmin ping --silent >/dev/null 2>&1 && break
		sleep 1
	done
fi
# the same names as mysql.* in DataConnectorConfig.properties
mysql -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS peldanex;
CREATE USER IF NOT EXISTS 'peldanex'@'localhost' IDENTIFIED BY 'peldanex-test';
CREATE USER IF NOT EXISTS 'peldanex'@'127.0.0.1' IDENTIFIED BY 'peldanex-test';
GRANT ALL ON peldanex.* TO 'peldanex'@'localhost';
GRANT ALL ON peldanex.* TO 'peldanex'@'127.0.0.1';
SQL
