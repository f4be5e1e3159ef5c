#!/bin/bash
# Stand-in server for minicooker (not the real one). "run.sh" (re)starts it in the background,
# "run.sh stop" stops it. HTTPS 127.0.0.1:443, HTTP :80, UDP :8888. Log: stubs/server/target/server.log
cd "$(dirname "$0")" || exit 1
T=target PID=target/server.pid LOG=target/server.log PW=changeit
JAR=${FASTJSON_JAR:-$HOME/.m2/repository/com/alibaba/fastjson/1.2.83/fastjson-1.2.83.jar}

stop() {
  [ -f $PID ] || return 0
  local p; p=$(cat $PID)
  kill "$p" 2>/dev/null && for _ in $(seq 50); do kill -0 "$p" 2>/dev/null || break; sleep 0.1; done
  rm -f $PID
}
[ "$1" = stop ] && { stop; exit 0; }
stop
mkdir -p $T/classes

# self-signed key pair for every host in ../hosts, and its trust store ../trust.p12 (remade when the hosts change)
if [ ! -f $T/server.p12 ] || [ ! -f ../trust.p12 ] || [ ../hosts -nt $T/server.p12 ]; then
  rm -f $T/server.p12 $T/server.cer ../trust.p12
  SAN="ip:127.0.0.1$(grep -v '^#' ../hosts | awk '{for (i = 2; i <= NF; i++) printf ",dns:%s", $i}')"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=minicooker stand-in" \
    -ext "SAN=$SAN" -keystore $T/server.p12 -storetype PKCS12 -storepass $PW -keypass $PW >/dev/null 2>&1 &&
  keytool -exportcert -alias server -keystore $T/server.p12 -storepass $PW -file $T/server.cer >/dev/null 2>&1 &&
  keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -importcert -noprompt -alias stand-in -file $T/server.cer -keystore ../trust.p12 -storetype PKCS12 -storepass $PW >/dev/null 2>&1 ||
  { echo "run.sh: keytool failed" >&2; exit 1; }
fi

javac -nowarn -encoding UTF-8 -cp "$JAR" -d $T/classes src/*.java || { echo "run.sh: javac failed" >&2; exit 1; }
nohup java -Djava.awt.headless=true -cp "$T/classes:$JAR" Server data $T/server.p12 $PW >$LOG 2>&1 &
echo $! >$PID

for _ in $(seq 100); do
  kill -0 "$(cat $PID)" 2>/dev/null || { echo "run.sh: server exited, see $PWD/$LOG" >&2; tail -20 $LOG >&2; rm -f $PID; exit 1; }
  (exec 3<>/dev/tcp/127.0.0.1/443 && exec 4<>/dev/tcp/127.0.0.1/80) 2>/dev/null && { echo "stand-in server up (pid $(cat $PID), log $PWD/$LOG)"; exit 0; }
  sleep 0.2
done
echo "run.sh: server did not answer in 20 s, see $PWD/$LOG" >&2
stop
exit 1
