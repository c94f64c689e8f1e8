/*
 * Tests of RemoteDataLoader.loadDefaultData, which stores the bundled catalogues in AppPreferences
 * and takes remote catalogues read from the folder named by the firebase.local.dir property.
 * startWithNode points that property at a temporary folder, and the @After method restores the
 * value read when the test object was built. The tests wait for remote data and then check the
 * stored JSON through the models that the screens parse it into.
 */
package app.data2;

import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.text.TextUtils;

import com.elrelin.mirrorphotoeditor.model.Filter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.FrameType;
import com.solvenor.catcamera.frame.models.Overlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteDataLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();
    /**
     * Read once when the test object is built, so it can be restored after startWithNode changes
     * it.
     */
    private final String shipped = System.getProperty("firebase.local.dir");

    @After
    public void shippedFolder() {
        // Restored after every test so that the next one sees the usual remote folder.
        System.setProperty("firebase.local.dir", shipped);
    }

    @Test
    public void defaultCataloguesAreStoredOnFirstStartOnly() {
        // Precondition for a first start: no background catalogue is stored yet.
        assertFalse(AppPreferences.hasBackgroundJson());
        RemoteDataLoader.loadDefaultData(app);

        // Each catalogue reads into the model its screens read it into, and names a remote file.
        List<FrameType> frames = gson.fromJson(AppPreferences.getFrameJson(), new TypeToken<List<FrameType>>() {}.getType());
        assertFalse(TextUtils.isEmpty(frames.get(0).getList().get(0).getFull()));
        List<FilterItem> filters = gson.fromJson(AppPreferences.getFilterJson(), new TypeToken<List<FilterItem>>() {}.getType());
        assertFalse(TextUtils.isEmpty(filters.get(0).getNameBitmap()));
        List<StickerCategory> stickers = gson.fromJson(AppPreferences.getStickerJson(), new TypeToken<List<StickerCategory>>() {}.getType());
        assertFalse(TextUtils.isEmpty(stickers.get(0).getList().get(0).getFull()));
        List<Overlay> overlays = gson.fromJson(AppPreferences.getOverlayJson(), new TypeToken<List<Overlay>>() {}.getType());
        assertFalse(TextUtils.isEmpty(overlays.get(0).getFull()));
        List<Background> backgrounds = gson.fromJson(AppPreferences.getBackgroundJson(), new TypeToken<List<Background>>() {}.getType());
        assertFalse(TextUtils.isEmpty(backgrounds.get(0).getFull()));

        // The makeup sticker catalogues come from remote storage.
        await(() -> !AppPreferences.getWomenMakeUpJson().isEmpty());
        List<StickerCategory> makeup = gson.fromJson(AppPreferences.getWomenMakeUpJson(), new TypeToken<List<StickerCategory>>() {}.getType());
        assertFalse(makeup.get(0).getList().isEmpty());

        // "[]" marks the stored value; it is still "[]" after the second load, so a later start
        // doesn't overwrite a catalogue that is already stored.
        AppPreferences.setFilterJson("[]");
        RemoteDataLoader.loadDefaultData(app);
        assertEquals("[]", AppPreferences.getFilterJson());
    }

    @Test
    public void theStartStoresARemoteCatalogue() throws Exception {
        startWithNode("filters.json", "[{\"name\": \"Remote One\", \"nameBitmap\": \"remote_one.png\"}]");
        // Success is shown by the remote entry's name appearing in the stored filter catalogue.
        await(() -> AppPreferences.getFilterJson().contains("Remote One"));
        // The mirror filter tab reads its catalogue filters from there.
        List<Filter> filters = gson.fromJson(AppPreferences.getFilterJson(), new TypeToken<List<Filter>>() {}.getType());
        // The remote list replaces the catalogue rather than being added to it.
        assertEquals(1, filters.size());
        assertEquals("remote_one.png", filters.get(0).getNameBitmap());
    }

    @Test
    public void aCatalogueWithoutItsRemoteNodeStaysTheBundledOne() throws Exception {
        startWithNode("backgrounds.json", "[]");
        // The background catalogue turning into the remote "[]" shows that the remote read has
        // been applied.
        await(() -> "[]".equals(AppPreferences.getBackgroundJson()));
        // The sleep and idle give any other late updates time to land before the filters are
        // compared.
        Thread.sleep(200);
        idle();
        // Filters have no remote node here, so the stored value must still be exactly the bundled
        // asset.
        assertEquals(RemoteDataLoader.readAsset(app, "filters.json"), AppPreferences.getFilterJson());
    }

    /** A start with a remote database that holds only the one node. */
    private void startWithNode(String node, String json) throws IOException {
        // A new temporary folder for each call, so nodes from another test can't leak in.
        File folder = Files.createTempDirectory("firebase").toFile();
        Files.write(new File(folder, node).toPath(), json.getBytes(StandardCharsets.UTF_8));
        // Must be set before loadDefaultData, which reads the remote nodes from this folder.
        System.setProperty("firebase.local.dir", folder.getPath());
        RemoteDataLoader.loadDefaultData(app);
    }
}
