#!/bin/bash
# Setup for the stand-in REST server (MySQLMgrServer): installs MariaDB from Debian's packages where it is missing,
# starts it, and creates the admin account that the stand-in logs in with.
set -e
if ! dpkg -s mariadb-server >/dev/null 2>&1; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
service mariadb start
mariadb -e "CREATE USER IF NOT EXISTS 'rdbadmin'@'%' IDENTIFIED BY 'rdbadmin'; GRANT ALL ON *.* TO 'rdbadmin'@'%' WITH GRANT OPTION"
