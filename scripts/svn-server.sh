#!/usr/bin/env bash
# Starts or stops a local Subversion server: Apache httpd with mod_dav_svn, on 127.0.0.1 only,
# a fresh empty repository at /svn/, Basic authentication required for every request.
# Usage: scripts/svn-server.sh start|stop   (SVN_PORT, SVN_USER, SVN_PASSWORD; defaults below)
set -e
PORT=${SVN_PORT:-18080}
DIR=/tmp/svn-server-$PORT
MODULES=/usr/lib/apache2/modules

stop() {
  if [ -f "$DIR/httpd.pid" ]; then
    pid=$(cat "$DIR/httpd.pid")
    kill "$pid" 2>/dev/null || true
    while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
    rm -f "$DIR/httpd.pid"
  fi
}

start() {
  stop
  if ! command -v svnadmin >/dev/null || ! command -v htpasswd >/dev/null || [ ! -f $MODULES/mod_dav_svn.so ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq apache2 libapache2-mod-svn subversion >/dev/null
  fi
  rm -rf "$DIR/repo"
  mkdir -p "$DIR"
  svnadmin create "$DIR/repo"
  htpasswd -cbB "$DIR/htpasswd" "${SVN_USER:-tester}" "${SVN_PASSWORD:-secret}" 2>/dev/null
  [ "$(id -u)" = 0 ] && chown -R www-data:www-data "$DIR/repo"
  cat > "$DIR/httpd.conf" <<CONF
ServerRoot "$DIR"
ServerName localhost
Listen 127.0.0.1:$PORT
PidFile "$DIR/httpd.pid"
ErrorLog "$DIR/error.log"
User www-data
Group www-data
$(for m in mpm_prefork authn_core authn_file authz_core authz_user auth_basic dav dav_svn; do
  echo "LoadModule ${m}_module $MODULES/mod_$m.so"; done)
<Location /svn>
  DAV svn
  SVNPath "$DIR/repo"
  AuthType Basic
  AuthName "svn"
  AuthUserFile "$DIR/htpasswd"
  Require valid-user
</Location>
CONF
  /usr/sbin/apache2 -f "$DIR/httpd.conf"
  for _ in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break
    sleep 0.2
  done
  echo "http://localhost:$PORT/svn/"
}

case "$1" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
