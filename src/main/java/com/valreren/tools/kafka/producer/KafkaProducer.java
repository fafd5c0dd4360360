/*
 * Wraps a Kafka string producer that sends values without keys and logs any failed send. Both
 * constructors first require ClientAliveMonitor to hold a system ID, then configure three retries
 * and acknowledgement from all in-sync replicas; one also sets SSL with a truststore file.
 * sendProducer is asynchronous, and its result reaches a SendCallback, which remembers topic and
 * data for the error log.
 */
package com.valreren.tools.kafka.producer;

import com.valreren.tools.KafkaExceptions.NullSystemIDException;
import com.valreren.tools.StringUtil;
import com.valreren.tools.clientcheck.ClientAliveMonitor;

import java.util.Properties;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaProducer {

    private Producer<String, String> producer;
    private static Logger logger = LoggerFactory.getLogger(KafkaProducer.class);

    /**
     * Throws NullSystemIDException before any connection is set up if no system ID is stored.
     */
    public KafkaProducer(String kafkahost, String certLoc) throws NullSystemIDException{
        if(!StringUtil.isNotNull(ClientAliveMonitor.getSystemId())){
            throw new NullSystemIDException("请先调用静态方法ClientAliveMonitor.setSystemId初始化系统ID！\n");
        }

        Properties props = new Properties();
        props.put("bootstrap.servers", kafkahost);
        props.put("retries", 3);
        props.put("key.serializer", StringSerializer.class.getName());
        props.put("value.serializer",StringSerializer.class.getName());
        // "-1" means the leader waits for all in-sync replicas before acknowledging.
        props.put("acks","-1");

        //security.protocol属性指定用于与broker通信的端到端加密
        props.put("security.protocol", "SSL");
        // ssl.truststore.password clients使用他来校验服务端的
        props.put("ssl.truststore.password","kafkaserver");
        // client使用该方式来获取truststore
        props.put("ssl.truststore.location", certLoc);

        //SSL加密通信
        producer = new org.apache.kafka.clients.producer.KafkaProducer<String, String>(props);
    }

    /**
     * 消息生产者
     * @param kafkahost KAFKA host
     * @throws NullSystemIDException
     */
    public KafkaProducer(String kafkahost) throws NullSystemIDException{
        if(!StringUtil.isNotNull(ClientAliveMonitor.getSystemId())){
            throw new NullSystemIDException("请先调用静态方法ClientAliveMonitor.setSystemId初始化系统ID！\n");
        }
        Properties props = new Properties();
        props.put("bootstrap.servers", kafkahost);
        props.put("retries", 3);
        props.put("key.serializer", StringSerializer.class.getName());
        props.put("value.serializer",StringSerializer.class.getName());
        props.put("acks","-1");
        producer = new org.apache.kafka.clients.producer.KafkaProducer<>(props);
    }

    /**
     * 发送消息
     * @param topic
     * @param data
     */
    public void sendProducer(String topic,String data){
        // Returns at once; the callback runs later on the producer's I/O thread, once the send
        // succeeds or fails after retries.
        producer.send(new ProducerRecord<String, String>(topic, data),new SendCallback(topic,data));
    }

    public void close(){
        // Waits for records already handed to send to complete before releasing resources.
        producer.close();
    }

    static class SendCallback implements Callback {

        private String topic;
        private String data;

        public SendCallback(String topic,String data){
            this.topic = topic;
            this.data = data;
        }

        public void onCompletion(RecordMetadata recordMetadata, Exception e) {
            // A null exception means success, which is not logged.
            if(null != e){
                logger.error("发往" + topic + "的消息失败！消息：" + data, e);
            }
        }
    }
}
