/*
 * Checks the client constructors' input guards. Each producer and consumer constructor is expected
 * to throw NullSystemIDException when no system id has been set, and empty address input is
 * expected to throw NullPointerException instead.
 */
package com.valreren.tools;

import com.valreren.tools.KafkaExceptions.NullSystemIDException;
import com.valreren.tools.kafka.consume.KafkaConsumer;
import com.valreren.tools.kafka.producer.KafkaProducer;

import org.junit.Test;

import static com.valreren.tools.KafkaJobs.*;
import static org.junit.Assert.assertThrows;

public class GuardTest {

    @Test
    public void rejectsClientsBeforeSystemIdAndEmptyAddresses() {
        assertThrows(NullSystemIDException.class, () -> new KafkaProducer(SSL_HOST, CERT));
        assertThrows(NullSystemIDException.class, () -> new KafkaProducer(PLAIN_HOST));
        assertThrows(NullSystemIDException.class, () -> new KafkaConsumer(SSL_HOST, "guard", CERT));
        assertThrows(NullSystemIDException.class, () -> new KafkaConsumer(new String[]{PLAIN_HOST}, "guard"));
        // Empty addresses are covered in both the SSL string form and the plain array form.
        assertThrows(NullPointerException.class, () -> new KafkaConsumer("", "guard", CERT));
        assertThrows(NullPointerException.class, () -> new KafkaConsumer(new String[0], "guard"));
    }
}
