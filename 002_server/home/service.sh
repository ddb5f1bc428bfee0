#!/usr/bin/env bash
# Starts and stops the Example service. Run from anywhere; the service home is this folder.
#
#   ./service.sh start                    starts the naming server and the Monitoring Service
#                                         stand-in in the background when they are not running,
#                                         then the service in the foreground (Ctrl-C stops it)
#   ./service.sh stop [user [password]]   stops the service through JMX; asks for what is missing
#   ./service.sh stop-infra               stops the naming server and the monitoring stand-in
#
# Build first with `mvn -B install` at the root of the repository.
set -u
cd "$(dirname "$0")"
NAME=Example
NAMING_PORT=12809
MONITOR_PORT=12810
CP="config:../target/002_server-1.0.0-SNAPSHOT.jar:../target/lib/*"
JAVA_OPTS="-Dcatalina.base=. -Dcom.gallatix.host.name=localhost -Djavax.rmi.CORBA.StubClass=com.gallatix.commons.iiop.JacorbStubDelegate"

listening() {
	(exec 3<>"/dev/tcp/localhost/$1") 2>/dev/null
}

# Starts a helper server in the background unless its port already answers.
start_helper() {
	local name=$1 port=$2
	shift 2
	if listening "$port"; then
		echo "$name already listening on port $port"
		return
	fi
	nohup java -cp "$CP" "$@" > "logs/$name.log" 2>&1 &
	echo $! > "run/$name.pid"
	for _ in $(seq 50); do
		listening "$port" && { echo "$name started on port $port (log: logs/$name.log)"; return; }
		sleep 0.2
	done
	echo "$name did not start, see logs/$name.log" >&2
	exit 1
}

case "${1:-}" in
start)
	mkdir -p logs run
	if ! listening "$NAMING_PORT"; then
		rm -rf run/naming && mkdir -p run/naming
	fi
	start_helper naming "$NAMING_PORT" -Dlog4j.configurationFile=config/log4j2-console.xml org.jacorb.naming.NameServer -DOAIAddr=localhost -DOAPort="$NAMING_PORT" \
		-Djacorb.naming.db_dir=run/naming
	start_helper monitor "$MONITOR_PORT" -Dlog4j.configurationFile=config/log4j2-console.xml \
		com.gallatix.server.monitoring.stub.MonitoringServer "$MONITOR_PORT" localhost
	# The pid file holds the service's own pid; ServerRunner removes it at exit.
	exec bash -c 'echo $$ > '"$NAME"'.pid; exec java '"$JAVA_OPTS"' -cp "'"$CP"'" com.gallatix.server.ServerRunner '"$NAME"
	;;
stop)
	shift
	exec java -cp "$CP" com.gallatix.server.ServerStopper "$NAME" "$@"
	;;
stop-infra)
	for name in monitor naming; do
		[ -f "run/$name.pid" ] && kill "$(cat "run/$name.pid")" 2>/dev/null && echo "stopped $name"
		rm -f "run/$name.pid"
	done
	;;
*)
	sed -n '2,10p' "$0"
	exit 2
	;;
esac
