#!/bin/sh
# service.sh start [arguments...] | stop: runs the client's jar JAR_NAME in this run directory (the client's
# upgrade rewrites JAR_NAME). The arguments of a start are kept in service.args for the starts without any (the
# client's own restarts); the pid goes to service.pid, which stop ends. JAVA_HOME picks the java when set.
JAR_NAME="servo-client.jar"
cd "$(dirname "$0")" || exit 1
JAVA=java
[ -n "$JAVA_HOME" ] && JAVA="$JAVA_HOME/bin/java"

# alive and not a zombie (an ended process nothing reaps)
running() { ps -o stat= -p "$1" 2> /dev/null | grep -q '^[^Z]'; }

case "$1" in
	start)
		shift
		if [ $# -gt 0 ]; then
			printf '%s\n' "$@" > service.args
		elif [ -f service.args ]; then
			while IFS= read -r a; do set -- "$@" "$a"; done < service.args
		fi
		nohup "$JAVA" -jar "$JAR_NAME" "$@" > service.log 2>&1 < /dev/null &
		echo $! > service.pid
		;;
	stop)
		[ -f service.pid ] || exit 0
		PID=$(cat service.pid)
		kill "$PID" 2> /dev/null
		while running "$PID"; do sleep 1; done
		rm -f service.pid
		;;
	*) echo "usage: $0 start [arguments...] | stop"; exit 1 ;;
esac
