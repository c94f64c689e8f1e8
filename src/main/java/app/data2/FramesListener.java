/*
 * On every change of the watched node (RemoteDataLoader attaches it to frames), Gson serialises
 * the snapshot's whole value and replaces the stored frame JSON; cancellation is ignored entirely.
 */
package app.data2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import androidx.annotation.NonNull;

public class FramesListener implements ValueEventListener {

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {

        String json = new Gson().toJson(snapshot.getValue());

        AppPreferences.setFrameJson(json);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
    }
}
