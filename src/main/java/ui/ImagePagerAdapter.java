package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.R;

import java.util.List;

/**
 * One page per photo of the caller's list, each loaded with Glide from Image.path (a file path or a
 * content URI). It keeps the same list object, so the caller's clear and add calls show up after
 * notifyDataSetChanged.
 */
public class ImagePagerAdapter extends PagerAdapter {
    public Context context;
    public List<Image> images;

    public ImagePagerAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_preview_image, container, false);
        ImageView imageView = page.findViewById(R.id.previewImage);
        Glide.with(context).load(images.get(position).path).into(imageView);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Every page is made again after notifyDataSetChanged, so that a page of a deleted photo
     * shows the photo now at its position.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
