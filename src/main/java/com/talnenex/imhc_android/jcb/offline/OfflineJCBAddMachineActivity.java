/*
 * Lets the user choose a make and model and enter machine details, then creates a new offline MHC
 * record from a matching template and opens the group screen. onCreate loads makes and models from
 * CollectionStore. It wires the make spinner to rebuild the model spinner behind a header row,
 * selects make 113 when there are several makes, and starts a background load of templates. The
 * Next handler validates the fields and picks a template, falling back to the default one. It then
 * marks mandatory groups, builds the MHC with two note logs, adds it to CollectionStore's shared
 * list and saves in the background. The isSubmitting flag, cleared on failure or in onResume,
 * keeps Next from creating the record twice.
 */
package com.talnenex.imhc_android.jcb.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBBaseActivity;
import com.talnenex.imhc_android.jcb.adapters.HeaderSpinnerAdapter;
import com.talnenex.imhc_android.jcb.adapters.MakeListAdapter;
import com.talnenex.imhc_android.jcb.adapters.ModelListAdapter;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.models.Collections.JCBTemplateList;
import com.talnenex.imhc_android.jcb.models.Collections.MakeList;
import com.talnenex.imhc_android.jcb.models.Collections.MediaList;
import com.talnenex.imhc_android.jcb.models.Collections.ModelList;
import com.talnenex.imhc_android.jcb.models.Collections.NoteLogList;
import com.talnenex.imhc_android.jcb.models.JCBGroup;
import com.talnenex.imhc_android.jcb.models.JCBItem;
import com.talnenex.imhc_android.jcb.models.JCBSubGroup;
import com.talnenex.imhc_android.jcb.models.JCBTemplate;
import com.talnenex.imhc_android.jcb.models.MHC;
import com.talnenex.imhc_android.jcb.models.Make;
import com.talnenex.imhc_android.jcb.models.Model;
import com.talnenex.imhc_android.jcb.models.NoteLog;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCData;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.support.SupportUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OfflineJCBAddMachineActivity extends JCBBaseActivity {

	private Spinner modelSpinner;
	private EditText serialNumberField;
	private EditText jobNumberField;
	private EditText modelVariantField;
	private EditText companyNameField;
	private EditText machineIdField;
	private Make selectedMake;
	private Model selectedModel;

	private ProgressBar progressBar;

	private boolean isSubmitting = false;
	/**
	 * Set back to true on each tap. Every field is still checked after one fails, so each one
	 * shows its own error or normal background at once.
	 */
	private boolean isValid = true;
	private MakeList makeList;
	private ModelList modelList;
	/**
	 * Models of the selected make, in modelList order. Model spinner position p maps to index p -
	 * 1 here because of the header row.
	 */
	private ModelList filteredModelList;
	/**
	 * Volatile because the background load writes it while the Next handler reads it on the UI
	 * thread. If a tap comes before that load ends, the handler loads it too, so it can be loaded
	 * twice.
	 */
	private volatile JCBTemplateList templateList;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		AppSession.recordActivity(this, false);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must come before setContentView, because Android rejects window features requested after
		// the content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		

		setContentView(R.layout.jcb_activity_add_machine);

		// Loaded on the UI thread before the spinners are built. The make adapter and the size
		// check below read makeList directly.
		makeList = CollectionStore.loadMakes();
		modelList = CollectionStore.loadModels();

		RelativeLayout relativeLayoutBack = (RelativeLayout) this
				.findViewById(R.id.relativeLayoutJCBAddMachineBackButton);
		TextView textViewBack = (TextView) this
				.findViewById(R.id.textViewJCBAddMachineBackButton);

		textViewBack.setText(MainLabels.getBack());

		relativeLayoutBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Leaves without creating anything. The fields entered so far are not kept.
				OfflineJCBAddMachineActivity.this.finish();
			}
		});

		RelativeLayout relativeLayoutNext = (RelativeLayout) this
				.findViewById(R.id.relativeLayoutJCBAddMachineNextButton);
		TextView textViewNext = (TextView) this
				.findViewById(R.id.textViewJCBAddMachineNextButton);

		textViewNext.setText(MainLabels.getNext());

		progressBar = (ProgressBar) this
				.findViewById(R.id.progressBarJCBAddMachineNextButton);

		relativeLayoutNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Ignores repeated taps while a submit is running. A failed or invalid submit clears
				// the flag at once; one that goes on to the group screen keeps it until onResume.
				if (!isSubmitting) {
					isSubmitting = true;

					isValid = true;

					// selectedModel is null until a row below the header is picked. A make change
					// sets it back to null, so the user must choose a model again after changing
					// the make.
					if (selectedModel == null) {
						modelSpinner
								.setBackground(getResources()
										.getDrawable(
												R.drawable.edit_text_concern_forms_error));
						isValid = false;
					} else {
						modelSpinner
								.setBackground(getResources()
										.getDrawable(
												R.drawable.edit_text_concern_forms));
					}
					
					// Make 113 requires a serial number of exactly seven characters
					if (selectedMake.MakeID == 113) {
						// Counts characters, not digits, so "AB12345" passes and "123456" fails.
						// For make 113 the dialog is shown as well as the red border.
						if (serialNumberField.getText().toString().length() != 7) {
							serialNumberField
									.setBackground(getResources()
											.getDrawable(
													R.drawable.edit_text_concern_forms_error));
							isValid = false;
							
							final MessageDialog messageDialog = MessageDialog
									.create(AppSession.getCurrentActivity());
							messageDialog.setTitleText(MainLabels.getPleaseNote());
							messageDialog.setMessageText(MainLabels.getSerialNumberRequiresDigits());
							messageDialog.setBackCancelable(true);
							messageDialog.setOutsideCancelable(true);
							messageDialog.setIconVisibility(View.VISIBLE);
							messageDialog.setSingleButtonText(MainLabels.getOk());
							// The button only closes the dialog. The form is still invalid, so the
							// user must correct the serial number and tap Next again.
							messageDialog.setSingleButtonListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									messageDialog.dismiss();
								}
							});
							messageDialog.show();
						} else {
							serialNumberField
							.setBackground(getResources()
									.getDrawable(
											R.drawable.edit_text_concern_forms));
						}
					} else {
						// Other makes need only a non-empty serial number. The text is not
						// trimmed, so a single space passes.
						if (serialNumberField.getText().toString().length() < 1) {
							serialNumberField
									.setBackground(getResources()
											.getDrawable(
													R.drawable.edit_text_concern_forms_error));
							isValid = false;
						} else {
							serialNumberField
									.setBackground(getResources()
											.getDrawable(
													R.drawable.edit_text_concern_forms));
						}
					}

					// Job number is needed for every make. Model variant, company and machine ID
					// are optional and never marked.
					if (jobNumberField.getText().toString().length() < 1) {
						jobNumberField
								.setBackground(getResources()
										.getDrawable(
												R.drawable.edit_text_concern_forms_error));
						isValid = false;
					} else {
						jobNumberField
								.setBackground(getResources()
										.getDrawable(
												R.drawable.edit_text_concern_forms));
					}

					if (isValid) {
						progressBar.setVisibility(View.VISIBLE);
						// Records whether the background save was scheduled, so the finally block
						// releases the guard only when it was not.
						boolean started = false;

						try {
							JCBTemplate defaultTemplate = null;
							JCBTemplate selectedTemplate = null;

							// There is no break, so if several templates are default or match, the
							// last one wins. Templates are cloned rather than used directly.
							// templateList is filled by the background load at the end of
							// onCreate; a tap before that load has finished loads it here.
							if (templateList == null) {
								templateList = CollectionStore.loadTemplates();
							}
							for (JCBTemplate template : templateList) {
								if (template.TemplateDefault) {
									defaultTemplate = (JCBTemplate) template
											.clone();
								}
								// The match ignores case and surrounding spaces: model " 3CX"
								// matches template name "3cx". A null ModelDescription or
								// OriginalTemplateName throws here and ends in the catch block.
								if (selectedModel.ModelDescription
										.toLowerCase().trim()
										.equals(template.OriginalTemplateName
												.toLowerCase().trim())) {
									selectedTemplate = (JCBTemplate) template
											.clone();
								}
							}

							if (selectedTemplate == null) {
								selectedTemplate = defaultTemplate;
							}

							// With no matching template and no default template, the tap ends
							// without a message and creates no record.
							if (selectedTemplate != null) {

								// A group is mandatory when any of its items is a "Standard" check
								for (JCBGroup group : selectedTemplate.GroupList) {
									// Reset for each group. The labelled break leaves both inner
									// loops at the first "Standard" item. The match is
									// case-sensitive, so "standard" does not count, and a group
									// with no sub-groups stays false.
									boolean containsAtLeastOneMandatoryItem = false;
									mandatory_search: for (JCBSubGroup subGroup : group.SubGroupList) {
										for (JCBItem item : subGroup.SubGroupItemList) {
											if (item.ItemCheckType
													.equals("Standard")) {
												containsAtLeastOneMandatoryItem = true;
												break mandatory_search;
											}
										}
									}
									group.isGroupMandatory = containsAtLeastOneMandatoryItem;
								}

								OfflineMultipleMHCData offlineMultipleMHCData = new OfflineMultipleMHCData();

								offlineMultipleMHCData.template = selectedTemplate;

								MHC mhc = new MHC();
								offlineMultipleMHCData.objectOfMHC = mhc;
								mhc.isOfflineMHC = true;
								// Registration takes the serial number text as typed, untrimmed.
								// The other text fields are copied the same way, and empty
								// optional fields give empty strings.
								mhc.Registration = serialNumberField.getText()
										.toString();
								mhc.MachineID = machineIdField.getText()
										.toString();
								mhc.VehicleVariant = modelVariantField
										.getText().toString();
								mhc.MakeID = selectedMake.MakeID;
								mhc.ModelID = selectedModel.ModelID;
								mhc.JobNumber = jobNumberField.getText()
										.toString();
								mhc.CustomerCompanyName = companyNameField
										.getText().toString();
								mhc.DateIn = new Date();
								mhc.WorkshopTechnician = PreferencesStore
										.getString("user_name");
								mhc.TemplateVersion = PreferencesStore.getInt("MHCTemplateVersion");

								offlineMultipleMHCData.offlineMediaList = new MediaList();
								offlineMultipleMHCData.noteLogList = new NoteLogList();

								NoteLog createMhcNoteLog = new NoteLog();
								createMhcNoteLog.CreatedBy = mhc.WorkshopTechnician;
								createMhcNoteLog.Description = MainLabels
										.getNoteManualCreate();
								// Fills the "{0}" placeholder with the literal "Android". A
								// translation without "{0}" is used as it is.
								createMhcNoteLog.Description = createMhcNoteLog.Description
										.replace("{0}", "Android");

								Calendar nowCalendar = Calendar.getInstance();
								// Shifts the time by a stored minute offset. With an offset of -30
								// at 10:00:00 the note is dated 09:30:00.
								nowCalendar.add(
										Calendar.MINUTE,
										PreferencesStore.getInt("differenceInMinutes"));
								// A 24-hour pattern with no zone, formatted in the device's
								// default time zone.
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								createMhcNoteLog.CreatedDate = simpleDateFormat
										.format(nowCalendar.getTime());

								NoteLog startedByNoteLog = new NoteLog();
								startedByNoteLog.CreatedBy = mhc.WorkshopTechnician;
								startedByNoteLog.Description = MainLabels
										.getNoteStartedBy();
								startedByNoteLog.Description = startedByNoteLog.Description
										.replace("{0}", startedByNoteLog.CreatedBy);

								// Dates the second note one second after the first, for example
								// 09:30:00 and then 09:30:01, so the two notes have distinct,
								// ordered times.
								nowCalendar.add(Calendar.SECOND, 1);
								startedByNoteLog.CreatedDate = simpleDateFormat
										.format(nowCalendar.getTime());

								offlineMultipleMHCData.noteLogList.add(
										createMhcNoteLog);
								offlineMultipleMHCData.noteLogList.add(
										startedByNoteLog);

								// dateStarted uses the offset note time string, while DateIn above
								// holds the raw device time.
								mhc.dateStarted = createMhcNoteLog.CreatedDate;

								// The list entry and offlineMHCData point to the same object, so
								// later changes made through either one are seen through both.
								CollectionStore.offlineMultipleMHCDataList
										.add(offlineMultipleMHCData);
								CollectionStore.offlineMHCData = offlineMultipleMHCData;

								PreferencesStore.putBoolean(
										"isLatestClickOffline", true);

								// Saving and starting the group screen run in the background. The
								// guard stays set meanwhile, so a second tap cannot add the entry
								// again or change the list while it is saved.
								SupportUtils.runInBackground(new Runnable() {
									@Override
									public void run() {
										// Saving comes first inside the same runnable, so the
										// group screen starts only after saveOfflineMHCData
										// returns.
										CollectionStore.saveOfflineMHCData();

										Intent intent = new Intent(OfflineJCBAddMachineActivity.this,
												OfflineJCBGroupActivity.class);
										OfflineJCBAddMachineActivity.this.startActivity(intent);
									}
								});
								// Set once the work is scheduled, not once it finishes.
								started = true;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							// Hides the progress indicator. The exception is printed and the user
							// is not told.
							progressBar.setVisibility(View.GONE);
						} finally {
							// Clears the guard after an early exit with no template or after an
							// exception. After success onResume clears it when the user comes back.
							if (!started) {
								isSubmitting = false;
							}
						}
					} else {
						// An invalid form releases the guard at once, so the user can correct the
						// fields and submit again.
						isSubmitting = false;
					}
				}
			}
		});

		TextView textViewAddMachine = (TextView) this
				.findViewById(R.id.textViewJCBAddMachineLabel);
		textViewAddMachine.setText(MainLabels.getAddMachine());

		TextView textViewMake = (TextView) this
				.findViewById(R.id.textViewJCBAddMachineMakeLabel);
		TextView textViewModel = (TextView) this
				.findViewById(R.id.textViewJCBAddMachineModelLabel);
		TextView textViewSerialNumber = (TextView) this
				.findViewById(R.id.textViewJCBAddMachineSerialNumberLabel);
		TextView textViewJobNumber = (TextView) this
				.findViewById(R.id.textViewJCBAddMachineJobNumberLabel);
		TextView textViewModelVariant = (TextView) this
				.findViewById(R.id.textViewJCBAddMachineModelVariantLabel);
		TextView textViewCompanyName = (TextView) this
				.findViewById(R.id.textViewJCBAddMachineCompanyNameLabel);
		TextView textViewMachineName = (TextView) this
				.findViewById(R.id.textViewJCBAddMachineMachineNameLabel);

		Spinner makeSpinner = (Spinner) this
				.findViewById(R.id.spinnerJCBAddMachineMakeValue);
		modelSpinner = (Spinner) this
				.findViewById(R.id.spinnerJCBAddMachineModelValue);
		serialNumberField = (EditText) this
				.findViewById(R.id.editTextJCBAddMachineSerialNumberValue);
		jobNumberField = (EditText) this
				.findViewById(R.id.editTextJCBAddMachineJobNumberValue);
		modelVariantField = (EditText) this
				.findViewById(R.id.editTextJCBAddMachineModelVariantValue);
		companyNameField = (EditText) this
				.findViewById(R.id.editTextJCBAddMachineCompanyNameValue);
		machineIdField = (EditText) this
				.findViewById(R.id.editTextJCBAddMachineMachineIDValue);

		// This adapter has no header row, so a make spinner position is also the makeList index.
		makeSpinner.setAdapter(new MakeListAdapter(AppSession
				.getCurrentActivity(), R.layout.spinner_bottom_centered,
				makeList));
		makeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
					long id) {
				// Spinner also reports its first selection, so selectedMake is set without a user
				// tap as long as makeList is not empty.
				if (position >= 0) {
					selectedMake = makeList.get(position);
					selectedModel = null;
					filteredModelList = new ModelList();
					for (Model model : modelList) {
						// Keeps models whose brand ID equals the make ID; choosing make 113 keeps
						// only models with ModelBrandID 113.
						if (model.ModelBrandID == selectedMake.MakeID) {
							filteredModelList.add(model);
						}
					}

					modelSpinner.setBackground(getResources().getDrawable(
							R.drawable.edit_text_concern_forms));
					
					LayoutInflater inflater = LayoutInflater.from(AppSession
							.getCurrentActivity());
					// Header row shown at position 0 with the "Select" caption, so no model is
					// chosen until the user picks one.
					View view = inflater.inflate(
							R.layout.spinner_row_nothing_selected, null);
					TextView textViewHeader = (TextView) view
							.findViewById(R.id.textViewNothingSelected);
					textViewHeader.setText(MainLabels.getSelect());

					modelSpinner.setAdapter(new HeaderSpinnerAdapter(
							new ModelListAdapter(AppSession
									.getCurrentActivity(),
									R.layout.spinner_bottom_centered,
									filteredModelList), view,
							AppSession.getCurrentActivity()));
					
					// A new adapter and listener are set on each make change, so this listener
					// always reads the current filteredModelList.
					modelSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View selectedView, int position, long id) {
							// Position 0 is the "nothing selected" header row
							if (position > 0) {
								// Position 3 is the third model, index 2.
								selectedModel = filteredModelList.get(position - 1);
								
								modelSpinner.setBackground(getResources().getDrawable(
										R.drawable.edit_text_concern_forms));
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// For makes with IDs 5, 113 and 7, selectionIndex becomes 1. With a single make nothing is
		// set here and the spinner's first position selects it.
		if (makeList.size() > 1) {
			// Preselect make 113, or the first make when it is not in the list
			int selectionIndex = 0;
			int index = 0;
			for (Make make : makeList) {
				if (make.MakeID == 113) {
					selectionIndex = index;
					break;
				}
				index += 1;
			}
			makeSpinner.setSelection(selectionIndex);
		}

		// Starts the template load early so that a tap on Next usually finds templateList already
		// filled.
		SupportUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				templateList = CollectionStore.loadTemplates();
			}
		});

		textViewMake.setText(MainLabels.getMake());
		textViewModel.setText(MainLabels.getModel());
		textViewSerialNumber.setText(MainLabels.getSerialNumber());
		textViewJobNumber.setText(MainLabels.getJobNumber());
		textViewModelVariant.setText(MainLabels.getModelVariant());
		textViewCompanyName.setText(MainLabels.getCompany());
		textViewMachineName.setText(MainLabels.getMachineName());

		ScrollView scrollViewAddMachine = (ScrollView) this
				.findViewById(R.id.scrollViewJCBAddMachine);
		// Touching the scroll area hides the keyboard. Returning false lets the ScrollView still
		// scroll.
		scrollViewAddMachine.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) AppSession
						.getCurrentActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Records this screen again with true, where onCreate passed false.
		AppSession.recordActivity(this, true);
		// Back from the group screen, Next works again.
		isSubmitting = false;
	}
}
