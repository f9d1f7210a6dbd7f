#!/usr/bin/env bash
# Makes the TLS key store of the replacement back end for the app's servers (stubs/backend): a self-signed
# certificate for the app's API host names and localhost in $1/backend/keystore.jks (password changeit), and
# $1/backend/truststore.jks holding that certificate for the app's JVM (javax.net.ssl.trustStore). Skips existing files.
set -euo pipefail
D=${1:-target}/backend
if [ -f "$D/keystore.jks" ] && [ -f "$D/truststore.jks" ]; then exit 0; fi
mkdir -p "$D"
rm -f "$D/keystore.jks" "$D/truststore.jks" "$D/backend.crt"
keytool -genkeypair -keystore "$D/keystore.jks" -storetype JKS -storepass changeit -keypass changeit \
  -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=service.example" \
  -ext "SAN=dns:service.example,dns:livechat-api.service.example,dns:sip.service.example,dns:api.logger.example,dns:localhost" 2>/dev/null
keytool -exportcert -keystore "$D/keystore.jks" -storepass changeit -alias backend -file "$D/backend.crt" 2>/dev/null
keytool -importcert -noprompt -keystore "$D/truststore.jks" -storetype JKS -storepass changeit -alias backend -file "$D/backend.crt" 2>/dev/null
