/*
 * Sends two messages over the plaintext port and waits until a consumer given two broker addresses
 * has handled both.
 */
package com.valreren.tools;

import com.valreren.tools.clientcheck.ClientAliveMonitor;
import com.valreren.tools.kafka.consume.KafkaConsumer;
import com.valreren.tools.kafka.producer.KafkaProducer;

import org.junit.Test;

import static com.valreren.tools.KafkaJobs.*;

public class PlainJobTest {

    @Test
    public void plainProducerReachesConsumerGivenTwoAddresses() throws Exception {
        // The system id must be set before any client is built, otherwise the constructors throw.
        ClientAliveMonitor.setSystemId(fresh("system"), SSL_HOST, CERT);
        String topic = fresh("plain");
        consumeInBackground(new KafkaConsumer(new String[]{PLAIN_HOST, "127.0.0.1:9092"}, topic, fresh("group")), Handler.class, 0);
        KafkaProducer producer = new KafkaProducer(PLAIN_HOST);
        sendUntilReceived(producer, topic, "first", "second");
        producer.close();
    }
}
