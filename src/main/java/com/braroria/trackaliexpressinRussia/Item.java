/*
 * Serializable pair of item reference and description, one per myitems row.
 */
package com.braroria.trackaliexpressinRussia;

import java.io.Serializable;

public class Item implements Serializable {
    String ref;
    String desc;


    public Item(String ref, String desc) {
        this.ref = ref;
        this.desc = desc;
    }
}
