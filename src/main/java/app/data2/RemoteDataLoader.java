/*
 * Seeds the stored catalogue JSON from bundled assets, then refreshes it from Firebase.
 * loadDefaultData is the entry point and needs PrefsManager initialised first. It writes asset
 * copies only while no background JSON is stored, downloads the two makeup files from Cloud
 * Storage only while their stored values are empty, and always attaches Realtime Database
 * listeners to five nodes. Each fetch starts on a new thread, but results arrive through Firebase
 * callbacks, which write straight into AppPreferences.
 */
package app.data2;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class RemoteDataLoader {

    public static void fetchBackgrounds() {
        // addValueEventListener keeps the listener attached, so every later change to the node
        // rewrites the stored JSON. Each call registers one more listener.
        FirebaseDatabase.getInstance().getReference().child("backgrounds").addValueEventListener(new BackgroundsListener());
    }

    public static void fetchFilters() {
        FirebaseDatabase.getInstance().getReference().child("filters").addValueEventListener(new FiltersListener());
    }

    public static void fetchFrames() {
        FirebaseDatabase.getInstance().getReference().child("frames").addValueEventListener(new FramesListener());
    }

    public static void fetchManMakeup() {
        // The download is capped at 1024 * 1024 bytes. A failure goes to onManMakeupError, which
        // does nothing, so the stored value stays empty and the next loadDefaultData call requests
        // the file again.
        FirebaseStorage.getInstance().getReference()
                .child("man_makeup_sticker")
                .child("man_makeup_sticker.json")
                .getBytes(1024 * 1024)
                .addOnSuccessListener(RemoteDataLoader::onManMakeupLoaded)
                .addOnFailureListener(RemoteDataLoader::onManMakeupError);
    }

    public static void onManMakeupLoaded(byte[] bytes) {
        // Decodes with the platform default charset, which is UTF-8 on Android, whereas readAsset
        // names UTF-8 explicitly.
        AppPreferences.setManMakeUpJson(new String(bytes));
    }

    public static void onManMakeupError(Exception exception) {

    }

    public static void fetchOverlays() {
        FirebaseDatabase.getInstance().getReference().child("overlays").addValueEventListener(new OverlaysListener());
    }

    public static void fetchStickers() {
        FirebaseDatabase.getInstance().getReference().child("newstickers").addValueEventListener(new StickersListener());
    }

    public static void fetchWomenMakeup() {
        FirebaseStorage.getInstance().getReference()
                .child("women_makeup_sticker")
                .child("women_makeup_sticker.json")
                .getBytes(1024 * 1024)
                .addOnSuccessListener(RemoteDataLoader::onWomenMakeupLoaded)
                .addOnFailureListener(RemoteDataLoader::onWomenMakeupError);
    }

    public static void onWomenMakeupLoaded(byte[] bytes) {
        AppPreferences.setWomenMakeUpJson(new String(bytes));
    }

    public static void onWomenMakeupError(Exception exception) {

    }

    /**
     * Returns the asset decoded as UTF-8, or null when opening or reading throws IOException.
     * loadDefaultData passes that null to the setters, which then store nothing.
     */
    public static String readAsset(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            return new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static void loadDefaultData(Context context) {

        // The background entry stands for all five asset catalogues. If it exists, none of the
        // five is reseeded, even when another one is missing.
        if (!AppPreferences.hasBackgroundJson()) {

            AppPreferences.setBackgroundJson(RemoteDataLoader.readAsset(context, "backgrounds.json"));

            AppPreferences.setFilterJson(RemoteDataLoader.readAsset(context, "filters.json"));

            AppPreferences.setFrameJson(RemoteDataLoader.readAsset(context, "frames.json"));

            AppPreferences.setStickerJson(RemoteDataLoader.readAsset(context, "newsticker.json"));

            AppPreferences.setOverlayJson(RemoteDataLoader.readAsset(context, "overlays.json"));
        }

        // Relies on getters returning an empty string for absent keys, so both a missing entry and
        // a stored empty string trigger a download.
        if (AppPreferences.getManMakeUpJson().isEmpty()) {
            loadManMakeupAsync();
        }
        if (AppPreferences.getWomenMakeUpJson().isEmpty()) {
            loadWomenMakeupAsync();
        }

        // The remote catalogues overwrite the stored ones; a missing node leaves them.
        loadBackgroundsAsync();
        loadFiltersAsync();
        loadFramesAsync();
        loadOverlaysAsync();
        loadStickersAsync();
    }

    public static void loadBackgroundsAsync() {
        // The thread only registers the listener and then ends; the data arrives later through
        // Firebase callbacks.
        new Thread(() -> fetchBackgrounds()).start();
    }

    public static void loadFiltersAsync() {
        new Thread(() -> fetchFilters()).start();
    }

    public static void loadFramesAsync() {
        new Thread(() -> fetchFrames()).start();
    }

    public static void loadManMakeupAsync() {
        new Thread(() -> fetchManMakeup()).start();
    }

    public static void loadOverlaysAsync() {
        new Thread(() -> fetchOverlays()).start();
    }

    public static void loadStickersAsync() {
        new Thread(() -> fetchStickers()).start();
    }

    public static void loadWomenMakeupAsync() {
        new Thread(() -> fetchWomenMakeup()).start();
    }
}
