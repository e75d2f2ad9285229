package com.syrelix.fishmemo;

import com.syrelix.fishmemo.utils.AppUtils;

import data.record.RecordRepository;

public class Species extends RecordRepository<Species> {

    public String title;
    public String notes;
    public String uId;

    public Species(){}

    /**
     * Only this constructor sets uId. The empty one leaves it null.
     */
    public Species(String title, String notes) {
        this.uId = AppUtils.generateUid();
        this.title = title;
        this.notes = notes;
    }
}
