/*
 * Pages full screen through a list of Image objects in one of two modes chosen by the model
 * string. In "preview" mode the checkbox is hidden, and a long press offers to save the shown
 * bitmap under PHOTO_SAVE_PATH. In "selector" mode the checkbox toggles the isSelected flag on the
 * shared Image objects, capped at maxCount. Selection counts and page changes are reported through
 * OnPageListener, and getSelectedPaths reads the flags back in list order.
 */
package mtx.andorid.mtxschool.photomanager.adapater;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;

import common.util.XUtilImageLoader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;
import mtx.andorid.mtxschool.photomanager.entity.Image;
import mtx.andorid.mtxschool.weight.SelectPopWindowWeight;
import mtx.andorid.mtxschool.weight.TouchImageView;

/**
 * 文件描述：预览图片适配器
 */
public class PhotoPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {
    private Context mContext;
    private ArrayList<Image> images;//全量的图片路径列表
    /**
     * Position of the most recently checked image; it is unchecked again when that check exceeds
     * the limit.
     */
    private int lastCheckPosition = 0;
    private int maxCount = 9;//最大选择图片数
    private OnPageListener listener;
    /**
     * Either "preview" or "selector". Any other value shows the checkbox without attaching a
     * listener to it.
     */
    private String model;
    private XUtilImageLoader imageLoader;
    /**
     * Action key of the save button, matched in onSelectedListener.
     */
    private static final String PHOTO_CLICK_SAVE = "save";

    public PhotoPagerAdapter(String model, Context context, ArrayList<Image> images, OnPageListener listener) {
        mContext = context;
        this.images = images;
        this.listener = listener;
        this.model = model;
        imageLoader = new XUtilImageLoader(context);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox tag holds its page position, set in instantiateItem.
        int position = (int) buttonView.getTag();
        if (isChecked) {
            lastCheckPosition = position;
            images.get(position).setIsSelected(true);
        } else {
            images.get(position).setIsSelected(false);
        }
        // Runs after the flag is updated, so the count includes this change.
        checkChoiceCount(buttonView);
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        // Collects, in list order, the path of every image flagged as selected; the result is
        // empty if none is flagged.
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getIsSelected()) {
                paths.add(images.get(i).getPath());
            }
        }
        return paths;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        listener.onPageChange(position);
        notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;//获得有效的view
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position is always below getCount, so index equals position here.
        int index = position % (images.size());
        View view = LayoutInflater.from(mContext).inflate(R.layout.photo_preview_view, null, false);
        TouchImageView touchImageView = (TouchImageView) view.findViewById(R.id.scale_image);
        CheckBox imageCheck = (CheckBox) view.findViewById(R.id.preview_photo_check);
        touchImageView.setTag(position);
        if ("preview".equals(model)) {
            // A long press opens a one-button popup whose button carries the PHOTO_CLICK_SAVE key
            // and the displayed bitmap.
            touchImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) v).getDrawable();
                    Bitmap newBitmap = bitmapDrawable.getBitmap();
                    if (newBitmap.isRecycled()) {
                        LogUtils.e("error bitmap is recycled");
                    }
                    Button button = SelectPopWindowWeight.getSelectButton(v.getContext(), "保存到手机", PHOTO_CLICK_SAVE, newBitmap);
                    SelectPopWindowWeight selectPopWindowWeight = new SelectPopWindowWeight(v.getContext(), new Button[]{button}, onSelectedListener, v);
                    selectPopWindowWeight.init().pop();
                    return true;
                }
            });
            imageCheck.setVisibility(View.GONE);
        }
        if ("selector".equals(model)) {
            imageCheck.setTag(position);
            // The listener is attached before the pre-check below. A page recreated for a selected
            // image therefore passes through onCheckedChanged and reports the count again.
            imageCheck.setOnCheckedChangeListener(this);
        }
        if (images.get(index).getIsSelected()) {
            imageCheck.setChecked(true);
        }
        imageLoader.display(touchImageView, images.get(index).getPath());
        container.addView(view);
        return view;
    }

    private void checkChoiceCount(CompoundButton buttonView) {
        // Example: with maxCount 3 and a fourth box checked, the count is 4. setChecked(false)
        // then re-enters onCheckedChanged, clears the flag and reports 3 of 3, and the toast
        // follows.
        int limit = maxCount;
        int count = 0;
        for (Image image : images) {
            if (image.getIsSelected()) {
                count++;
            }
        }
        if (count > limit) {
            buttonView.setChecked(false);
            Toast.makeText(mContext, "最多只能选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
            // lastCheckPosition is the page just checked, so its flag stays cleared.
            images.get(lastCheckPosition).setIsSelected(false);
        } else {
            // Within the limit the host gets the new count, for example 2 of 9.
            listener.onSelect(count, maxCount);
        }
    }

    /**
     * 界面与PagerAdapter交互的界面
     */
    public interface OnPageListener {
        void onPageChange(int position);

        void onSelect(int count, int maxCount);
    }

    private SelectPopWindowWeight.OnButtonSelectedListener onSelectedListener = new SelectPopWindowWeight.OnButtonSelectedListener() {
        @Override
        public void OnSelected(View v) {
            // The button's tags carry the action key and the bitmap to save.
            String meaning = (String) v.getTag(R.id.tag_first);
            Bitmap bitmap = (Bitmap) v.getTag(R.id.tag_second);
            LogUtils.e("bitmap size is " + bitmap.getByteCount());
            switch (meaning) {
                case PhotoPagerAdapter.PHOTO_CLICK_SAVE:
                    // The file is named after the current time in millis. The bitmap is written as
                    // PNG, a lossless format that ignores the quality value 100.
                    String fileName = System.currentTimeMillis() + ".jpg";
                    String path = MtxSchool.PHOTO_SAVE_PATH + fileName;
                    OutputStream os = null;
                    try {
                        if (!bitmap.isRecycled()) {
                            os = new FileOutputStream(path);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.flush();
                            os.close();
                            // After writing, the file is announced to the media scanner and also
                            // inserted into MediaStore.Images with its file name as title.
                            Uri newImageUri = Uri.parse("file://" + path);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newImageUri);
                            v.getContext().sendBroadcast(intent);
                            Toast.makeText(v.getContext(), "图片保存成功。保存路径为:" + path, Toast.LENGTH_SHORT).show();
                            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), path, fileName, "");
                            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                        } else {
                            LogUtils.e("newBitmap is recycled");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(v.getContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Closes again whatever happened, which covers exceptions thrown before
                        // the close inside try.
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    };

}
