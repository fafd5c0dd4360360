/*
 * Sends a heartbeat to Kafka: the system ID is published to the RECEIVE_TOPIC_STATUS topic on a
 * single-thread schedule. setSystemId is the entry point; it stores the ID, builds a monitor whose
 * constructor creates the shared static producer, and starts the timer. The ID must be stored
 * first, because KafkaProducer and KafkaConsumer refuse to build until getSystemId returns a
 * non-empty value.
 */
package com.valreren.tools.clientcheck;

import com.valreren.tools.StringUtil;
import com.valreren.tools.kafka.producer.KafkaProducer;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端状态监控类
 * 调用setSystemId方法会自动计时，向服务器发送状态，间隔60s
 */
public class ClientAliveMonitor extends TimerTask{

    private static Logger logger = LoggerFactory.getLogger(ClientAliveMonitor.class);

    /**
     * 系统ID
     */
    private static String SYSTEM_ID;
    private static String RECEIVE_TOPIC_STATUS = "RECEIVE_TOPIC_STATUS";
    /**
     * 消息生成者
     */
    private static KafkaProducer producer;
    /**
     * 计时器线程
     */
    private static ScheduledExecutorService scheduledExecutorService;

    public ClientAliveMonitor(String kafkahost, String certLoc){
        try {
            producer = new KafkaProducer(kafkahost,certLoc);
        } catch (Exception ex) {
            logger.error("初始化客户端状态监听器错误！",ex);
        }
    }

    public ClientAliveMonitor(String kafkahost){
        try {
            producer = new KafkaProducer(kafkahost);
        } catch (Exception ex) {
            logger.error("初始化客户端状态监听器错误！",ex);
        }
    }

    public static String getSystemId() {
        return SYSTEM_ID;
    }

    /**
     * 初始化设置系统ID
     * @param systemId 系统ID
     */
    public static void setSystemId(String systemId,String kafkahost,String certLoc) {
        // Only the first call with a non-empty ID takes effect; later calls neither change the ID
        // nor start a second timer.
        if (!StringUtil.isNotNull(SYSTEM_ID)){
            // Set before the monitor is built, since KafkaProducer's constructor checks
            // getSystemId and would otherwise throw.
            SYSTEM_ID = systemId;
            ClientAliveMonitor clientAliveMonitor = new ClientAliveMonitor(kafkahost,certLoc);
            // 初始化计时器并启动
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
            // First heartbeat after 10 s, then 60 s after each run finishes.
            scheduledExecutorService.scheduleWithFixedDelay(clientAliveMonitor, 10, 60, TimeUnit.SECONDS);
        }
    }

    @Override
    public void run() {
        // Catching here matters: an exception escaping run would cancel all later scheduled runs.
        try{
            // The record carries the system ID as its value and has no key.
            producer.sendProducer(RECEIVE_TOPIC_STATUS,SYSTEM_ID);
        }catch(Exception ex){
            logger.error("系统状态消息发送失败!", ex);
        }
    }
}
