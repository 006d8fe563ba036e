package com.priravik.driver.model;

/** The server's answer to a change: the text to show the driver. */
public class ServerResponse {
    public String message;
}
