/*
 * Test helpers shared by the Kafka tests. Handler records each message it runs with into received,
 * and consumeInBackground runs a consumer's blocking loop on its own thread. sendUntilReceived
 * keeps producing until every expected message shows up in received, and fresh gives names that no
 * earlier run used.
 */
package com.valreren.tools;

import com.valreren.tools.kafka.consume.ConsumeThread;
import com.valreren.tools.kafka.consume.KafkaConsumer;
import com.valreren.tools.kafka.producer.KafkaProducer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.fail;

/**
 * Shared by the tests: the broker that stubs/kafka/start.sh starts, and a handler that records
 * each message it is run with.
 */
public class KafkaJobs {

    public static final String SSL_HOST = "localhost:9093";
    public static final String PLAIN_HOST = "localhost:9092";
    public static final String CERT = "stubs/kafka/target/client.truststore.jks";

    /**
     * Copy-on-write because handlers add to it from pool threads while the test thread reads it.
     */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static class Handler extends ConsumeThread {
        @Override
        public void run() {
            received.add(getMessage());
        }
    }

    public static String fresh(String name) {
        return name + "-" + System.nanoTime();
    }

    public static void consumeInBackground(KafkaConsumer consumer, Class<? extends ConsumeThread> consumeClass, int maxPoll) {
        Thread thread = new Thread(() -> {
            try {
                consumer.consume(consumeClass, maxPoll);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Daemon, so the consume loop, which the tests never stop, does not keep the JVM alive.
        // Exceptions are only printed, so a failed consumer shows up as a timeout in
        // sendUntilReceived.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The consumer starts at the latest offset, so messages are sent again until all have arrived.
     */
    public static void sendUntilReceived(KafkaProducer producer, String topic, String... messages) throws InterruptedException {
        // At most 60 rounds, one second apart, and only missing messages are resent. For example,
        // with "first" and "second" where only "first" has arrived, the next round sends just
        // "second".
        for (int i = 0; i < 60; i++) {
            boolean all = true;
            for (String message : messages) {
                if (!received.contains(message)) {
                    all = false;
                    producer.sendProducer(topic, message);
                }
            }
            if (all) {
                return;
            }
            Thread.sleep(1000);
        }
        fail("not received: " + String.join(", ", messages));
    }
}
