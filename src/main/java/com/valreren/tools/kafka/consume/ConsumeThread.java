/*
 * Base for message handlers: a Thread subclass that carries one message string, which subclasses
 * read in run through getMessage.
 */
package com.valreren.tools.kafka.consume;

/**
 * 消息处理类，KafkaConsumer为每条消息新建一个实例，放入线程池执行
 */
public abstract class ConsumeThread extends Thread {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
