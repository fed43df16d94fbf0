package com.braroria.trackaliexpressinRussia;

import java.util.ArrayList;

/**
 * Static state shared across the process. itemDao must be assigned and opened before it is used.
 */
public class AppState {

    public static ItemDao itemDao;
    public static int firstIndex = 0;
    public static int secondIndex = 0;
    public static int selectedIndex = -1;

    public static String selectedRef = "";

    public static ArrayList<String> refs=new ArrayList<>();
    public static ArrayList<String> descs=new ArrayList<>();

    public static boolean loaded = false;

}
