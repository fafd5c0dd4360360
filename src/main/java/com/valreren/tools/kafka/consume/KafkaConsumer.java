/*
 * Wraps a Kafka string consumer that hands each received message to a new worker on a shared
 * thread pool. A constructor first checks that broker addresses are given and that
 * ClientAliveMonitor already holds a system ID, then builds the consumer properties and subscribes
 * to one topic; one pair of constructors uses SSL with a truststore file, and the pair taking an
 * address array does not. consume then loops forever: it polls one record at a time and runs one
 * ConsumeThread instance per message. Session timeout, commit interval and default group are
 * static, so their setters affect only consumers constructed afterwards.
 */
package com.valreren.tools.kafka.consume;

import com.valreren.tools.KafkaExceptions.NullSystemIDException;
import com.valreren.tools.StringUtil;
import com.valreren.tools.clientcheck.ClientAliveMonitor;
import com.valreren.tools.thread.ThreadPoolManage;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaConsumer {

    private static Logger logger = LoggerFactory.getLogger(KafkaConsumer.class);
    private final org.apache.kafka.clients.consumer.KafkaConsumer<String, String> consumer;
    private ThreadPoolManage threadPool = null;
    //客户端网络故障断开超时时间
    private static int sessionTimeout = 6000;
    //拉下消息后自动提交使用，避免重复消费
    private static int autoCommit = 200;
    //消费者分组
    private static String groupid = "jd-group";

    /**
     * Throws NullSystemIDException unless ClientAliveMonitor.setSystemId has already stored an ID.
     */
    public KafkaConsumer(String kafkaIps, String topics, String certLoc, String group_id) throws NullPointerException, NullSystemIDException {
        if (!StringUtil.isNotNull(kafkaIps)) {
            throw new NullPointerException("Kafka ip not null....");
        }
        if (!StringUtil.isNotNull(ClientAliveMonitor.getSystemId())) {
            throw new NullSystemIDException("请先调用静态方法ClientAliveMonitor.setSystemId初始化系统ID！\n");
        }
        Properties props = new Properties();
        props.put("bootstrap.servers", kafkaIps);
        props.put("key.deserializer", StringDeserializer.class.getName());
        props.put("value.deserializer", StringDeserializer.class.getName());
        // One record per poll, so the worker-count check in consume is made before every single
        // message.
        props.put("max.poll.records", 1);
        props.put("group.id", group_id);
        props.put("session.timeout.ms", getSessionTimeout() + "");
        // A third of the session timeout: with the default 6000 ms this gives a 2000 ms heartbeat.
        props.put("heartbeat.interval.ms", getSessionTimeout() / 3);
        // Offsets are committed on the timer during polling, whether or not the worker for a
        // message has finished.
        props.put("enable.auto.commit", "true");
        props.put("auto.commit.interval.ms", getAutoCommit() + "");
        // A group with no committed offset starts at the end of the topic and skips older
        // messages.
        props.put("auto.offset.reset", "latest");

        //security.protocol属性指定用于与broker通信的端到端加密
        props.put("security.protocol", "SSL");
        // ssl.truststore.password clients使用他来校验服务端的
        props.put("ssl.truststore.password", "kafkaserver");
        // client使用该方式来获取truststore
        props.put("ssl.truststore.location", certLoc);

        //SSL认证加密通信
        consumer = new org.apache.kafka.clients.consumer.KafkaConsumer<String, String>(props);
        // The topics string becomes one list element, so it is used as a single topic name and not
        // split.
        consumer.subscribe(new ArrayList<String>() {
            {
                add(topics);
            }
        });
        // The pool comes from the ThreadPoolManage singleton, so all consumers share it.
        threadPool = ThreadPoolManage.getInstance().getThreadPool();
    }

    public KafkaConsumer(String kafkaIps, String topics, String certLoc) throws NullPointerException, NullSystemIDException {
        this(kafkaIps, topics, certLoc, groupid);
    }

    /**
     * 不用加密
     *
     * @param kafkaIps
     * @param topics
     * @param group_id
     * @throws NullPointerException
     * @throws NullSystemIDException
     */
    public KafkaConsumer(String[] kafkaIps, String topics, String group_id) throws NullPointerException, NullSystemIDException {
        // The addresses are joined by StringUtil.connect, and the emptiness check applies to the
        // joined result.
        String kafkaServers = StringUtil.connect(kafkaIps);
        if (!StringUtil.isNotNull(kafkaServers)) {
            throw new NullPointerException("Kafka ip not null....");
        }
        if (!StringUtil.isNotNull(ClientAliveMonitor.getSystemId())) {
            throw new NullSystemIDException("请先调用静态方法ClientAliveMonitor.setSystemId初始化系统ID！\n");
        }
        Properties props = new Properties();
        props.put("bootstrap.servers", kafkaServers);
        props.put("key.deserializer", StringDeserializer.class.getName());
        props.put("value.deserializer", StringDeserializer.class.getName());
        props.put("max.poll.records", 1);
        props.put("group.id", group_id);
        props.put("session.timeout.ms", getSessionTimeout() + "");
        props.put("heartbeat.interval.ms", getSessionTimeout() / 3);
        props.put("enable.auto.commit", "true");
        props.put("auto.commit.interval.ms", getAutoCommit() + "");
        props.put("auto.offset.reset", "latest");
        consumer = new org.apache.kafka.clients.consumer.KafkaConsumer<>(props);
        consumer.subscribe(new ArrayList<String>() {
            {
                add(topics);
            }
        });
        threadPool = ThreadPoolManage.getInstance().getThreadPool();
    }

    public KafkaConsumer(String[] kafkaIps, String topics) throws NullPointerException, NullSystemIDException {
        this(kafkaIps, topics, groupid);
    }

    /**
     * A limit of 0 means the number of active workers is never checked.
     */
    public void consume(Class<? extends ConsumeThread> consumeClass) throws ConsumerException, InstantiationException, IllegalAccessException {
        consume(consumeClass, 0);
    }

    /**
     * 消息消费
     *
     * @param consumeClass 消息处理类
     * @param maxPoll      线程池最大线程数
     * @throws ConsumerException
     */
    public void consume(Class<? extends ConsumeThread> consumeClass, int maxPoll) throws ConsumerException, InstantiationException, IllegalAccessException {
        if (consumer == null) {
            throw new ConsumerException("请先初始化Consumer！");
        }
        ConsumerRecords<String, String> records = null;
        String message = null;
        ConsumeThread consumeThread = null;
        // Never returns normally; only an exception ends the loop, and then the consumer is closed.
        try {
            while (true) {
                // Polls only while fewer than maxPoll workers are active, so at most maxPoll run.
                if (maxPoll == 0 || threadPool.getActiveCount() < maxPoll) {
                    // Blocks until at least one record arrives.
                    records = consumer.poll(Long.MAX_VALUE);
                    for (ConsumerRecord<String, String> record : records) {
                        message = record.value();
                        logger.debug("接收到消息：" + message);
                        // A fresh worker is made for each message through its no-argument
                        // constructor; if that fails, the exception ends the loop and the consumer
                        // is closed.
                        consumeThread = consumeClass.newInstance();
                        consumeThread.setMessage(message);
                        threadPool.execute(consumeThread);
                    }
                }
            }
        } finally {
            consumer.close();
        }
    }

    /**
     * Thrown by consume when no consumer is present.
     */
    class ConsumerException extends Exception {
        public ConsumerException(String msg) {
            super(msg);
        }
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Writes the static field, which the constructors read; an already built consumer keeps the
     * value it was created with.
     */
    public void setSessionTimeout(int sessionTimeout) {
        KafkaConsumer.sessionTimeout = sessionTimeout;
    }

    public int getAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(int autoCommit) {
        KafkaConsumer.autoCommit = autoCommit;
    }


    public String getGroupid() {
        return groupid;
    }

    /**
     * Changes the default group only for consumers created afterwards with the shorter
     * constructors.
     */
    public void setGroupid(String groupid) {
        KafkaConsumer.groupid = groupid;
    }
}
