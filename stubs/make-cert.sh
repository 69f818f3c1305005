#!/usr/bin/env bash
# Stand-in: a self-signed certificate for the stub server (stubs/server), naming every host that
# stubs/hosts points at this machine, and a trust store holding it for the test JVM.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stub-certs
[ -f "$out/truststore.jks" ] && exit 0
mkdir -p "$out"
hosts=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
keytool -genkeypair -keystore "$out/keystore.jks" -storepass changeit -keypass changeit \
  -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$hosts,ip:127.0.0.1"
keytool -exportcert -keystore "$out/keystore.jks" -storepass changeit -alias stub -file "$out/stub.cer"
keytool -importcert -noprompt -keystore "$out/truststore.jks" -storepass changeit -alias stub -file "$out/stub.cer"
