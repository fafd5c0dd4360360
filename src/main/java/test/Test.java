/*
 * Demo producer: sets the system ID, then sends 100 numbered messages to the "ssl" topic over SSL,
 * one every 3 seconds, and closes the producer.
 */
package test;

import com.valreren.tools.clientcheck.ClientAliveMonitor;
import com.valreren.tools.kafka.producer.KafkaProducer;

public class Test {
    public static void main(String[] args) {

        String kafkaHosts = System.getProperty("kafka.hosts", "203.0.113.1:9092,203.0.113.1:9192");
        String certLoc = System.getProperty("kafka.cert", "E:/workspaceIDEA/kafka/kafkatool_0.10/resources/client.truststore.jks");
        KafkaProducer kafkaProducer = null;

        // Must come before the producer is built, or its constructor throws NullSystemIDException.
        ClientAliveMonitor.setSystemId("abc", kafkaHosts, certLoc);

        try {
            kafkaProducer = new KafkaProducer(kafkaHosts, certLoc);
            for (int i = 0; i < 100; i++) {
                kafkaProducer.sendProducer("ssl",i+": 456");
                System.out.println(i);
                // 100 sends with 3000 ms between them take about 300 s in total.
                Thread.sleep(3000);
            }
            kafkaProducer.close();
        } catch (Exception e) {
            // Null when the constructor itself threw, so there is nothing to close.
            if (kafkaProducer != null)
                kafkaProducer.close();
            e.printStackTrace();
        }
    }
}
