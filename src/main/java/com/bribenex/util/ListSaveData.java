/*
 * Each list is stored as a JSON array string under "bind" or "check" in the "list_data"
 * preferences. saveList reads the whole list, appends the new codes (keeping duplicates) and
 * writes it back with a synchronous commit.
 */
package com.bribenex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** Two saved lists of scanned codes: true picks the bind list, false the check list. */
public class ListSaveData {

    private static final String FILE_NAME = "list_data";

    private static String key(boolean isBind) {
        return isBind ? "bind" : "check";
    }

    /** Appends the codes to the chosen list. */
    public static void saveList(Context context, List<String> list, boolean isBind) {
        List<String> all = getListData(context, isBind);
        all.addAll(list);
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key(isBind), new Gson().toJson(all)).commit();
    }

    public static List<String> getListData(Context context, boolean isBind) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String json = sp.getString(key(isBind), null);
        // Nothing saved yet gives a new empty list, which saveList can append to.
        if (json == null) {
            return new ArrayList<>();
        }
        // The TypeToken gives Gson the element type, so it returns a list of strings.
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }
}
