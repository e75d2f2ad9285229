/*
 * Sugar ORM entity for a fish species, with a title, notes and a random string id that AppUtils
 * sets in the two-argument constructor; the empty constructor leaves all fields null.
 */
package com.syrelix.fishmemo;

import com.syrelix.fishmemo.utils.AppUtils;

public class Species extends com.orm.SugarRecord<Species> {

    public String title;
    public String notes;
    public String uId;

    public Species(){}

    public Species(String title, String notes) {
        this.uId = AppUtils.generateRandomId();
        this.title = title;
        this.notes = notes;
    }
}
