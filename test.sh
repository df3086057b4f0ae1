#!/usr/bin/env bash
# Builds TorreZo and runs its tests against a real Samba server on 127.0.0.1:4445 (SMB1),
# started here in a fresh temp dir and stopped whatever the result. Root is needed the first time.
set -eu
cd "$(dirname "$0")"
if ! command -v smbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y samba
fi
id smbtest >/dev/null 2>&1 || useradd -M smbtest
d=$(mktemp -d)
chmod 755 "$d"
mkdir -p "$d/run" "$d/share"
chown smbtest "$d/share"
cat > "$d/smb.conf" <<CONF
[global]
  server role = standalone server
  server min protocol = NT1
  ntlm auth = yes
  interfaces = lo
  bind interfaces only = yes
  smb ports = 4445
  disable netbios = yes
  pid directory = $d/run
  lock directory = $d/run
  state directory = $d/run
  cache directory = $d/run
  private dir = $d/run
  passdb backend = tdbsam:$d/run/passdb.tdb
  log file = $d/run/log.%m
  map to guest = Never
[share]
  path = $d/share
  read only = no
CONF
printf 'secret\nsecret\n' | pdbedit -s "$d/smb.conf" -a -t -u smbtest >/dev/null
smbd -s "$d/smb.conf" -F </dev/null &
pid=$!
trap 'kill $pid; wait $pid || :; rm -rf "$d"' EXIT
for i in $(seq 50); do
	(echo >/dev/tcp/127.0.0.1/4445) 2>/dev/null && break
	sleep 0.2
done
mvn -B package
