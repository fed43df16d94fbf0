/*
 * Process-wide static state shared across the app: the ItemDao used for deletes, counters, the
 * current selection, and parallel deal title and link lists.
 */
package com.braroria.trackaliexpressinRussia;

import java.util.ArrayList;

public class AppState {

    public static ItemDao itemDao;
    public static int actionsSinceAd = 0;
    public static int pendingAction = 0;
    public static int selectedIndex = -1;

    public static String selectedRef = "";

    public static ArrayList<String> dealTitles=new ArrayList<>();
    public static ArrayList<String> dealLinks=new ArrayList<>();

    public static boolean loaded = false;

}
