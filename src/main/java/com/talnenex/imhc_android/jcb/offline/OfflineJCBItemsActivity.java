/*
 * Shows the items of the currently selected group as a vertical list, with each item row followed
 * by one row for every completed concern of that item. onCreate builds the screen and fills the
 * list once, and each later onResume rebuilds the rows and recomputes the footer that counts
 * completed standard items. The screens share state through static fields of CollectionStore:
 * selectedGroup is read here and must already be set, selectedItem or selectedConcern is set just
 * before the matching screen is started, and selectedGroup.isGroupCompleted is written from the
 * footer count.
 */
package com.talnenex.imhc_android.jcb.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBBaseActivity;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.models.Collections.JCBItemList;
import com.talnenex.imhc_android.jcb.models.JCBConcern;
import com.talnenex.imhc_android.jcb.models.JCBItem;
import com.talnenex.imhc_android.jcb.models.JCBSubGroup;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;

public class OfflineJCBItemsActivity extends JCBBaseActivity {
	private LinearLayout itemsContainer;
	private TextView countText;
	private RelativeLayout countWrapper;
	/**
	 * Lets onResume tell its first call, which comes right after onCreate has already filled the
	 * list, from later returns that need a rebuild.
	 */
	private boolean resumed = false;

	/**
	 * Filled from the group's subgroups on the first populateItems call and then reused, both for
	 * rebuilding rows and for the footer counts in onResume.
	 */
	private JCBItemList items = new JCBItemList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppSession.recordActivity(this, false);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, or Android throws, so this order
		// must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.jcb_activity_items);

		this.itemsContainer = (LinearLayout) findViewById(R.id.linearLayoutJCBItems);

		this.countText = (TextView) findViewById(R.id.textViewJCBItemsStandardItemCount);
		this.countWrapper = (RelativeLayout) findViewById(R.id.relativeLayoutJCBItemsStandardItemCount);

		((TextView) findViewById(R.id.textViewJCBItemsBackButton))
				.setText(MainLabels.getBack());
		((RelativeLayout) findViewById(R.id.relativeLayoutJCBItemsBackButton))
				.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the group screen as a new activity; this screen is not finished here.
				startActivity(new Intent(OfflineJCBItemsActivity.this,
						OfflineJCBGroupActivity.class));
			}
		});

		((TextView) findViewById(R.id.textViewJCBItemsLabel))
				.setText(CollectionStore.selectedGroup.GroupDesc);

		// Fills the rows after the label is set; selectedGroup must be non-null, since the label
		// and the item collection both read it.
		this.populateItems();
	}

	private void populateItems() {
        LayoutInflater inflater;
        View itemView;
        View concernView;
        RelativeLayout selectTypeView;
        TextView textView;

        // Collect the items of all subgroups of the selected group only once
        if (this.items.isEmpty()) {
            for (JCBSubGroup subGroup : CollectionStore.selectedGroup.SubGroupList) {
                this.items.addAll(subGroup.SubGroupItemList);
            }
        }

        // Each pass inflates one item row and then the rows for that item's completed concerns, so
        // the container ends up interleaved as item, its concerns, next item, and so on.
        for (final JCBItem item : this.items) {
            inflater = getLayoutInflater();
            itemView = inflater.inflate(this.getResources().getLayout(
                    R.layout.jcb_listview_item_row), null);

            textView = (TextView) itemView.findViewById(R.id.textViewJCBItemRowName);
            selectTypeView = (RelativeLayout) itemView
                    .findViewById(R.id.relativeLayoutJCBItemRowCheckType);

            textView.setText(item.ItemDesc);

            // An item counts as completed as soon as any one of its concerns is completed; an item
            // with no concerns stays incomplete.
            boolean isCompleted = false;
            for (JCBConcern concern : item.ItemConcernList) {
                if (concern.isConcernCompleted == true) {
                    isCompleted = true;
                    break;
                }
            }

            // A Standard item with a completed concern gets the completed bar colour and a
            // Standard item without one gets the mandatory colour. Every other check type gets the
            // normal colour, whatever its concerns are.
            if (item.ItemCheckType.equals("Standard")
                    && isCompleted == true) {
                selectTypeView.setBackgroundColor(this.getResources()
                        .getColor(R.color.groups_left_bar_completed));
            } else if (item.ItemCheckType.equals("Standard")
                    && isCompleted == false) {
                selectTypeView.setBackgroundColor(this.getResources()
                        .getColor(R.color.groups_left_bar_mandatory));
            } else {
                selectTypeView.setBackgroundColor(this.getResources()
                        .getColor(R.color.groups_left_bar_normal));
            }

            itemView.setBackgroundResource(R.drawable.listview_border_bottom);
            // The click handler reads the item back from the view's tag to set
            // CollectionStore.selectedItem before the concern list opens.
            itemView.setTag(item);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CollectionStore.selectedItem = (JCBItem) v.getTag();

                    startActivity(new Intent(OfflineJCBItemsActivity.this,
                            OfflineJCBConcernListActivity.class));
                }
            });

            itemsContainer.addView(itemView);

            // Only completed concerns get a row, and they appear in the same order as in
            // ItemConcernList.
            for (final JCBConcern concern : item.ItemConcernList) {

                if (concern.isConcernCompleted == true) {
                    inflater = getLayoutInflater();
                    concernView = inflater
                            .inflate(
                                    this.getResources()
                                            .getLayout(
                                                    R.layout.jcb_listview_concern_row),
                                    null);
                    concernView.setTag(concern);
                    concernView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            CollectionStore.selectedConcern = (JCBConcern) v
                                    .getTag();

                            // The false extra tells the concern screen it was opened from this
                            // items list, not from the concern list.
                            startActivity(new Intent(
                                    OfflineJCBItemsActivity.this,
                                    OfflineJCBConcernActivity.class)
                                    .putExtra(
                                            "isFromConcernList",
                                            false));
                        }
                    });

                    RelativeLayout concernRowWrapper = (RelativeLayout) concernView
                            .findViewById(R.id.relativeLayoutJCBConcernRowWrapper);
                    TextView concernNameView = (TextView) concernView
                            .findViewById(R.id.textViewJCBConcernRowName);

                    String descText = concern.ConcernDesc;

                    // A non-empty note is appended after a bullet, so a description "Scratch" with
                    // note "rear door" shows as "Scratch • rear door".
                    if (concern.Note != null && !concern.Note.equals("")) {
                        descText += " \u2022 " + concern.Note;
                    }

                    concernNameView.setText(descText);

                    // Red, Amber and Green each pick their own colour, and any other status falls
                    // back to the green colour. OfflineStatus must be non-null, because equals is
                    // called on it.
                    if (concern.OfflineStatus.equals("Red")) {
                        concernRowWrapper.setBackgroundColor(this
                                .getResources()
                                .getColor(
                                        R.color.concern_activity_red_concern_status_available));
                    } else if (concern.OfflineStatus.equals("Amber")) {
                        concernRowWrapper.setBackgroundColor(this
                                .getResources()
                                .getColor(
                                        R.color.concern_activity_amber_concern_status_available));
                    } else if (concern.OfflineStatus.equals("Green")) {
                        concernRowWrapper.setBackgroundColor(this
                                .getResources()
                                .getColor(
                                        R.color.concern_activity_green_concern_status_available));
                    } else {
                        concernRowWrapper.setBackgroundColor(this
                                .getResources()
                                .getColor(
                                        R.color.concern_activity_green_concern_status_available));
                    }

                    itemsContainer.addView(concernView);
                }
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppSession.recordActivity(this, true);

		// On a return from another screen the rows are cleared and rebuilt so they reflect
		// concerns completed meanwhile. A container that was left empty is not rebuilt.
		if (resumed == true) {
			if (itemsContainer.getChildCount() > 0) {
				itemsContainer.removeAllViews();
				populateItems();
			}
		}

		resumed = true;

		// For a mandatory group the footer counts only Standard items, using the same
		// any-concern-completed rule as the row colours.
		if (CollectionStore.selectedGroup.isGroupMandatory == true) {
			int totalMandatoryCount = 0;
			int completedMandatoryCount = 0;

			for (JCBItem item : this.items) {
				if (item.ItemCheckType.equals("Standard")) {
					totalMandatoryCount++;

					boolean isCompleted = false;
					for (JCBConcern concern : item.ItemConcernList) {
						if (concern.isConcernCompleted == true) {
							isCompleted = true;
							break;
						}
					}

					if (isCompleted == true) {
						completedMandatoryCount++;
					}
				}
			}

			// With 3 Standard items of which 2 have a completed concern, the footer reads "2 of 3"
			// (using the translated "of") and the group is marked incomplete. With 3 of 3, or with
			// no Standard items at all (0 equals 0), it reads Done, the group is marked completed
			// and tapping the footer returns to the groups.
			if (completedMandatoryCount == totalMandatoryCount) {
				countText.setText(MainLabels.getDone());
				CollectionStore.selectedGroup.isGroupCompleted = true;

				this.countWrapper.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(OfflineJCBItemsActivity.this,
								OfflineJCBGroupActivity.class));
					}
				});
			} else {
				countText.setText(String.format("%s %s %s",
						completedMandatoryCount, MainLabels.getOf(),
						totalMandatoryCount));
				CollectionStore.selectedGroup.isGroupCompleted = false;
				// A Done from an earlier resume no longer leads back to the groups.
				this.countWrapper.setOnClickListener(null);
			}
		} else {
			// A group that is not mandatory always shows Done with a footer that leads back to the
			// groups, and its isGroupCompleted flag is left as it was.
			countText.setText(MainLabels.getDone());

			this.countWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OfflineJCBItemsActivity.this,
							OfflineJCBGroupActivity.class));
				}
			});
		}
	}

}
