#!/bin/bash
# Starts the real Kafka broker (org.apache.kafka:kafka_2.13 from Maven Central) on this machine
# for the tests and examples: one KRaft node, PLAINTEXT on localhost:9092, SSL on localhost:9093.
# Everything it makes stays under stubs/kafka/target/. Stop it with: kill $(cat stubs/kafka/target/kafka.pid)
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T
if [ -f $T/kafka.pid ] && kill -0 "$(cat $T/kafka.pid)" 2>/dev/null; then
    exit 0
fi
mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath -Dmdep.outputFile=$T/cp.txt
CP=$(cat $T/cp.txt)

# The clients check the broker against client.truststore.jks with the password "kafkaserver".
if [ ! -f $T/client.truststore.jks ]; then
    rm -f $T/server.keystore.jks
    keytool -genkeypair -alias localhost -keyalg RSA -validity 3650 -dname CN=localhost \
        -ext SAN=dns:localhost,ip:127.0.0.1 -keystore $T/server.keystore.jks -storepass kafkaserver -keypass kafkaserver
    keytool -exportcert -alias localhost -keystore $T/server.keystore.jks -storepass kafkaserver -file $T/server.crt
    keytool -importcert -noprompt -alias localhost -file $T/server.crt -keystore $T/client.truststore.jks -storepass kafkaserver
fi

cat > $T/server.properties <<PROPS
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@localhost:9094
listeners=PLAINTEXT://localhost:9092,SSL://localhost:9093,CONTROLLER://localhost:9094
advertised.listeners=PLAINTEXT://localhost:9092,SSL://localhost:9093
listener.security.protocol.map=PLAINTEXT:PLAINTEXT,SSL:SSL,CONTROLLER:PLAINTEXT
controller.listener.names=CONTROLLER
inter.broker.listener.name=PLAINTEXT
ssl.keystore.location=$PWD/$T/server.keystore.jks
ssl.keystore.password=kafkaserver
ssl.key.password=kafkaserver
log.dirs=$PWD/$T/data
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
PROPS

rm -rf $T/data
java -cp "$CP" kafka.tools.StorageTool format -t "$(java -cp "$CP" kafka.tools.StorageTool random-uuid)" -c $T/server.properties > $T/format.log 2>&1
nohup java -cp "$CP" kafka.Kafka $T/server.properties > $T/kafka.log 2>&1 &
echo $! > $T/kafka.pid

for i in $(seq 120); do
    if (echo > /dev/tcp/localhost/9092) 2>/dev/null && (echo > /dev/tcp/localhost/9093) 2>/dev/null; then
        exit 0
    fi
    kill -0 "$(cat $T/kafka.pid)" 2>/dev/null || break
    sleep 1
done
echo "Kafka did not start, see stubs/kafka/target/kafka.log" >&2
tail -20 $T/kafka.log >&2
exit 1
