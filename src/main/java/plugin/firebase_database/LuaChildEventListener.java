/*
 * Bridges child-level changes at a Firebase Realtime Database location to a Lua callback: the
 * constructor registers the listener at once, each child event calls the callback with an event
 * name plus the child's key and value, and removeEventListener detaches it from the same
 * reference.
 */
package plugin.firebase_database;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import org.love2d.android.LuaCallback;

class LuaChildEventListener implements ChildEventListener, LuaEventListener {
    private DatabaseReference reference;
    private LuaCallback callback;
    LuaChildEventListener(DatabaseReference reference, LuaCallback callback){
        this.reference=reference;
        this.callback=callback;
        this.reference.addChildEventListener(this);
    }

    public void onCancelled(DatabaseError error){callback.invokeWith("cancelled",error.getMessage());}
    /**
     * The key argument names the preceding sibling and becomes the fourth callback argument;
     * Firebase passes null for the first child.
     */
    public void onChildAdded(DataSnapshot snapshot, String key){callback.invokeWith("added",snapshot.getKey(),snapshot.getValue(),key);}
    public void onChildChanged(DataSnapshot snapshot, String key){callback.invokeWith("changed",snapshot.getKey(),snapshot.getValue(),key);}
    public void onChildMoved(DataSnapshot snapshot, String key){callback.invokeWith("moved",snapshot.getKey(),snapshot.getValue(),key);}
    /**
     * Removal carries no sibling key, so the callback gets three arguments here.
     */
    public void onChildRemoved(DataSnapshot snapshot){callback.invokeWith("removed",snapshot.getKey(),snapshot.getValue());}

    public void removeEventListener(){
        reference.removeEventListener(this);
    }
}
