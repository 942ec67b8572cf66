#!/bin/sh
# Makes the stub server's self-signed certificate for every name in the hosts file beside this script
# (DIR/stub-keystore.p12), and a trust store holding it (DIR/stub-truststore.p12) for the JVM to trust.
set -e
dir=$1
[ -f "$dir/stub-truststore.p12" ] && exit 0
mkdir -p "$dir"
san=$(awk '!/^#/ && $2 != "localhost" {printf "%sdns:%s", sep, $2; sep=","}' "$(dirname "$0")/hosts")
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
  -ext "SAN=$san" -storetype PKCS12 -keystore "$dir/stub-keystore.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$dir/stub-keystore.p12" -storepass changeit -file "$dir/stub.cer"
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" -storetype PKCS12 \
  -keystore "$dir/stub-truststore.p12" -storepass changeit
