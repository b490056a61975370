/*
 * Shows a searchable picker that fills one tyre attribute (manufacturer, size or tread pattern,
 * chosen by the type string) on a Tyre and in a TextView of the calling tyres screen. The
 * candidate list is parsed with Gson from a JSON string kept in PreferencesStore under a key that
 * depends on the type, and typing in the search field filters it through the adapter. Picking a
 * row stores that entry's id and description; "Add New" stores the typed text with id -1 instead.
 * Either way the host, which must be an OfflineJCBTyresActivity, is told to refresh its UI and
 * copy button before the dialog closes.
 */
package com.talnenex.imhc_android.jcb.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBBaseActivity;
import com.talnenex.imhc_android.jcb.adapters.TyreDetailsAdapter;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.models.Collections.TyreDetailsList;
import com.talnenex.imhc_android.jcb.models.Tyre;
import com.talnenex.imhc_android.jcb.models.TyreDetails;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBTyresActivity;

import java.util.ArrayList;

public class TyreSearchDialog extends JCBBaseActivity {

    private EditText searchField;

    /**
     * Holds the adapter across calls; the text watcher filters through it.
     */
    private TyreDetailsAdapter adapter;

    private TyreDetailsList details;

    /**
     * Kept as a field so the text watcher can show or hide it as the search text changes.
     */
    private RelativeLayout addNewLayout;

    /**
     * type must be "manufacturer", "size" or "tread_pattern"; fieldValue is the host's field that
     * shows the chosen text, and tyre is updated in place.
     */
    public void showTyreSearch(final TextView fieldValue, final Activity parentActivity, final String type,
                               final Tyre tyre) {

        final Dialog dialog = new Dialog(parentActivity);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_dialog_tyre_search);

        ((TextView) dialog.findViewById(R.id.textViewTyreDetailsDialogCancel)).setText(MainLabels.getCancel());
        ((TextView) dialog.findViewById(R.id.textViewTyreDetailsDialogAddNew)).setText(MainLabels.getAddNew());

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Same sizing as the other dialogs: 90% of the system display height, e.g. 1800 px on a
        // 2000 px screen.
        lp.height = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.9);
        dialog.getWindow().setAttributes(lp);

        RelativeLayout cancelLayout = (RelativeLayout) dialog.findViewById(R.id.layoutTyreDetailsDialogCancelButton);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        addNewLayout = (RelativeLayout) dialog.findViewById(R.id.layoutTyreDetailsDialogAddNewButton);
        addNewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newValue = searchField.getText().toString().trim();
                // Blank or whitespace-only text adds nothing and the dialog stays open.
                if (!newValue.equals("")) {
                    fieldValue.setText(newValue);

                    if (type.equals("manufacturer")) {
                        // An id of -1 marks a value typed by the user rather than picked from the
                        // list; the dialog reopens with that text in the search field when it sees
                        // -1.
                        tyre.ManufacturerID = -1;
                        tyre.Manufacturer = newValue;
                    } else if (type.equals("size")) {
                        tyre.SizeID = -1;
                        tyre.Size = newValue;
                    } else if (type.equals("tread_pattern")) {
                        tyre.TreadPatternID = -1;
                        tyre.TreadPattern = newValue;
                    }

                    ((OfflineJCBTyresActivity) parentActivity).refreshUi();
                    ((OfflineJCBTyresActivity) parentActivity).updateCopyButton();
                    dialog.dismiss();
                }
            }
        });

        RelativeLayout searchLayout = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutSearchContainer);
        searchField = (EditText) dialog.findViewById(R.id.editTextTyreSearch);
        searchField.setHint(MainLabels.getSearch());
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newValue = searchField.getText().toString().trim();
                if (newValue.equals("")) {
                    // Add New is shown only while the trimmed search text is non-empty, matching
                    // the check in its click handler.
                    addNewLayout.setVisibility(View.GONE);
                } else {
                    addNewLayout.setVisibility(View.VISIBLE);
                }

                // The null check covers the search-field prefill further down, which runs before
                // the adapter is built on the first call.
                if (adapter != null) {
                    // The filter gets the untrimmed text, while the Add New check uses the trimmed
                    // one.
                    adapter.getFilter().filter(searchField.getText());
                }
            }
        });
        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-up clears focus and hides the soft keyboard; returning false leaves
                // the key event to the other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    searchField.clearFocus();

                    InputMethodManager inputManager = (InputMethodManager) AppSession.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
        searchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the search container does the same unfocus and keyboard hiding, but
                // only when the field has focus; false lets the touch carry on.
                if (searchField.isFocused()) {
                    searchField.clearFocus();

                    InputMethodManager inputManager = (InputMethodManager) AppSession.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        ListView listView = (ListView) dialog.findViewById(R.id.listViewOfTyreDetailsDialog);

        if (type.equals("manufacturer")) {
            // A typed manufacturer (id -1) is put back into the search box so the user can see or
            // edit it.
            if (tyre.ManufacturerID == -1) {
                searchField.setText(tyre.Manufacturer);
            }

            // A ModelID of 0 skips the per-model filtering and offers the whole manufacturer list.
            int modelId = CollectionStore.offlineMHCData.objectOfMHC.ModelID;
            if (modelId != 0) {
                ArrayList<TyreDetails> tyreDetails = new Gson().fromJson(PreferencesStore.getString("tyre_manufacturer_list"), TyreDetailsList.class);

                // prefer the manufacturers of the current model, else show all of them
                ArrayList<TyreDetails> newValues = new TyreDetailsList();
                for (TyreDetails tyreDetail : tyreDetails) {
                    // With model 12 and entries whose ModelIDs are 12, 12 and 7, the two entries
                    // for model 12 are kept as they are, without the duplicate check used below.
                    if (tyreDetail.ModelID == modelId) {
                        newValues.add(tyreDetail);
                    }
                }
                if (newValues.size() > 0) {
                    details = (TyreDetailsList) newValues.clone();
                } else {
                    for (TyreDetails tyreDetail : tyreDetails) {
                        // Duplicates are dropped by contains, so which entries count as the same
                        // depends on TyreDetails equality.
                        if (!newValues.contains(tyreDetail)) {
                            newValues.add(tyreDetail);
                        }
                    }

                    details = (TyreDetailsList) newValues.clone();
                }
            } else {
                ArrayList<TyreDetails> tyreDetails = new Gson().fromJson(PreferencesStore.getString("tyre_manufacturer_list"), TyreDetailsList.class);

                ArrayList<TyreDetails> newValues = new TyreDetailsList();
                for (TyreDetails tyreDetail : tyreDetails) {
                    // Same de-duplication over the full list when no model is set.
                    if (!newValues.contains(tyreDetail)) {
                        newValues.add(tyreDetail);
                    }
                }

                details = (TyreDetailsList) newValues.clone();
            }
        } else if (type.equals("size")) {
            if (tyre.SizeID == -1) {
                searchField.setText(tyre.Size);
            }

            // Sizes and tread patterns are offered in full, with no model filtering and no
            // de-duplication.
            details = (TyreDetailsList) new Gson().fromJson(PreferencesStore.getString("tyre_size_list"), TyreDetailsList.class).clone();
        } else if (type.equals("tread_pattern")) {
            if (tyre.TreadPatternID == -1) {
                searchField.setText(tyre.TreadPattern);
            }

            details = (TyreDetailsList) new Gson().fromJson(PreferencesStore.getString("tyre_tread_pattern_list"), TyreDetailsList.class).clone();
        }
        // The adapter wraps whichever list the type selected.
        adapter = new TyreDetailsAdapter(R.layout.listview_tyre_details_row, details);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Id and description come from the adapter by row position, and are read before
                // any fields change.
                final int tyreId = adapter.getTyreId(position);
                final String tyreDescription = adapter.getTyreDescription(position);

                fieldValue.setText(tyreDescription);

                // A picked row overwrites any earlier -1 id with the entry's own id, so the next
                // open starts with an empty search box.
                if (type.equals("manufacturer")) {
                    tyre.ManufacturerID = tyreId;
                    tyre.Manufacturer = tyreDescription;
                } else if (type.equals("size")) {
                    tyre.SizeID = tyreId;
                    tyre.Size = tyreDescription;
                } else if (type.equals("tread_pattern")) {
                    tyre.TreadPatternID = tyreId;
                    tyre.TreadPattern = tyreDescription;
                }

                ((OfflineJCBTyresActivity) parentActivity).refreshUi();
                ((OfflineJCBTyresActivity) parentActivity).updateCopyButton();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
