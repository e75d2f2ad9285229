/*
 * Plain holder pairing a numeric rating value with its display title.
 */
package com.syrelix.fishmemo;

public class Rating {

    public int value;
    public String title;

}
