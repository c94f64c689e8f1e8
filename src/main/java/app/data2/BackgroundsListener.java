/*
 * On every change of the watched node (RemoteDataLoader attaches it to backgrounds), Gson
 * serialises the snapshot's whole value and replaces the stored background JSON; cancellation is
 * ignored.
 */
package app.data2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import androidx.annotation.NonNull;

public class BackgroundsListener implements ValueEventListener {

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {

        AppPreferences.setBackgroundJson(new Gson().toJson(snapshot.getValue()));
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {

    }
}
