#!/bin/sh
# service.sh start|stop|restart: runs the system's jar #{jarName} from its install directory, the jars of libs/ on
# its class path (loader.path), its log in logs/<jar>.log; JAVA_HOME comes from env.sh when there.
JAR_NAME="#{jarName}"
cd "$(dirname "$0")" || exit 1
[ -f env.sh ] && . ./env.sh
JAVA=java
[ -n "$JAVA_HOME" ] && JAVA="$JAVA_HOME/bin/java"

start() {
	mkdir -p logs
	nohup "$JAVA" -Xmx#{maxMem} -Dfile.encoding=UTF-8 -Dloader.path=libs -jar "$PWD/$JAR_NAME" \
		> "logs/$JAR_NAME.log" 2>&1 < /dev/null &
}

# the system writes its pid to tomcat.pid and removes it when it ends
stop() {
	[ -f tomcat.pid ] && kill "$(cat tomcat.pid)" 2> /dev/null
	return 0
}

case "$1" in
	start) start ;;
	stop) stop ;;
	restart) stop; sleep 3; start ;;
	*) echo "usage: $0 start|stop|restart"; exit 1 ;;
esac
