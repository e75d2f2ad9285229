/*
 * Plain record for one bait: a generated unique id plus the title and notes the user types in,
 * with the two-argument constructor filling all three.
 */
package com.syrelix.fishmemo;

import com.syrelix.fishmemo.utils.AppUtils;

public class Bait extends com.orm.SugarRecord<Bait> {

    public String uId;

    /**
     * Title
     */
    public String title;

    /**
     * Notes
     */
    public String notes;

    public Bait() {
    }


    public Bait(final String title, final String notes) {
        this.uId = AppUtils.generateRandomId();
        this.title = title;
        this.notes = notes;
    }
}
