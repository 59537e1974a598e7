/*
 * Provides one shared JMSender, created eagerly when the class loads, with a private constructor
 * so getInstance is the only source.
 */
package com.prirarix.ecm.client.test.bf;

import com.prirarix.ecm.client.mp.jm.JMSender;

public class MessageProcessor extends JMSender{

    public static MessageProcessor instance= new MessageProcessor();

    public static MessageProcessor getInstance() {
        return instance;
    }
    
    private MessageProcessor(){
        
    }
    
    
}
