/*
 * Persists the template, make and model lists and the offline MHC data list as JSON text in the
 * shared preferences store, using Gson to convert between objects and strings. It also holds the
 * current group, item and concern selection as process-wide static state. Each load method reads
 * one fixed key and either parses it or, when the key is absent or empty, builds a fresh empty
 * list, so an unset key never yields null. Each save method writes the whole list back under the
 * same key. The offline MHC pair works on a static field instead of a return value, so loading has
 * to happen before code reads or saves that field.
 */
package com.talnenex.imhc_android.jcb.support;

import com.google.gson.Gson;
import com.talnenex.imhc_android.jcb.models.Collections.JCBTemplateList;
import com.talnenex.imhc_android.jcb.models.Collections.MakeList;
import com.talnenex.imhc_android.jcb.models.Collections.ModelList;
import com.talnenex.imhc_android.jcb.models.JCBConcern;
import com.talnenex.imhc_android.jcb.models.JCBGroup;
import com.talnenex.imhc_android.jcb.models.JCBItem;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCData;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCDataList;

import java.io.File;
import java.util.Iterator;

public class CollectionStore {

    //region Offline MHC
    public static OfflineMultipleMHCData        offlineMHCData;
    /**
     * Stays null until loadOfflineMHCData runs; saveOfflineMHCData writes whatever this field
     * holds at that moment.
     */
    public static OfflineMultipleMHCDataList    offlineMultipleMHCDataList;
    //endregion

    //region Selected items
    public static JCBGroup                          selectedGroup;
    public static JCBItem                           selectedItem;
    public static JCBConcern                        selectedConcern;
    //endregion

    //region Offline MHC Data
    public static void loadOfflineMHCData() {
        // getString returns null for a missing key, so the null check must come before the
        // empty-string check; either case falls through to a new empty list.
        if ((PreferencesStore.getString("offlineMultipleMHCDataList") != null) &&
                (!PreferencesStore.getString("offlineMultipleMHCDataList").equals(""))) {
            //Loading the Arraylist from preferences
            Gson gson                  = new Gson();
            String json                     = PreferencesStore.getString("offlineMultipleMHCDataList");
            // The field now points at the parsed instance, so any earlier instance held here is no
            // longer reachable through it.
            offlineMultipleMHCDataList      = gson.fromJson(json, OfflineMultipleMHCDataList.class);
        } else  {
            offlineMultipleMHCDataList      = new OfflineMultipleMHCDataList();
        }
    }

    public static void saveOfflineMHCData() {
        //Saving the offline MHC data in Preferences
        if (offlineMultipleMHCDataList != null) {
            Gson gson = new Gson();
            String json = gson.toJson(offlineMultipleMHCDataList);
            PreferencesStore.putString("offlineMultipleMHCDataList", json);
        }
    }
    //endregion

    //region Templates
    public static JCBTemplateList loadTemplates() {
        JCBTemplateList result = null;

        if ((PreferencesStore.getString("arrayListOfJCBTemplates") != null) &&
                (!PreferencesStore.getString("arrayListOfJCBTemplates").equals(""))) {
            //Loading the Arraylist from preferences
            Gson gson              = new Gson();
            String jsonArrayOfTemplates = PreferencesStore.getString("arrayListOfJCBTemplates");
            // A malformed stored string makes fromJson throw instead of falling back to an empty
            // list.
            result                      = gson.fromJson(jsonArrayOfTemplates, JCBTemplateList.class);
        } else  {
            result                      = new JCBTemplateList();
        }

        return result;
    }

    public static void saveTemplates(JCBTemplateList templates) {
        //Saving the Array with templates in Preferences
        Gson gson                  = new Gson();
        // Passing null stores the JSON text null, which a later loadTemplates parses back to null
        // rather than to an empty list.
        String jsonArrayOfTemplates     = gson.toJson(templates);
        PreferencesStore.putString("arrayListOfJCBTemplates", jsonArrayOfTemplates);
    }
    //endregion

    //region Makes
    public static MakeList loadMakes() {
        MakeList result;

        if ((PreferencesStore.getString("arrayListOfMakes") != null) &&
                (!PreferencesStore.getString("arrayListOfMakes").equals(""))) {
            //Loading the Arraylist from preferences
            Gson gson      = new Gson();
            String json         = PreferencesStore.getString("arrayListOfMakes");
            result              = gson.fromJson(json, MakeList.class);
        } else  {
            result              = new MakeList();
        }

        return result;
    }

    public static void saveMakes(MakeList makes) {
        //Saving the Array with makes in Preferences
        Gson gson          = new Gson();
        String jsonArrayOfMakes = gson.toJson(makes);
        PreferencesStore.putString("arrayListOfMakes", jsonArrayOfMakes);
    }
    //endregion

    //region Models
    public static ModelList loadModels() {
        ModelList result;

        if ((PreferencesStore.getString("arrayListOfModels") != null) &&
                (!PreferencesStore.getString("arrayListOfModels").equals(""))) {
            //Loading the Arraylist from preferences
            Gson gson      = new Gson();
            String json         = PreferencesStore.getString("arrayListOfModels");
            result              = gson.fromJson(json, ModelList.class);
        } else  {
            result              = new ModelList();
        }

        return result;
    }

    public static void saveModels(ModelList models) {
        //Saving the Array with models in Preferences
        Gson gson          = new Gson();
        String jsonArrayOfModels = gson.toJson(models);
        PreferencesStore.putString("arrayListOfModels", jsonArrayOfModels);
    }
    //endregion

    //region Media
    public static void deleteOfflineMedia(Media media) {
        // offlineMHCData must already be assigned, or this line throws NullPointerException; a
        // null or empty media list just returns without doing anything.
        if ((offlineMHCData.offlineMediaList != null) && (offlineMHCData.offlineMediaList.size() > 0)) {
            // An explicit Iterator lets entries be removed during the walk; removing through the
            // list inside a for-each loop would throw ConcurrentModificationException.
            for(Iterator<Media> iter = offlineMHCData.offlineMediaList.iterator(); iter.hasNext();) {
                Media current = iter.next();

                // Matching goes through Media.equals, so every entry equal to the argument is
                // removed, not just the first; for each further duplicate the file delete is
                // simply tried again.
                if (current.equals(media)) {
                    File file;

                    file = new File(media.mediaUri.getPath());
                    // The boolean result of delete is ignored, so the entry is still removed from
                    // the list when the file is already gone or cannot be deleted.
                    file.delete();
                    iter.remove();
                }
            }
        }
    }
    //endregion
}
