package cn.telvebex.gamecommunity.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The community's saved settings (last user, token, network alert...), kept in the app's
 * SharedPreferences file "gamecommunity". Reads go through a Reader, writes through an Editor
 * that stores them on commit().
 */
public class SyncedStore {

    private final SharedPreferences mPrefs;

    public SyncedStore(Context context) {
        mPrefs = context.getSharedPreferences("gamecommunity", Context.MODE_PRIVATE);
    }

    public Reader read() {
        return new Reader();
    }

    public Editor edit() {
        return new Editor();
    }

    public class Reader {

        public String getString(String key, String defValue) {
            return mPrefs.getString(key, defValue);
        }

        /**
         * Ends the reading; SharedPreferences needs nothing released.
         */
        public void complete() {
        }
    }

    public class Editor {

        private final SharedPreferences.Editor mEditor = mPrefs.edit();

        public void putString(String key, String value) {
            mEditor.putString(key, value);
        }

        public void remove(String key) {
            mEditor.remove(key);
        }

        public void commit() {
            mEditor.commit();
        }
    }

}
