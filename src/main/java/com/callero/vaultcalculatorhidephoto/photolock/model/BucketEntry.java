/*
 * Holds one bucket's id, name, URL and image flag. Identity is decided by the id alone.
 */
package com.callero.vaultcalculatorhidephoto.photolock.model;

public class BucketEntry {

    public String bucketName;

    public String bucketUrl = null;
    public int bucketId;

    public boolean isImage = false;

    public BucketEntry(int _id, String name, String url, boolean isImage) {
        this.bucketId = _id;
        this.bucketName = ensureNotNull(name);
        this.bucketUrl = url;
        this.isImage = isImage;
    }

    /**
     * Entries with the same bucketId are equal and hash alike even when their names or URLs
     * differ, so a hash set keeps only one of them.
     */
    @Override
    public int hashCode() {
        return bucketId;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof BucketEntry)
                && (this.bucketId == ((BucketEntry)obj).bucketId);
    }

    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }
}
