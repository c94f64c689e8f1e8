/*
 * Builds sticker categories from image files bundled under assets and lists the bundled fonts. The
 * two category builders read assets through the context they are given. listFonts instead uses the
 * static assetManager, which init must set first; init keeps the first manager it receives and
 * ignores later calls.
 */
package app.data2;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AssetLoader {

    public static final String TAG = "b";
    public static AssetManager assetManager;

    public static void init(Context context) {
        if (assetManager == null) {
            assetManager = context.getAssets();
        }
    }

    /**
     * Returns null only for a null context. If listing throws or the folder is empty, the result
     * is still the named category with its drawable, but no list is set.
     */
    public static StickerCategory createCatFaceCategory(Context context) {
        if (context == null) {
            return null;
        }
        StickerCategory category = new StickerCategory();
        category.setName("Cat Face");
        category.setDrawable(context.getResources().getDrawable(R.drawable.cat_face));
        try {
            String[] files = context.getAssets().list("stickers/cat_face");
            List<StickerIcon> list = new ArrayList<>();
            if (files != null && files.length > 0) {
                // Each file name becomes one icon whose thumbnail and full image use the same
                // asset path. For example, a file a.png maps to stickers/cat_face/a.png for both.
                for (String name : files) {
                    StickerIcon icon = new StickerIcon();
                    icon.setName(name);
                    icon.setThumb("stickers/cat_face/" + name);
                    icon.setFull("stickers/cat_face/" + name);
                    icon.setFromAssets(true);
                    list.add(icon);
                }
                category.setList(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return category;
    }

    /**
     * Follows the same steps as the cat category, using the dog_face folder and drawable.
     */
    public static StickerCategory createDogFaceCategory(Context context) {
        if (context == null) {
            return null;
        }
        StickerCategory category = new StickerCategory();
        category.setName("Dog Face");
        category.setDrawable(context.getResources().getDrawable(R.drawable.dog_face));
        try {
            String[] files = context.getAssets().list("stickers/dog_face");
            List<StickerIcon> list = new ArrayList<>();
            if (files != null && files.length > 0) {
                for (String name : files) {
                    StickerIcon icon = new StickerIcon();
                    icon.setName(name);
                    icon.setThumb("stickers/dog_face/" + name);
                    icon.setFull("stickers/dog_face/" + name);
                    icon.setFromAssets(true);
                    list.add(icon);
                }
                category.setList(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return category;
    }

    /**
     * Returns null, after logging, when init has not run. It also returns null when listing
     * throws, because files starts as null and the catch only prints the trace.
     */
    public static String[] listFonts() {
        String[] files = null;
        if (assetManager == null) {
            Log.e(TAG, "Please init first!");
            return null;
        }

        try {
            files = assetManager.list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }
}
