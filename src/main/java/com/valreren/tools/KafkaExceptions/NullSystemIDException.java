/*
 * Checked exception used when no system ID has been set; its constructor prints the given text to
 * standard output.
 */
package com.valreren.tools.KafkaExceptions;

/**
 * 请先使用ClientAliveMonitor的静态函数初始化系统ID
 */
public class NullSystemIDException extends Exception{
    public NullSystemIDException(String content){
        System.out.print(content);
    }
}
