/*
 * Names the JSON key and message-type strings used on the chat socket, and hands out one shared
 * WebSocketConnection through a lazily created singleton.
 */
package com.talvirex.speakz.services;

import de.tavendo.autobahn.WebSocketConnection;

public class ChatProtocol {

    public static String messageTypeKey = "messagetype";
    public static String newUserType = "NEWUSER";
    public static String chatMessageType = "CHATMESSAGE";
    public static String requestIdentificationType = "REQUESTIDENTIFICATION";
    public static String responseIdentificationType = "RESPONSEIDENTIFICATION";
    public static String typingType = "TYPING";
    public static String receiveReadType = "RECEIVEREAD";
    public static String updateMessageIdType = "UPDATEMESSAGEID";
    public static String identificationRevokeType = "IDENTIFICATIONREVOKE";
    public static String onlineNotificationType = "ONLINENOTIFICATION";

    /**
     * Values of the "read" field in receipt frames: the handler treats "1" as a single message
     * read and "2" as read plus all-read.
     */
    public static String readAllValue = "2";
    public static String readValue = "1";


    private final WebSocketConnection connection;

    public ChatProtocol() {
        connection = new WebSocketConnection();
    }


    public WebSocketConnection getConnection() {
        return connection;
    }

    private static ChatProtocol instance;

    /**
     * Built on the first call and reused afterwards, so every caller shares the same connection
     * object.
     */
    public static ChatProtocol getInstance() {
        if (instance == null)
        {
            instance = new ChatProtocol();
        }
        return instance;
    }
}
