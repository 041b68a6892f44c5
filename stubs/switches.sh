#!/bin/sh
# Starts the two stand-in switches: snmpsim agents serving switch1/public.snmprec at 127.0.0.1:161
# and switch2/public.snmprec at 127.0.0.2:161 (community "public"), and waits until both answer.
cd "$(dirname "$0")" && here=$(pwd)
for n in 1 2; do
  [ -f /tmp/snmpsim-switch$n.pid ] && kill "$(cat /tmp/snmpsim-switch$n.pid)" 2>/dev/null && sleep 1
  snmpsimd --data-dir="$here/switch$n" --agent-udpv4-endpoint=127.0.0.$n:161 \
    --cache-dir=/tmp/snmpsim-switch$n --process-user=root --process-group=root \
    --logging-method=file:/tmp/snmpsim-switch$n.log --daemonize --pid-file=/tmp/snmpsim-switch$n.pid
done
for n in 1 2; do
  tries=30
  until snmpget -v1 -c public -t 1 -r 0 127.0.0.$n 1.3.6.1.2.1.2.1.0 >/dev/null 2>&1; do
    tries=$((tries - 1)); [ $tries -gt 0 ] || { echo "switch$n does not answer" >&2; exit 1; }
  done
done
