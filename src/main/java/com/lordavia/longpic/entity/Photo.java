package com.lordavia.longpic.entity;

/**
 * An image on the device, as the picker lists it: its MediaStore _id and file path.
 */
public class Photo {
    /**
     * The grid builds its MediaStore content uri from this id. The editor receives the path.
     */
    private long mId;
    private String mPath;

    public Photo(long id, String path) {
        mId = id;
        mPath = path;
    }

    public long getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }
}
