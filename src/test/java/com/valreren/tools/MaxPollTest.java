/*
 * Checks that a consumer started with a maxPoll of 1 leaves a second message unhandled while one
 * handler is blocked, then handles it once the block is lifted.
 */
package com.valreren.tools;

import com.valreren.tools.clientcheck.ClientAliveMonitor;
import com.valreren.tools.kafka.consume.KafkaConsumer;
import com.valreren.tools.kafka.producer.KafkaProducer;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import static com.valreren.tools.KafkaJobs.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MaxPollTest {

    /**
     * One-shot gate: once counted down, every later await returns at once, so messages resent
     * after the release never block.
     */
    private static final CountDownLatch release = new CountDownLatch(1);

    public static class Blocking extends Handler {
        @Override
        public void run() {
            super.run();
            try {
                // "ready" finishes at once, so sendUntilReceived can confirm the consumer is live
                // without tying up the single slot.
                if (!getMessage().equals("ready")) {
                    release.await();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void noMoreThanMaxPollWorkersRun() throws Exception {
        ClientAliveMonitor.setSystemId(fresh("system"), SSL_HOST, CERT);
        String topic = fresh("maxpoll");
        consumeInBackground(new KafkaConsumer(new String[]{PLAIN_HOST}, topic, fresh("group")), Blocking.class, 1);
        KafkaProducer producer = new KafkaProducer(PLAIN_HOST);
        // The finished "ready" worker leaves an idle pool thread, which then takes "first".
        sendUntilReceived(producer, topic, "ready");
        producer.sendProducer(topic, "first");
        producer.sendProducer(topic, "second");
        producer.close();
        // Gives the consumer three seconds to pick up "second", which it should hold back while
        // "first" blocks.
        Thread.sleep(3000);
        assertTrue(received.contains("first"));
        assertFalse(received.contains("second"));
        release.countDown();
        producer = new KafkaProducer(PLAIN_HOST);
        sendUntilReceived(producer, topic, "second");
        producer.close();
    }
}
