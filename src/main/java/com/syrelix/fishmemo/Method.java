/*
 * Plain record for one fishing method: a generated unique id plus the title and notes the user
 * types in, with the two-argument constructor filling all three.
 */
package com.syrelix.fishmemo;

import com.syrelix.fishmemo.utils.AppUtils;

public class Method extends com.orm.SugarRecord<Method> {

    public String uId;
    public String title;
    public String notes;

    public Method() {
    }

    public Method(final String title, final String notes) {
        this.uId = AppUtils.generateRandomId();
        this.title = title;
        this.notes = notes;
    }
}
