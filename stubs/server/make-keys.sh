#!/bin/sh
# Makes the stand-in module's key material once (JDK keytool only); the files are committed.
#   ca.p12      the stand-in CA (key + cert); src/main/assets/cacert.crt is its cert in PEM
#   module.p12  the module's HTTPS key, with a cert for 127.0.0.1 signed by that CA
# Store password of both: stubpass
set -e
cd "$(dirname "$0")"
P=stubpass
rm -f ca.p12 module.p12
keytool -genkeypair -keystore ca.p12 -storepass $P -alias ca -keyalg RSA -keysize 2048 \
  -validity 9000 -dname "CN=Stand-in Module CA" -ext bc:c
keytool -genkeypair -keystore module.p12 -storepass $P -alias module -keyalg RSA -keysize 2048 \
  -validity 9000 -dname "CN=127.0.0.1"
keytool -exportcert -rfc -keystore ca.p12 -storepass $P -alias ca > ../../src/main/assets/cacert.crt
keytool -certreq -keystore module.p12 -storepass $P -alias module |
  keytool -gencert -rfc -keystore ca.p12 -storepass $P -alias ca -validity 9000 \
    -ext san=ip:127.0.0.1,dns:localhost -ext ku=digitalSignature,keyEncipherment -ext eku=serverAuth > module.crt
keytool -importcert -noprompt -keystore module.p12 -storepass $P -alias ca -file ../../src/main/assets/cacert.crt
keytool -importcert -keystore module.p12 -storepass $P -alias module -file module.crt
keytool -delete -keystore module.p12 -storepass $P -alias ca
rm module.crt
