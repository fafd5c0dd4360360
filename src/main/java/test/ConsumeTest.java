/*
 * Demo consumer: sets the system ID, which also starts the heartbeat, then consumes the "ssl"
 * topic over SSL and prints each message from a ConsumeTest worker. Each received message gets a
 * new ConsumeTest instance, which the thread pool runs.
 */
package test;

import com.valreren.tools.clientcheck.ClientAliveMonitor;
import com.valreren.tools.kafka.consume.ConsumeThread;
import com.valreren.tools.kafka.consume.KafkaConsumer;

public class ConsumeTest extends ConsumeThread {
    @Override
    public void run() {
        // Prints the worker's getId result beside the message passed in through setMessage.
        System.out.println(getId()+"===="+super.getMessage());
    }
    public static void main(String[] args){
        String kafkaHosts = System.getProperty("kafka.hosts", "203.0.113.1:9092,203.0.113.1:9192");
        String certLoc = System.getProperty("kafka.cert", "E:/workspaceIDEA/kafka/kafkatool_0.10/resources/client.truststore.jks");
        //使用中心服设置
        ClientAliveMonitor.setSystemId("abc",kafkaHosts,certLoc);

        KafkaConsumer consumer = null;
        try {
            // Uses the default consumer group; this succeeds only because the system ID was set
            // just above.
            consumer = new KafkaConsumer(kafkaHosts,"ssl",certLoc);

            while (true){
                // consume never returns normally, so any exception leaves the loop and is printed
                // by the catch below.
                consumer.consume(ConsumeTest.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
