package com.talnenex.imhc_android.jcb.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBBaseActivity;
import com.talnenex.imhc_android.jcb.JCBCameraActivity;
import com.talnenex.imhc_android.jcb.JCBMHCListActivity;
import com.talnenex.imhc_android.jcb.dialogs.HoursDialog;
import com.talnenex.imhc_android.jcb.dialogs.TemplatesDialog;
import com.talnenex.imhc_android.jcb.models.Collections.JCBConcernList;
import com.talnenex.imhc_android.jcb.models.Collections.PreviousConcernList;
import com.talnenex.imhc_android.jcb.models.JCBConcern;
import com.talnenex.imhc_android.jcb.models.JCBGroup;
import com.talnenex.imhc_android.jcb.models.JCBItem;
import com.talnenex.imhc_android.jcb.models.JCBPreviousConcernGroup;
import com.talnenex.imhc_android.jcb.models.JCBSubGroup;
import com.talnenex.imhc_android.jcb.models.PreviousConcern;
import com.talnenex.imhc_android.jcb.models.Tyre;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.support.SupportUtils;

import java.util.ArrayList;

/** Activity for displaying offline groups information */
public class OfflineJCBGroupActivity extends JCBBaseActivity {
	
	// members
	private int mediaCount = 0;
	/**
	 * Guards the change-template button against re-entry. It is cleared only while show
	 * runs.
	 */
	private boolean isSwitching = true;
	/**
	 * Guards the back button until the background save has finished, so a second tap cannot start
	 * a second save and navigation.
	 */
	private boolean isReturning = true;
	private ProgressBar progressBar;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// record activity
  		AppSession.recordActivity(this, false);
		
		// requestWindowFeature must run before setContentView, or Android throws because the
		// content has already been added. The fullscreen flag only changes window flags, so its
		// position is less strict.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
	    setContentView(R.layout.jcb_activity_groups);	 
	    
	    // activity level UI members
	    LinearLayout linearLayoutJCBGroups = (LinearLayout) this.findViewById(R.id.linearLayoutJCBGroups);
	    final TextView textViewJCBGroupsLabel = (TextView) this.findViewById(R.id.textViewJCBGroupsLabel);
	    TextView textViewJCBGroupsBackButton = (TextView) this.findViewById(R.id.textViewJCBGroupsBackButton);
	    textViewJCBGroupsBackButton.setText(MainLabels.getBack());
	    RelativeLayout layoutJCBGroupsBackButton = (RelativeLayout) this.findViewById(R.id.layoutJCBGroupsBackButton);
	    RelativeLayout layoutJCBGroupsCamera = (RelativeLayout) this.findViewById(R.id.layoutJCBGroupsCamera);
	    progressBar = (ProgressBar) this.findViewById(R.id.progressBarJCBGroupsBackButton);
	    final RelativeLayout layoutJCBGroupsFinishVHC = (RelativeLayout) this.findViewById(R.id.layoutJCBGroupsFinishVHC);
	    final TextView txtImageJCBGalleryCount = (TextView) this.findViewById(R.id.txtImageJCBGalleryCount);
	    RelativeLayout layoutJCBGroupsGallery = (RelativeLayout) this.findViewById(R.id.layoutJCBGroupsGallery);
	    TextView textViewJCBGroupsFinishVHC = (TextView) this.findViewById(R.id.textViewJCBGroupsFinishVHC);
	    textViewJCBGroupsFinishVHC.setText(MainLabels.getComplete());
	    final RelativeLayout layoutJCBGroupsChangeTemplate = (RelativeLayout) this.findViewById(R.id.layoutJCBGroupsChangeTemplate);
	    
	    // show camera and gallery buttons
	    layoutJCBGroupsCamera.setVisibility(View.VISIBLE);
	  	
	  	layoutJCBGroupsGallery.setVisibility(View.VISIBLE);  	
	  	
	  	// previous concern data
	  	ArrayList<PreviousConcern> previousConcernList = CollectionStore.offlineMHCData.objectOfMHC.PreviousConcernList;
	  	
			// show previous concerns section if any previous concerns exist
			if (previousConcernList != null && previousConcernList.size() > 0){
							
				final RelativeLayout relativeLayoutJCBGroupsPreviousConcernsWrapper = (RelativeLayout) 
				this.findViewById(R.id.relativeLayoutJCBGroupsPreviousConcernsWrapper);
				final RelativeLayout relativeLayoutJCBGroupsPreviousConcernsHideShowButton = (RelativeLayout) 
				this.findViewById(R.id.relativeLayoutJCBGroupsPreviousConcernsHideShowButton);
				final TextView textViewJCBGroupsPreviousConcernsHideShowFlag = (TextView) 
				this.findViewById(R.id.textViewJCBGroupsPreviousConcernsHideShowFlag);
				final LinearLayout linearLayoutJCBGroupsPreviousConcernsContent = (LinearLayout) 
				this.findViewById(R.id.linearLayoutJCBGroupsPreviousConcernsContent);
				TextView textViewJCBGroupsPreviousConcernsShowConcerns = (TextView)
				this.findViewById(R.id.textViewJCBGroupsPreviousConcernsShowConcerns);		
				
				// set defaults for prev concerns hide/show flag
				textViewJCBGroupsPreviousConcernsHideShowFlag.setText("0");
				// The hidden flag TextView holds the expand state as text, "0" or "1". It starts
				// at "0", which the click handler treats as collapsed.
				textViewJCBGroupsPreviousConcernsShowConcerns.setText(MainLabels.getShowPreviousConcerns());
				
				// group previous concerns by group
				ArrayList<JCBPreviousConcernGroup> pcgList = new ArrayList<JCBPreviousConcernGroup>();
				
				// iterate through previous concerns
				for (PreviousConcern pc : CollectionStore.offlineMHCData.objectOfMHC.PreviousConcernList) {
					
					// Reset for every concern, so each concern is either added to an existing
					// group or starts a new one.
					boolean isPCGFound = false;
					
					// if list of pcgs is NOT empty
			  		if (pcgList.size() != 0) {
			  				
			  			// check for matching group in pcg list
			  			for (JCBPreviousConcernGroup pcg : pcgList) {
			  				// if matching group found
							if (pc.GroupID == pcg.GroupID) {
								// add concern to group's concern list
								pcg.previousConcernList.add(pc);
								isPCGFound = true;
								break;
							}
			  			}
			  			
			  			// if NO matching group found
			  			if (!isPCGFound) {
		  					JCBPreviousConcernGroup pcg =  
		  					new JCBPreviousConcernGroup(pc.GroupID, pc.GroupDescription);
		  					pcg.previousConcernList = new PreviousConcernList();
		  					pcg.previousConcernList.add(pc);
		  					
		  					// Groups keep the order in which they first appear, and concerns keep
		  					// list order within each group. Concerns in groups A, B, A give the
		  					// rows A(c1, c3) and then B(c2).
		  					pcgList.add(pcg);
			  			}
			  			
			  		} else { //list of pcgs IS empty, create new group
	
						// An empty list cannot match, so the first concern always opens the first
						// group.
						JCBPreviousConcernGroup pcg =  
			  			new JCBPreviousConcernGroup(pc.GroupID, pc.GroupDescription);
			  			pcg.previousConcernList = new PreviousConcernList();
			  			pcg.previousConcernList.add(pc);
			  			
			  			pcgList.add(pcg);
					}
					
				}
				
				// create and populate previous concerns rows
				for (JCBPreviousConcernGroup pcg: pcgList) {
					
					final LayoutInflater inflater = LayoutInflater.from(AppSession.getCurrentActivity()); 
					View row = inflater.inflate(R.layout.layout_groups_previous_concern_row, null); 
					TextView textViewGroupsPreviousRowDescription = (TextView) row.findViewById(R.id.textViewGroupsConcernRowDescription);
					textViewGroupsPreviousRowDescription.setText(pcg.GroupDescription);
					linearLayoutJCBGroupsPreviousConcernsContent.addView(row);
					
					for (PreviousConcern pc: pcg.previousConcernList) {
						
						final LayoutInflater concernInflater = LayoutInflater.from(AppSession.getCurrentActivity()); 
						View concernRow = concernInflater.inflate(R.layout.jcb_listview_groups_concern_row, null); 
						RelativeLayout relativeLayoutGroupsConcernRowMainWrapper = (RelativeLayout) concernRow.findViewById(R.id.relativeLayoutGroupsConcernRowMainWrapper);
						TextView textViewGroupsRowDescription = (TextView) concernRow.findViewById(R.id.textViewGroupsConcernRowDescription);
						
						// build description
						String itemDesc = pc.ItemDescription;
						String concernDesc = pc.ConcernDescription;
						// With item "Hose", concern "Leak" and note "Minor", this gives "Hose •
						// Leak • Minor". A null or empty note adds nothing.
						String desc = itemDesc + " \u2022 " + concernDesc;
						String note = pc.ConcernNote;
								
						// if notes available, append data
						if (note != null && !note.equals("")) {
							desc += " \u2022 " + pc.ConcernNote;
						}
						
						// set description
						textViewGroupsRowDescription.setText(desc);
								
						// if concern status is red, set desc bkgnd to red
						if (pc.ConcernStatus.equals("Red")) {
							relativeLayoutGroupsConcernRowMainWrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().
									getColor(R.color.concern_activity_red_concern_status_available));
								
						} else if (pc.ConcernStatus.equals("Amber")) { // if concern status is amber, set desc bkgnd to amber
							relativeLayoutGroupsConcernRowMainWrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().
									getColor(R.color.concern_activity_amber_concern_status_available));
						} else {
							// The comparison is exact and case-sensitive. Any status other than
							// "Red" or "Amber", including unexpected values, is drawn green.
							relativeLayoutGroupsConcernRowMainWrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().
									getColor(R.color.concern_activity_green_concern_status_available));
						}

						linearLayoutJCBGroupsPreviousConcernsContent.addView(concernRow); 

					}
				}
				
				// set hide/show button behavior
				relativeLayoutJCBGroupsPreviousConcernsHideShowButton.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {	
	
						// get main content layout
						LinearLayout linearLayoutJCBGroupsPreviousConcernsContent = (LinearLayout) 
						((View) v.getParent()).findViewById(R.id.linearLayoutJCBGroupsPreviousConcernsContent);
						
						// get show concerns label
						TextView textViewJCBGroupsPreviousConcernsShowConcerns = (TextView)
						((View) v.getParent()).findViewById(R.id.textViewJCBGroupsPreviousConcernsShowConcerns);
						
						// get hide/show button
						ImageView imageViewJCBGroupsPreviousConcernsHideShowButtonImage = 
						(ImageView) v.findViewById(R.id.imageViewJCBGroupsPreviousConcernsHideShowButtonImage);
					
						// get hide/show flag
						TextView textViewJCBGroupsPreviousConcernsHideShowFlag = 
						(TextView) v.findViewById(R.id.textViewJCBGroupsPreviousConcernsHideShowFlag);
						
						// get value in flag
						String strFlag = textViewJCBGroupsPreviousConcernsHideShowFlag.getText().toString();
						// The flag must hold a parseable integer. Anything other than 1 is treated
						// as collapsed and switches the section to shown.
						int intFlagVal = Integer.parseInt(strFlag);
						
						// if content currently shown, hide; else show content
						if (intFlagVal == 1) {
							// "1" means the content is currently visible. The text is kept in step
							// with the content, arrow and label visibility.
							textViewJCBGroupsPreviousConcernsHideShowFlag.setText("0");
							linearLayoutJCBGroupsPreviousConcernsContent.setVisibility(View.GONE);
							imageViewJCBGroupsPreviousConcernsHideShowButtonImage.setImageResource(R.mipmap.arrow_down_dark);
							textViewJCBGroupsPreviousConcernsShowConcerns.setVisibility(View.VISIBLE);
						} else {
							textViewJCBGroupsPreviousConcernsHideShowFlag.setText("1");
							linearLayoutJCBGroupsPreviousConcernsContent.setVisibility(View.VISIBLE);
							imageViewJCBGroupsPreviousConcernsHideShowButtonImage.setImageResource(R.mipmap.arrow_up_dark);
							textViewJCBGroupsPreviousConcernsShowConcerns.setVisibility(View.GONE);
						}				        
				        
					}
				});		
				
				// The wrapper becomes visible only after every row and the toggle listener exist.
				// With no previous concerns it keeps the layout's own visibility.
				relativeLayoutJCBGroupsPreviousConcernsWrapper.setVisibility(View.VISIBLE);
			}
			
			// boolean for check mandatory and complete
			boolean allMandatoryGroupsAndSubgroupsComplete = true;
			// allMandatoryGroupsAndSubgroupsComplete starts true. With null or empty groups, the
			// finish button is therefore shown.
			boolean atLeastOneConcernCompleted = false;
			
			// groups
			ArrayList<JCBGroup> groups = CollectionStore.offlineMHCData.template.GroupList;
			
			// hide finish button until all mandatory groups and subgroups are completed
			if (groups != null && groups.size() > 0){
				// Only mandatory groups can block finishing. The scan stops at the first mandatory
				// group that is not completed.
				for (JCBGroup group : groups) {
					
					// check if group is mandatory
					if (group.isGroupMandatory) {
						if (!group.isGroupCompleted) {
							allMandatoryGroupsAndSubgroupsComplete = false;
							break;
						}
					}			
				}
				
				// check whether any concern has been completed
				outterLoop:
				for (JCBGroup group : groups) {
					// A null SubGroupList is skipped here. SubGroupItemList and ItemConcernList
					// are walked without a check, so they must be non-null. The labelled break
					// ends all four loops at the first completed concern.
					ArrayList<JCBSubGroup> subGroups = group.SubGroupList;
					if (subGroups != null) {
						for (JCBSubGroup subGroup : subGroups) {
							ArrayList<JCBItem> items = subGroup.SubGroupItemList;
							for (JCBItem item : items) {
								ArrayList<JCBConcern> concerns = item.ItemConcernList;
								for (JCBConcern concern : concerns) {
									if (concern.isConcernCompleted) {
										atLeastOneConcernCompleted = true;
										break outterLoop;
									}
								}
							}
						}
					}
				}
			}
			
			// show/hide finish button depending on whether or not flag is set
			if (allMandatoryGroupsAndSubgroupsComplete) {
				// The button is never hidden here, so it keeps the layout's visibility whenever a
				// mandatory group is incomplete.
				layoutJCBGroupsFinishVHC.setVisibility(View.VISIBLE);
			}

			if (groups != null && groups.size() > 0) {
				
				// loop through groups and build UI rows	
		        for (final JCBGroup group : groups) {
		        	
		        	// create row from layout, populate data, and add to groups layout
					final LayoutInflater inflater = LayoutInflater.from(AppSession.getCurrentActivity()); 
					View row = inflater.inflate(R.layout.listview_groups_row, null); 
					TextView textViewGroupDescription = (TextView) row.findViewById(R.id.textViewGroupDescription);  
					ImageView imageViewGroupType = (ImageView) row.findViewById(R.id.imageViewGroupType);	
					RelativeLayout relativeLayoutGroupRowStatus = (RelativeLayout) row.findViewById(R.id.relativeLayoutGroupRowStatus);
					final LinearLayout linearLayoutGroupConcernsContent = (LinearLayout) row.findViewById(R.id.linearLayoutGroupConcernsContent);
					// The row click handler reads the group back from this tag and does not
					// capture the loop variable.
					row.setTag(group);
					textViewGroupDescription.setText(String.valueOf(group.GroupDesc));
					
					// check groups...
					if (group.isGroupMandatory && group.isGroupCompleted) {
						// Mandatory and completed gets the completed bar. Mandatory and not
						// completed gets the mandatory bar. Non-mandatory groups get the normal
						// bar whatever their completion state.
						relativeLayoutGroupRowStatus.setBackgroundColor(AppSession.getCurrentActivity().getResources().getColor(R.color.groups_left_bar_completed));
					} else if (group.isGroupMandatory && !group.isGroupCompleted) {
						relativeLayoutGroupRowStatus.setBackgroundColor(AppSession.getCurrentActivity().getResources().getColor(R.color.groups_left_bar_mandatory));
					} else { // normal
						relativeLayoutGroupRowStatus.setBackgroundColor(AppSession.getCurrentActivity().getResources().getColor(R.color.groups_left_bar_normal));
					}
					
					/*
					 * Images...
					 */		
					if (group.GroupImage.equals("jcb_accessories.png")) {
						imageViewGroupType.setImageResource(R.mipmap.jcb_accessories);
					} else if (group.GroupImage.equals("jcb_back_end.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_back_end);
					} else if (group.GroupImage.equals("jcb_boom.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_boom);
					} else if (group.GroupImage.equals("jcb_dig_end.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_dig_end);
					} else if (group.GroupImage.equals("jcb_engine.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_engine);
					} else if (group.GroupImage.equals("jcb_excavator_end.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_excavator_end);
					} else if (group.GroupImage.equals("jcb_exterior.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_exterior);
					} else if (group.GroupImage.equals("jcb_front_end_loader.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_front_end_loader);
					} else if (group.GroupImage.equals("jcb_lamps.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_lamps);
					} else if (group.GroupImage.equals("jcb_mast.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_mast);
					} else if (group.GroupImage.equals("jcb_operator_station.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_operator_station);
					} else if (group.GroupImage.equals("jcb_other.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_other);
					} else if (group.GroupImage.equals("jcb_tyres.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_tyres);
					} else if (group.GroupImage.equals("jcb_undercarriage.png")){
						imageViewGroupType.setImageResource(R.mipmap.jcb_undercarriage);
					} else {
						// Image names are matched exactly. Any other name falls back to the
						// "other" image, and a null GroupImage would throw at the first equals.
						imageViewGroupType.setImageResource(R.mipmap.jcb_other);
					}

					// build list of concerns for group
					for (JCBSubGroup sg : group.SubGroupList) {
						
						// add tyre rows if using tyres
						if (group.GroupType != null) {
							if (group.GroupType.equals("Tyres")) {
								// For a "Tyres" group, each subgroup adds its tyre row before its
								// concern rows, keyed by that subgroup's position.
								addTyreRows(linearLayoutGroupConcernsContent, sg.SubGroupPosition);
							}
						}
						
						// SubGroupList is iterated here without the null check used in the earlier
						// scan.
						JCBConcernList concerns = new JCBConcernList(); // to hold all items
						
						for (JCBItem item : sg.SubGroupItemList) {
							for (JCBConcern c: item.ItemConcernList) {
								if (c.isConcernCompleted) {
									if (!c.OfflineStatus.equals("Green")) {
										// Only completed concerns whose status is not "Green" are
										// listed. Incomplete concerns never appear, whatever their
										// status.
										concerns.add(c);
									}
								}
								
								// recreate missing descriptions
								if (c.OfflineItemDesc == null) {
									// This fills the description on the shared concern object in
									// CollectionStore. It applies to every concern, listed or not,
									// and persists with the offline data.
									c.OfflineItemDesc = item.ItemDesc;
								}
							}
						}
						
						// if concern count is > 0, show concerns for group
						if (concerns.size() > 0) {

							// show concerns button wrapper
							RelativeLayout relativeLayoutGroupBottomWrapper = (RelativeLayout) 
							row.findViewById(R.id.relativeLayoutGroupBottomWrapper);

					        // hide/show button for list of concerns
							RelativeLayout relativeLayoutGroupConcernsHideShowButton = (RelativeLayout) 
							row.findViewById(R.id.relativeLayoutGroupConcernsHideShowButton);

							// set hide/show button flag
							TextView textViewGroupConcernsHideShowFlag = (TextView)
							row.findViewById(R.id.textViewGroupConcernsHideShowFlag);
							// Group concern lists start with the flag at "1" (shown). The
							// previous-concerns section starts at "0".
							textViewGroupConcernsHideShowFlag.setText("1");
							
							TextView textViewGroupConcernsShowConcerns = (TextView)
							row.findViewById(R.id.textViewGroupConcernsShowConcerns);
							textViewGroupConcernsShowConcerns.setText(MainLabels.getShowConcernsFor() + " " +  group.GroupDesc);

							// for each non-green concern, populate concern row
							for (JCBConcern c : concerns) {

								final LayoutInflater concernInflater = LayoutInflater.from(AppSession.getCurrentActivity()); 
								View concernRow = concernInflater.inflate(R.layout.jcb_listview_groups_concern_row, null); 
								RelativeLayout relativeLayoutGroupsConcernRowMainWrapper = (RelativeLayout) concernRow.findViewById(R.id.relativeLayoutGroupsConcernRowMainWrapper);
								TextView textViewGroupsRowDescription = (TextView) concernRow.findViewById(R.id.textViewGroupsConcernRowDescription);
								
								// build description
								String itemDesc = c.OfflineItemDesc;
								String concernDesc = c.ConcernDesc;
								String desc = itemDesc + " \u2022 " + concernDesc;
								String note = c.Note;
										
								// if notes available, append data
								if (note != null && !note.equals("")) {
									desc += " \u2022 " + c.Note;
								}
								
								// set description
								textViewGroupsRowDescription.setText(desc);

								// if concern status is red, set desc bkgnd to red
								if (c.OfflineStatus.equals("Red")) {
									// Green concerns were filtered out above. A status other than
									// "Red" or "Amber" leaves the row layout's own background.
									relativeLayoutGroupsConcernRowMainWrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().
											getColor(R.color.concern_activity_red_concern_status_available));
										
								} else if (c.OfflineStatus.equals("Amber")) { // if concern status is amber, set desc bkgnd to amber
									relativeLayoutGroupsConcernRowMainWrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().
											getColor(R.color.concern_activity_amber_concern_status_available));
								}
								linearLayoutGroupConcernsContent.addView(concernRow);
							}
							
							// set hide/show button behavior
							relativeLayoutGroupConcernsHideShowButton.setOnClickListener(new View.OnClickListener() {	
								@Override
								public void onClick(View v) {	

									// get main content layout
									LinearLayout linearLayoutGroupConcernsContent = (LinearLayout) 
									((View) v.getParent()).findViewById(R.id.linearLayoutGroupConcernsContent);
									
									// get show concerns label
									TextView textViewGroupConcernsShowConcerns = (TextView)
									((View) v.getParent()).findViewById(R.id.textViewGroupConcernsShowConcerns);
									
									// get hide/show button
									ImageView imageViewGroupConcernsHideShowButtonImage = 
									(ImageView) v.findViewById(R.id.imageViewGroupConcernsHideShowButtonImage);

									// get hide/show flag
									TextView textViewGroupConcernsHideShowFlag = 
									(TextView) v.findViewById(R.id.textViewGroupConcernsHideShowFlag);
									
									// get value in flag
									String strFlag = textViewGroupConcernsHideShowFlag.getText().toString();
									// The flag must hold "0" or "1", as set above. parseInt throws
									// on any non-numeric text.
									int intFlagVal = Integer.parseInt(strFlag);
									
									// if content currently shown, hide; else show content
									if (intFlagVal == 1) {
										textViewGroupConcernsHideShowFlag.setText("0");
										linearLayoutGroupConcernsContent.setVisibility(View.GONE);
										imageViewGroupConcernsHideShowButtonImage.setImageResource(R.mipmap.arrow_down_dark);
										textViewGroupConcernsShowConcerns.setVisibility(View.VISIBLE);
									} else {
										textViewGroupConcernsHideShowFlag.setText("1");
										linearLayoutGroupConcernsContent.setVisibility(View.VISIBLE);
										imageViewGroupConcernsHideShowButtonImage.setImageResource(R.mipmap.arrow_up_dark);
										textViewGroupConcernsShowConcerns.setVisibility(View.GONE);
									}				        
							        
								}
							});
							
					        // show concerns button wrapper
							relativeLayoutGroupBottomWrapper.setVisibility(View.VISIBLE);	
						}
					}

					// row click behavior
					row.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// save selected group to collection store
							JCBGroup selectedGroup = (JCBGroup) v.getTag();
							// The chosen group is passed to the next activity through
							// CollectionStore, not through the Intent.
							CollectionStore.selectedGroup = selectedGroup;

					        // launch appropriate activity
							if (selectedGroup.GroupType != null) {
								if (selectedGroup.GroupType.equals("Tyres")) {
									if (PreferencesStore.getBoolean("is_tyres_data_downloaded")) {
										// The tyre screen opens only when tyre data has been
										// downloaded and the group has exactly four subgroups.
										// Every other case opens the items list.
										if (CollectionStore.selectedGroup.SubGroupList.size() == 4) {
											startActivity(new Intent(OfflineJCBGroupActivity.this, 
													OfflineJCBTyresActivity.class));
								        } else {
								        	startActivity(new Intent(OfflineJCBGroupActivity.this, 
												OfflineJCBItemsActivity.class));
								        }
									} else {
										startActivity(new Intent(OfflineJCBGroupActivity.this, 
												OfflineJCBItemsActivity.class));
									}
								} else {
						        	startActivity(new Intent(OfflineJCBGroupActivity.this, 
									OfflineJCBItemsActivity.class));
						        }
							} else {
								startActivity(new Intent(OfflineJCBGroupActivity.this, 
										OfflineJCBItemsActivity.class));
							}
						}
					});
		  
					// add row to groups layout
					linearLayoutJCBGroups.addView(row);	
		        }	        	
			}
		        
		// bind vehicle data
        String vehicleLabel = CollectionStore.offlineMHCData.objectOfMHC.Registration;
        // Registration, then variant and job number when they are non-empty. For example "REG • V1
        // • 42", or just "REG • 42" with no variant.
        if (CollectionStore.offlineMHCData.objectOfMHC.VehicleVariant != null && 
        		!CollectionStore.offlineMHCData.objectOfMHC.VehicleVariant.equals("")) {
	        vehicleLabel += " \u2022 " + CollectionStore.offlineMHCData.objectOfMHC.VehicleVariant;
        }
        if (CollectionStore.offlineMHCData.objectOfMHC.JobNumber != null && 
        		!CollectionStore.offlineMHCData.objectOfMHC.JobNumber.equals("")) {
	        vehicleLabel += " \u2022 " + CollectionStore.offlineMHCData.objectOfMHC.JobNumber;
        }

        textViewJCBGroupsLabel.setText(vehicleLabel);
        
		// get number of media
		ArrayList<?> mediaList = CollectionStore.offlineMHCData.offlineMediaList;
		if (mediaList != null) {
			// mediaCount stays 0 when there is no media list. The gallery button and the template
			// rule both depend on it.
			this.mediaCount = mediaList.size();
		}	
		
		// show number of media (if applicable)
		if (mediaCount > 0) {
			txtImageJCBGalleryCount.setText(String.valueOf(mediaCount));
			txtImageJCBGalleryCount.setVisibility(View.VISIBLE);
		} else {
			txtImageJCBGalleryCount.setVisibility(View.INVISIBLE);
		}			
		
		// allow changing template only while there is no media and no completed concern
		if (mediaCount == 0) {
			// The template can be changed only with no media and no completed concern. Otherwise
			// the button keeps its layout visibility and gets no listener.
			if (!atLeastOneConcernCompleted) {
				
				layoutJCBGroupsChangeTemplate.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {	
						// prevent multiple clicks
						if (isSwitching) {
							// The flag is reset as soon as show returns, so it only
							// blocks a click that arrives while that call is running.
							isSwitching = false;
							TemplatesDialog templatesDialog = new TemplatesDialog(AppSession.getCurrentActivity());
							templatesDialog.show();
							isSwitching = true;
						}
					}
				});
				layoutJCBGroupsChangeTemplate.setVisibility(View.VISIBLE);
			}
		}

		// behavior for gallery button
		layoutJCBGroupsGallery.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {	
				if (mediaCount > 0) {
					// launch media gallery
			        startActivity(new Intent(OfflineJCBGroupActivity.this, OfflineJCBGalleryActivity.class));
				}
			}
		});
		
		// behavior for back button
		layoutJCBGroupsBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// prevent multiple clicks
				if (isReturning) {
					// The flag is cleared before the save is posted, so taps during the save are
					// ignored.
					isReturning = false;
					progressBar.setVisibility(View.VISIBLE);

			        //return to MHC list
					SupportUtils.runInBackground(new Runnable() {
						
						@Override
						public void run() {
					  		 // save offline MHC data
							CollectionStore.saveOfflineMHCData();
							// Views may only be changed on the UI thread, so hiding the progress
							// bar is posted back to it.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
									
								}
							});
							// This runs on the worker thread after the save and before navigation.
							// It allows the back button again if this activity is still shown.
							isReturning = true;
					        // CLEAR_TOP finishes the activities above an existing list activity,
					        // including this one, when the list is already in the back stack.
					        startActivity(new Intent(OfflineJCBGroupActivity.this, 
					        JCBMHCListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					
						}
					});
				}
			}
		});
		
		// behavior for camera button
		layoutJCBGroupsCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		        // launch camera
		        startActivity(new Intent(OfflineJCBGroupActivity.this, 
		        JCBCameraActivity.class).putExtra("caller", "com.talnenex.imhc_android.jcb.offline.OfflineJCBGroupActivity"));		        
			}
		});
		
		// display hours dialog upon clicking finish button
		layoutJCBGroupsFinishVHC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// display hours dialog
				HoursDialog hoursDialog = new HoursDialog(AppSession.getCurrentActivity());
				hoursDialog.show();
			}
		});		
			        
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// record activity
		AppSession.recordActivity(this, true);
	}
    
  	/**
  	 * Add Tyre Rows
  	 * Add the first selected red/amber tyre for the position to the groups display.
	 */
	private void addTyreRows(LinearLayout container, int position) {	
				
		// tyre data
	  	ArrayList<Tyre> tyreList = CollectionStore.offlineMHCData.tyreList;
	  	
	  	// get tyre tread mm values
		float redMM = PreferencesStore.getFloat("tyre_tread_red_value");
		// Tread limits in mm. A tyre is listed only when its tread is strictly below the amber
		// value.
		float amberMM = PreferencesStore.getFloat("tyre_tread_amber_value");
	  	
			// The list is filtered by subgroup position and the selected flag. A null or empty
			// list adds no row.
			if (tyreList != null && tyreList.size() > 0){
				
				// loop through all tyres
				for (Tyre t : tyreList) {

						// if position matches and is selected
						if (t.SubGroupPosition == position && t.isTreadSelected) {
						
							// if tread is below amber value
							if (t.Tread < amberMM) {
			
								final LayoutInflater inflater = LayoutInflater.from(AppSession.getCurrentActivity()); 
								View row = inflater.inflate(R.layout.jcb_listview_groups_concern_row, null); 
								RelativeLayout relativeLayoutGroupsConcernRowMainWrapper = (RelativeLayout) row.findViewById(R.id.relativeLayoutGroupsConcernRowMainWrapper);
								TextView textViewGroupsRowDescription = (TextView) row.findViewById(R.id.textViewGroupsConcernRowDescription);
								
								// build description
								String desc = t.TyreName;
								// The float is printed by string concatenation. A tread of 3 shows
								// as "3.0".
								desc += " \u2022 " + MainLabels.getTread() + " " + t.Tread;
								
								// if applicable, append manufacturer
								if (t.Manufacturer != null && !t.Manufacturer.equals("")) {
									desc += " \u2022 " + t.Manufacturer;
								}
								
								// if applicable, append size
								if (t.Size != null && !t.Size.equals("")) {
									desc += " \u2022 " + t.Size;
								}
								
								// if applicable, append pressure
								if (t.TyrePressure >= 0) {
									// A negative pressure is left out. Zero is still shown.
									desc += " \u2022 " + MainLabels.getTyrePressure() + " " + t.TyrePressure;
								}
								
								// if applicable, append tread pattern
								if (t.TreadPattern != null && !t.TreadPattern.equals("")) {
									desc += " \u2022 " + t.TreadPattern;
								}
								
								// set description
								textViewGroupsRowDescription.setText(desc);
								
									// if tread is below red value, set desc bkgnd to red
									if (t.Tread < redMM) {
										// With amber 4.0 and red 2.0, a tread of 1.5 is red, 3.0
										// is amber, and 4.0 is not listed at all. If red is not
										// below amber, every listed tyre is red.
										relativeLayoutGroupsConcernRowMainWrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().
												getColor(R.color.concern_activity_red_concern_status_available));
											
									} else if (t.Tread < amberMM) { // if tread is below amber value, set desc bkgnd to amber
										relativeLayoutGroupsConcernRowMainWrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().
												getColor(R.color.concern_activity_amber_concern_status_available));
									}

								// Only the first qualifying tyre per position is added. Any later
								// ones are ignored.
								container.addView(row);
								
								// only the first matching tyre is shown
								return;
							}
						}
				}
			}
	}
	
}
