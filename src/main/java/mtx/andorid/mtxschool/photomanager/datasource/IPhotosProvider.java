/*
 * Supplies the picker's Image lists: the newest up to a limit, images grouped by album bucket, all
 * images, and their count; being Serializable, an implementation fits in an Intent extra.
 */
package mtx.andorid.mtxschool.photomanager.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import mtx.andorid.mtxschool.photomanager.entity.Image;
import mtx.andorid.mtxschool.photomanager.entity.PhotoUpImageBucket;

/**
 * 图库提供者，实现该接口提供需要展示的图片，展示不同的相册目录
 */
public interface IPhotosProvider extends Serializable {

    public ArrayList<Image> getLatestImagePaths(int maxCount);

    public HashMap<PhotoUpImageBucket, ArrayList<Image>> getImagesWithBucket();

    public ArrayList<Image> getAllImagePaths();

    public int getImagePathsCount();

}
