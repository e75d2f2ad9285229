/*
 * Links a photo file name to a fish through fishId; neither constructor sets uId.
 */
package com.syrelix.fishmemo;

public class FishPhoto extends com.orm.SugarRecord<FishPhoto>{

    public String uId;

    public String fishId;

    public String fileName;

    public FishPhoto() {
        super();
    }

    public FishPhoto(String fishId, String fileName) {
        super();
        this.fishId = fishId;
        this.fileName = fileName;
    }
}
