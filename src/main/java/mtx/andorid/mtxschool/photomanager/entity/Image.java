package mtx.andorid.mtxschool.photomanager.entity;

import java.io.Serializable;

/**
 * 一张图片: a local file path or an http URL, and whether the user has selected it. Travels between
 * the photo screens in Bundles as ArrayList&lt;Image&gt;.
 */
public class Image implements Serializable {

    private static final long serialVersionUID = 1L;

    // 图片路径 (本地路径或网络地址)
    private String path;
    // 是否被选中
    private boolean isSelected = false;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
