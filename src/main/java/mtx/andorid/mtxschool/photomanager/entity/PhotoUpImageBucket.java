/*
 * Holds one image folder for photo picking: its id, name, a local image path and an image count.
 * Equality, hashing and sort order all rest on bucketId alone, so buckets with the same id are
 * treated as one entry in sets and maps.
 */
package mtx.andorid.mtxschool.photomanager.entity;

import java.io.Serializable;

/**
 * Bucket类 封装获得到的相同文件夹下的图片列表
 */
public class PhotoUpImageBucket implements Serializable,Comparable<PhotoUpImageBucket> {
    private String localImagePath;//本地路径

    private String bucketId;//文件夹id

    private  String bucketName;//文件夹名

    private int imageSize;

    public String getBucketId() {
        return bucketId;
    }

    @Override
    public int hashCode() {
        // Uses the id's hash so it agrees with equals. Without an id, it falls back to the
        // identity hash.
        return bucketId!=null?bucketId.hashCode():super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o!=null&&o instanceof PhotoUpImageBucket){
            PhotoUpImageBucket other=(PhotoUpImageBucket)o;
            // A bucket whose bucketId is null never counts as equal.
            if(bucketId!=null&&bucketId.equals(other.bucketId)){
                return true;
            }
        }
        return false;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    @Override
    public int compareTo(PhotoUpImageBucket photoUpImageBucket) {
        // Orders by string comparison of the ids, so "10" sorts before "9".
        return bucketId.compareTo(photoUpImageBucket.bucketId) ;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }
}
