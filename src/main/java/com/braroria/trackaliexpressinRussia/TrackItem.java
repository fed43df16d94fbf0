/*
 * Holds one tracking event as six strings that the constructor sets once. Package code reads the
 * fields directly, and nothing here parses or checks them.
 */
package com.braroria.trackaliexpressinRussia;

/**
 * One tracking event of an item: its date and time, the event text and its status label.
 */
public class TrackItem {
    String year;
    String month;
    String day;
    String time;
    String event;
    String location;

    public TrackItem(String year, String month, String day, String time, String event, String location) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.time = time;
        this.event = event;
        this.location = location;
    }
}
