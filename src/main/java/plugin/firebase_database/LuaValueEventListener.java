/*
 * Forwards each value change at a Firebase Realtime Database location to a Lua callback,
 * registering in the constructor and detaching through removeEventListener.
 */
package plugin.firebase_database;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.love2d.android.LuaCallback;

class LuaValueEventListener implements ValueEventListener, LuaEventListener{
    private DatabaseReference reference;
    private LuaCallback callback;

    LuaValueEventListener(DatabaseReference reference, LuaCallback callback){
        this.reference=reference;
        this.callback=callback;
        this.reference.addValueEventListener(this);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // The leading boolean tells the callback which case it got: false with the error message
        // here, true with the location's whole value below.
        callback.invokeWith(false,error.getMessage());
    }

    @Override
    public void onDataChange(DataSnapshot data) {
        callback.invokeWith(true,data.getValue());
    }

    public void removeEventListener(){
        reference.removeEventListener(this);
    }
}
