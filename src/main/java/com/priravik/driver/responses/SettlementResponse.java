package com.priravik.driver.responses;

/** The driver's settlement as the server set it for the chosen city; id 0 when none was set. */
public class SettlementResponse {
    public int id;
    public String name;
}
