package com.talvirex.speakz.model;

/**
 * An answer holding only the server's message (logout, delete account, block from the chat list).
 */
public class TextResult extends MessageResult {

}
