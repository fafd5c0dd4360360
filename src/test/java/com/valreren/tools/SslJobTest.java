/*
 * Covers the SSL path and the status heartbeat. The system id is set once before any test runs,
 * and an SSL producer and consumer exchange two messages. A plain Kafka consumer on the status
 * topic then waits for a record carrying that id.
 */
package com.valreren.tools;

import com.valreren.tools.clientcheck.ClientAliveMonitor;
import com.valreren.tools.kafka.consume.KafkaConsumer;
import com.valreren.tools.kafka.producer.KafkaProducer;

import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.valreren.tools.KafkaJobs.*;
import static org.junit.Assert.fail;

public class SslJobTest {

    /**
     * Kept in a field so the heartbeat test can match records against the id set in setSystemId.
     */
    private static final String SYSTEM_ID = fresh("system");

    @BeforeClass
    public static void setSystemId() {
        ClientAliveMonitor.setSystemId(SYSTEM_ID, SSL_HOST, CERT);
    }

    @Test
    public void sslProducerReachesSslConsumer() throws Exception {
        String topic = fresh("ssl");
        consumeInBackground(new KafkaConsumer(SSL_HOST, topic, CERT, fresh("group")), Handler.class, 0);
        KafkaProducer producer = new KafkaProducer(SSL_HOST, CERT);
        sendUntilReceived(producer, topic, "first", "second");
        producer.close();
    }

    @Test
    public void heartbeatSendsSystemId() {
        Properties props = new Properties();
        props.put("bootstrap.servers", PLAIN_HOST);
        props.put("group.id", fresh("status"));
        // A fresh group has no committed offset, so earliest makes it read status records sent
        // before it subscribed.
        props.put("auto.offset.reset", "earliest");
        props.put("key.deserializer", StringDeserializer.class.getName());
        props.put("value.deserializer", StringDeserializer.class.getName());
        try (org.apache.kafka.clients.consumer.KafkaConsumer<String, String> status = new org.apache.kafka.clients.consumer.KafkaConsumer<>(props)) {
            status.subscribe(Collections.singletonList("RECEIVE_TOPIC_STATUS"));
            // Polls once a second for up to 40 seconds and returns on the first record whose value
            // is exactly SYSTEM_ID. Try-with-resources closes the client either way.
            long end = System.currentTimeMillis() + 40000;
            while (System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> record : status.poll(Duration.ofSeconds(1))) {
                    if (SYSTEM_ID.equals(record.value())) {
                        return;
                    }
                }
            }
        }
        fail("no status message with " + SYSTEM_ID);
    }
}
