package com.priravik.driver.responses;

/** A city the server lists ("Cities"); the list shows its name. */
public class City {
    public int id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
