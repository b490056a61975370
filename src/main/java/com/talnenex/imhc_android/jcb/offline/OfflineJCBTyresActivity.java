/*
 * Runs the tyre inspection screen of an offline check: four tyres drawn on a chassis, each with a
 * tread value, a pressure, a manufacturer, a size, a tread pattern and concerns per item. The Tyre
 * objects live in CollectionStore.offlineMHCData.tyreList and the sub groups in
 * CollectionStore.selectedGroup, so entered data outlives this activity; loadTyres creates the
 * list on first use and otherwise rebinds the stored tyres to the fresh views. List index 0, 1, 2
 * and 3 is paired with the top-left, top-right, bottom-right and bottom-left views, and
 * SubGroupPosition 1 to 4 picks the sub group and triangle in that same order. Every edit writes
 * into selectedTyre and then calls refreshUi, which recolours the status triangles grey, blue or
 * green and resets the section styles; validateTyres paints red triangles and error styles when
 * the complete button is pressed. onCreate must bind the views, then run setupLayoutListeners
 * before loadTyres, then setupListeners.
 */
package com.talnenex.imhc_android.jcb.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBBaseActivity;
import com.talnenex.imhc_android.jcb.JCBCameraActivity;
import com.talnenex.imhc_android.jcb.dialogs.TyreSearchDialog;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.models.Collections.TyreConcernList;
import com.talnenex.imhc_android.jcb.models.Collections.TyreList;
import com.talnenex.imhc_android.jcb.models.JCBConcern;
import com.talnenex.imhc_android.jcb.models.JCBItem;
import com.talnenex.imhc_android.jcb.models.JCBSubGroup;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.Tyre;
import com.talnenex.imhc_android.jcb.models.TyreConcern;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;

import java.util.ArrayList;

public class OfflineJCBTyresActivity extends JCBBaseActivity
{
	/**
	 * When true, the next refreshUi repaints the triangle of every tyre rather than only the
	 * selected one. copyToAllTyres and a failing validateTyres set it, and refreshUi clears it.
	 */
	private boolean refreshPending;
	/**
	 * Tread limits from preferences, compared with strict less-than. With red 2 and amber 4, a
	 * tread of 1.5 is red, 3.0 is amber and exactly 4.0 is green.
	 */
	private float redThreshold;
	private float amberThreshold;
	/**
	 * Upper bound of the whole-number tread picker; the tenths picker is fixed at 0 to 9.
	 */
	private int maxTread;
	/**
	 * When true, a tyre counts as complete or valid only once a tread value has been picked,
	 * tracked by isTreadSelected.
	 */
	private boolean treadMandatory;
	/**
	 * Used by the scaling helpers: left and right sizes scale by screenWidth, top and bottom
	 * paddings and margins by screenHeight.
	 */
	private static int screenWidth, screenHeight;
	/**
	 * Sub group of the tyre on screen. Its SubGroupItemList feeds the item rows, the concern rows
	 * and the concern search in toggleConcern.
	 */
	private JCBSubGroup selectedGroup;
	/**
	 * Sub groups found by SubGroupPosition 1, 2, 3 and 4 in loadTyres. A position that does not
	 * occur leaves its field null.
	 */
	private JCBSubGroup frontGroup, topRightGroup, bottomRightGroup, bottomLeftGroup;
	private LinearLayout mainContainer;
	private RelativeLayout tyresContainer, touchOverlay;
	private LinearLayout itemsContainer, concernsContainer;
	private TextView tyreNameView, frontLabel, roofLabel;
	private Button copyToAllButton;
	private ImageView frontLeftTyre, frontRightTyre, rearLeftTyre, rearRightTyre;
	private RelativeLayout frontLeftLayout, rearLeftLayout, frontRightLayout, rearRightLayout;
	/**
	 * Per-tyre panels. selectTyre hides the previously chosen panel and shows the new one.
	 */
	private RelativeLayout topLeftInfo, topRightInfo, bottomLeftInfo, bottomRightInfo;
	/**
	 * Concern markers per corner. updateTyreImage shows the orange and red ones only while the
	 * tyre holds a concern of that colour, and updateTreadDisplay uses the green one to show the
	 * tread value.
	 */
	private RelativeLayout topLeftGreenConcern, topLeftOrangeConcern, topLeftRedConcern;
	private RelativeLayout topRightGreenConcern, topRightOrangeConcern, topRightRedConcern;
	private RelativeLayout bottomLeftGreenConcern, bottomLeftOrangeConcern, bottomLeftRedConcern;
	private RelativeLayout bottomRightGreenConcern, bottomRightOrangeConcern, bottomRightRedConcern;
	private TextView topLeftGreenOval, topLeftOrangeOval, topLeftRedOval;
	private TextView topRightGreenOval, topRightOrangeOval, topRightRedOval;
	private TextView bottomLeftGreenOval, bottomLeftOrangeOval, bottomLeftRedOval;
	private TextView bottomRightGreenOval, bottomRightOrangeOval, bottomRightRedOval;
	/**
	 * Photo and video markers per tyre, made visible by refreshMediaCounts when the offline media
	 * list holds matching items.
	 */
	private ImageView frontLeftPhoto, frontLeftVideo, frontRightPhoto, frontRightVideo;
	private ImageView rearLeftPhoto, rearLeftVideo, rearRightPhoto, rearRightVideo;
	private RelativeLayout backButtonLayout, saveLayout;
	private TextView backButtonLabel, saveButtonLabel;
	private TextView treadMeasurementLabel;
	private RelativeLayout cameraLayout, cameraPhotoLayout;
	private TextView photoCount, videoCount;
	/**
	 * Status triangles. The tag of each holds the last colour painted (Grey, Blue, Green or Red),
	 * which updateTyreTriangle reads to detect a change from blue to green.
	 */
	private ImageView topLeftTriangle, topRightTriangle, bottomLeftTriangle, bottomRightTriangle;
	private TextView topLeftTriangleLabel, topRightTriangleLabel, bottomLeftTriangleLabel, bottomRightTriangleLabel;
	private RelativeLayout treadLayout, treadTitleLayout;
	private TextView treadTitle;
	private TextView pressureTitle;
	private EditText pressureInput;
	private RelativeLayout manufacturerLayout, sizeLayout, treadPatternLayout;
	private RelativeLayout manufacturerTitleLayout, sizeTitleLayout, treadPatternTitleLayout;
	private TextView manufacturerTitle;
	private TextView manufacturerValue;
	private TextView sizeTitle;
	private TextView sizeValue;
	private TextView treadPatternTitle;
	private TextView treadPatternValue;
	/**
	 * The left picker holds the whole part of the tread and the right one the tenths digit.
	 * makeTread joins them, and treadWhole and treadDecimal split a stored value back.
	 */
	private NumberPicker treadLeftPicker, treadRightPicker;
	private RelativeLayout itemsLayout, itemsTitleLayout;
	private TextView itemsTitle;
	private TextView concernsTitle;
	/**
	 * Arrow of the highlighted item row, hidden when the user picks another row.
	 */
	private ImageView lastSelectedArrow;
	
	// For the currently selected tyre
	private Tyre selectedTyre;
    /**
     * Panel currently shown. selectTyre does nothing when asked for the layout already stored
     * here, so tapping the selected tyre again does not refill its fields.
     */
    private RelativeLayout selectedTyreLayout;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppSession.recordActivity(this, false);

		// Screen setup
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, because Android throws once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jcb_activity_tyres);

		// Reads the size of the activity AppSession reports as current. screenWidth and
		// screenHeight are static, so all instances share the last values read.
		loadScreenSize();

		// Thresholds, the tread range and the mandatory flag are read once here, so preference
		// changes take effect the next time this screen is created.
		redThreshold = PreferencesStore.getFloat("tyre_tread_red_value");
		amberThreshold = PreferencesStore.getFloat("tyre_tread_amber_value");
		maxTread = PreferencesStore.getInt("tyre_tread_max_value");
		treadMandatory = PreferencesStore.getBoolean("tyre_tread_measurement_mandatory");
		
		mainContainer = (LinearLayout)findViewById(R.id.linearLayoutMainContainer);
		tyresContainer = (RelativeLayout)findViewById(R.id.relativeLayoutJCBTyresContainer);
		touchOverlay = (RelativeLayout)findViewById(R.id.relativeLayoutDummy);
		frontLabel = (TextView)findViewById(R.id.textViewChassisFront);
		roofLabel = (TextView)findViewById(R.id.textViewRoof);
		tyreNameView = (TextView)findViewById(R.id.textViewTyreType);
		itemsContainer = (LinearLayout)findViewById(R.id.linearLayoutTyreItemsContainer);
		concernsContainer = (LinearLayout)findViewById(R.id.linearLayoutTyreConcernsContainer);
		copyToAllButton = (Button)findViewById(R.id.buttonListItemTyreDetailsCopyToAll);
		
		// Tyres
		frontLeftTyre = (ImageView)findViewById(R.id.imageViewFrontLeftTyre); 
		frontLeftLayout = (RelativeLayout)findViewById(R.id.relativeLayoutFrontLeftTyre);
		topLeftInfo = (RelativeLayout)findViewById(R.id.relativeLayoutTopLeftTyreInfo);
		
		topLeftGreenConcern = (RelativeLayout)findViewById(R.id.relativeLayoutTopLeftGreenConcern);
		topLeftOrangeConcern = (RelativeLayout)findViewById(R.id.relativeLayoutTopLeftOrangeConcern);
		topLeftRedConcern = (RelativeLayout)findViewById(R.id.relativeLayoutTopLeftRedConcern);
		topLeftGreenOval = (TextView)findViewById(R.id.textViewTopLeftOvalGreen);
		topLeftOrangeOval = (TextView)findViewById(R.id.textViewTopLeftOvalOrange);
		topLeftRedOval = (TextView)findViewById(R.id.textViewTopLeftOvalRed);
		frontLeftPhoto = (ImageView)findViewById(R.id.imageViewFrontLeftTyrePhoto);
		frontLeftVideo = (ImageView)findViewById(R.id.imageViewFrontLeftTyreVideo);
		
		frontRightTyre = (ImageView)findViewById(R.id.imageViewFrontRightTyre);
		frontRightLayout = (RelativeLayout)findViewById(R.id.relativeLayoutFrontRightTyre);
		topRightInfo = (RelativeLayout)findViewById(R.id.relativeLayoutTopRightTyreInfo);
		topRightGreenConcern = (RelativeLayout)findViewById(R.id.relativeLayoutTopRightGreenConcern);
		topRightOrangeConcern = (RelativeLayout)findViewById(R.id.relativeLayoutTopRightOrangeConcern);
		topRightRedConcern = (RelativeLayout)findViewById(R.id.relativeLayoutTopRightRedConcern);
		topRightGreenOval = (TextView)findViewById(R.id.textViewTopRightOvalGreen);
		topRightOrangeOval = (TextView)findViewById(R.id.textViewTopRightOvalOrange);
		topRightRedOval = (TextView)findViewById(R.id.textViewTopRightOvalRed);
		frontRightPhoto = (ImageView)findViewById(R.id.imageViewFrontRightTyrePhoto);
		frontRightVideo = (ImageView)findViewById(R.id.imageViewFrontRightTyreVideo);
		
		rearLeftTyre = (ImageView)findViewById(R.id.imageViewRearLeftTyre); 
		rearLeftLayout = (RelativeLayout)findViewById(R.id.relativeLayoutRearLeftTyre);
		bottomLeftInfo = (RelativeLayout)findViewById(R.id.relativeLayoutBottomLeftTyreInfo);
		bottomLeftGreenConcern = (RelativeLayout)findViewById(R.id.relativeLayoutBottomLeftGreenConcern);
		bottomLeftOrangeConcern = (RelativeLayout)findViewById(R.id.relativeLayoutBottomLeftOrangeConcern);
		bottomLeftRedConcern = (RelativeLayout)findViewById(R.id.relativeLayoutBottomLeftRedConcern);
		bottomLeftGreenOval = (TextView)findViewById(R.id.textViewBottomLeftOvalGreen);
		bottomLeftOrangeOval = (TextView)findViewById(R.id.textViewBottomLeftOvalOrange);
		bottomLeftRedOval = (TextView)findViewById(R.id.textViewBottomLeftOvalRed);
		rearLeftPhoto = (ImageView)findViewById(R.id.imageViewRearLeftTyrePhoto);
		rearLeftVideo = (ImageView)findViewById(R.id.imageViewRearLeftTyreVideo);
		
		rearRightTyre = (ImageView)findViewById(R.id.imageViewRearRightTyre);
		rearRightLayout = (RelativeLayout)findViewById(R.id.relativeLayoutRearRightTyre);
		bottomRightInfo = (RelativeLayout)findViewById(R.id.relativeLayoutBottomRightTyreInfo);
		bottomRightGreenConcern = (RelativeLayout)findViewById(R.id.relativeLayoutBottomRightGreenConcern);
		bottomRightOrangeConcern = (RelativeLayout)findViewById(R.id.relativeLayoutBottomRightOrangeConcern);
		bottomRightRedConcern = (RelativeLayout)findViewById(R.id.relativeLayoutBottomRightRedConcern);
		bottomRightGreenOval = (TextView)findViewById(R.id.textViewBottomRightOvalGreen);
		bottomRightOrangeOval = (TextView)findViewById(R.id.textViewBottomRightOvalOrange);
		bottomRightRedOval = (TextView)findViewById(R.id.textViewBottomRightOvalRed);
		rearRightPhoto = (ImageView)findViewById(R.id.imageViewRearRightTyrePhoto);
		rearRightVideo = (ImageView)findViewById(R.id.imageViewRearRightTyreVideo);

		backButtonLayout = (RelativeLayout)findViewById(R.id.relativeLayoutJCBTyresBackButton);
		saveLayout = (RelativeLayout)findViewById(R.id.relativeLayoutSaveWrapper);
		backButtonLabel = (TextView)findViewById(R.id.textViewJCBTyresBackButton);
		treadMeasurementLabel = (TextView)findViewById(R.id.textViewJCBTyresLabel);
		// The camera image itself gets no listener; taps are handled by cameraLayout and
		// cameraPhotoLayout.
		ImageView imageViewCameraButton = (ImageView)findViewById(R.id.imageViewJCBTyresCameraButton);
		cameraLayout = (RelativeLayout)findViewById(R.id.relativeLayoutCameraWrapper);
		cameraPhotoLayout = (RelativeLayout)findViewById(R.id.relativeLayoutCameraPhotoWrapper);
		saveButtonLabel = (TextView)findViewById(R.id.textViewJCBTyresSaveButton);
		photoCount = (TextView)findViewById(R.id.txtImageJCBGalleryCount);
		videoCount = (TextView)findViewById(R.id.txtVideoJCBGalleryCount);
		
		topLeftTriangle = (ImageView)findViewById(R.id.imageViewTriangleTopLeft);
		topLeftTriangleLabel = (TextView)findViewById(R.id.textViewTopLeftTriangle);
		topRightTriangle = (ImageView)findViewById(R.id.imageViewTriangleTopRight);
		topRightTriangleLabel = (TextView)findViewById(R.id.textViewTopRightTriangle);
		bottomLeftTriangle = (ImageView)findViewById(R.id.imageViewTriangleBottomLeft);
		bottomLeftTriangleLabel = (TextView)findViewById(R.id.textViewBottomLeftTriangle);
		bottomRightTriangle = (ImageView)findViewById(R.id.imageViewTriangleBottomRight);
		bottomRightTriangleLabel = (TextView)findViewById(R.id.textViewBottomRightTriangle);
		
		// Tyre-specific
		treadLayout = (RelativeLayout)findViewById(R.id.relativeLayoutTyreTread);
		treadTitleLayout = (RelativeLayout)findViewById(R.id.relativeLayoutTitleTyreTread);
		treadTitle = (TextView)findViewById(R.id.textViewTitleTyreTread);
		treadLeftPicker = (NumberPicker)findViewById(R.id.numberPickerTyreTreadLeft);
		treadRightPicker = (NumberPicker)findViewById(R.id.numberPickerTyreTreadRight);
		manufacturerLayout = (RelativeLayout)findViewById(R.id.relativeLayoutTyreManufacturer);
		manufacturerTitleLayout = (RelativeLayout)findViewById(R.id.relativeLayoutTitleTyreManufacturer);
		manufacturerTitle = (TextView)findViewById(R.id.textViewTitleTyreManufacturer);
		manufacturerValue = (TextView)findViewById(R.id.textViewTyreManufacturer);
		sizeLayout = (RelativeLayout)findViewById(R.id.relativeLayoutTyreSize);
		sizeTitleLayout = (RelativeLayout)findViewById(R.id.relativeLayoutTitleTyreSize);
		sizeTitle = (TextView)findViewById(R.id.textViewTitleTyreSize);
		sizeValue = (TextView)findViewById(R.id.textViewTyreSize);
		// The pressure layouts stay local because pressure has no error style, so neither
		// refreshUi nor validateTyres restyles them.
		RelativeLayout pressureLayout = (RelativeLayout)findViewById(R.id.relativeLayoutTyrePressure);
		RelativeLayout pressureTitleLayout = (RelativeLayout)findViewById(R.id.relativeLayoutTitleTyrePressure);
		pressureTitle = (TextView)findViewById(R.id.textViewTitleTyreTyrePressure);
		pressureInput = (EditText)findViewById(R.id.editTextTyrePressure);
		treadPatternLayout = (RelativeLayout)findViewById(R.id.relativeLayoutTyreTreadPattern);
		treadPatternTitleLayout = (RelativeLayout)findViewById(R.id.relativeLayoutTitleTyreTreadPattern);
		treadPatternTitle = (TextView)findViewById(R.id.textViewTitleTyreTreadPattern);
		treadPatternValue = (TextView)findViewById(R.id.textViewTyreTreadPattern);
		itemsLayout = (RelativeLayout)findViewById(R.id.relativeLayoutTyreItems);
		itemsTitleLayout = (RelativeLayout)findViewById(R.id.relativeLayoutTitleTyreItems);
		itemsTitle = (TextView)findViewById(R.id.textViewTitleTyreItems);
		concernsTitle = (TextView)findViewById(R.id.textViewTitleTyreConcerns);

		
		// Order matters. setupLayoutListeners gives the pickers their ranges and adds the pressure
		// watcher before loadTyres calls selectTyre, which sets picker values (NumberPicker keeps
		// values inside its range) and fills the pressure box through that watcher.
		setupLayoutListeners();
		loadTyres();
		setupListeners();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Records whether the group is complete without showing errors. With showErrors false,
		// validateTyres paints nothing and never switches tyre, so leaving by back, by completing
		// or by the system always updates isGroupCompleted.
		completeGroup(false);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		AppSession.recordActivity(this, true);

		// Media may have been added in the camera screen started from here, so counts and markers
		// are rebuilt on each return.
		refreshMediaCounts();
	}

    private void setupListeners()
    {
    	saveButtonLabel.setText(MainLabels.getComplete());
    	backButtonLabel.setText(MainLabels.getBack());
    	
    	// Back returns to the group screen and finishes this one; onPause still runs on the way
    	// out and stores the completion flag.
    	backButtonLayout.setOnClickListener(new OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(OfflineJCBTyresActivity.this, OfflineJCBGroupActivity.class);
				startActivity(intent);
				finish();
			}
    	});

    	// Complete validates with errors shown, and the screen is left only when every tyre
    	// passes.
    	saveLayout.setOnClickListener(new OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				completeGroup(true);
			}
    	});
    }
    
    private void loadTyres()
    {
    	// True only when the tyre list did not exist yet. A stored list means this screen was
    	// opened before, and its tyres are repainted from their saved state below.
    	boolean firstLoad = false;

    	// On the first load, create a tyre for each sub group of the selected group
    	if(CollectionStore.offlineMHCData.tyreList == null)
    	{
    		CollectionStore.offlineMHCData.tyreList = new TyreList();
    		firstLoad = true;
    		
    		// One Tyre per sub group, in SubGroupList order, so that order must match the
    		// index-to-corner pairing used below. get(0) requires every sub group to have at least
    		// one item. A pressure of -1 marks no value, and the rest of the class tests for it
    		// with >= 0.
    		for(JCBSubGroup subGroup : CollectionStore.selectedGroup.SubGroupList)
    		{
    			Tyre tyre = new Tyre();
    			tyre.GroupID = CollectionStore.selectedGroup.GroupID;
    			tyre.SubGroupID = subGroup.SubGroupID;
    			tyre.SubGroupPosition = subGroup.SubGroupPosition;
    			tyre.TyreName = subGroup.SubGroupDesc;
    			tyre.LastSelectedItemID = subGroup.SubGroupItemList.get(0).ItemID;
    			tyre.TyreConcernList = new TyreConcernList();
    			tyre.TyrePressure = -1;
    			CollectionStore.offlineMHCData.tyreList.add(tyre);
    		}
    	}
		 
    	// Matched by SubGroupPosition rather than list order. These fields drive the item lists,
    	// the triangle checks and tyre selection; positions outside 1 to 4 are ignored.
    	for(JCBSubGroup subGroup : CollectionStore.selectedGroup.SubGroupList)
    	{
    		if(subGroup.SubGroupPosition == 1)
    		{
    			this.frontGroup = subGroup;
    		}
    		else if(subGroup.SubGroupPosition == 2)
    		{
    			this.topRightGroup = subGroup;
    		}
    		else if(subGroup.SubGroupPosition == 3)
    		{
    			this.bottomRightGroup = subGroup;
    		}
    		else if(subGroup.SubGroupPosition == 4)
    		{
    			this.bottomLeftGroup = subGroup;
    		}
    	}
    	
    	// Bind the views of each tyre
    	Tyre tyre1 = CollectionStore.offlineMHCData.tyreList.get(0);
    	Tyre tyre2 = CollectionStore.offlineMHCData.tyreList.get(1);
    	// Index 3 goes with the bottom-left views and index 2 with the bottom-right ones, matching
    	// the selection code where index 2 is bottom-right and 3 is bottom-left. The list needs at
    	// least four tyres.
    	Tyre tyre3 = CollectionStore.offlineMHCData.tyreList.get(3);
    	Tyre tyre4 = CollectionStore.offlineMHCData.tyreList.get(2);
    	
		// Views are bound on every load because the Tyre objects outlive this activity while its
		// views do not. updateTyreImage and updateTreadDisplay reach the views only through these
		// Tyre fields.
		tyre1.relativeLayoutGreenConcern = topLeftGreenConcern;
		tyre1.imageViewTyreGreenOval = (ImageView)findViewById(R.id.imageViewTopLeftTyreGreenOval);
		tyre1.textViewOvalGreen = topLeftGreenOval;
		tyre1.relativeLayoutOrangeConcern = topLeftOrangeConcern;
		tyre1.textViewOvalOrange = topLeftOrangeOval;
		tyre1.relativeLayoutRedConcern = topLeftRedConcern;
		tyre1.textViewOvalRed = topLeftRedOval;
		tyre1.imageViewTyre = frontLeftTyre;

		tyre2.relativeLayoutGreenConcern = topRightGreenConcern;
		tyre2.imageViewTyreGreenOval = (ImageView)findViewById(R.id.imageViewTopRightTyreGreenOval);
		tyre2.textViewOvalGreen = topRightGreenOval;
		tyre2.relativeLayoutOrangeConcern = topRightOrangeConcern;
		tyre2.textViewOvalOrange = topRightOrangeOval;
		tyre2.relativeLayoutRedConcern = topRightRedConcern;
		tyre2.textViewOvalRed = topRightRedOval;
		tyre2.imageViewTyre = frontRightTyre;

		tyre3.relativeLayoutGreenConcern = bottomLeftGreenConcern;
		tyre3.imageViewTyreGreenOval = (ImageView)findViewById(R.id.imageViewBottomLeftTyreGreenOval);
		tyre3.textViewOvalGreen = bottomLeftGreenOval;
		tyre3.relativeLayoutOrangeConcern = bottomLeftOrangeConcern;
		tyre3.textViewOvalOrange = bottomLeftOrangeOval;
		tyre3.relativeLayoutRedConcern = bottomLeftRedConcern;
		tyre3.textViewOvalRed = bottomLeftRedOval;
		tyre3.imageViewTyre = rearLeftTyre;

		tyre4.relativeLayoutGreenConcern = bottomRightGreenConcern;
		tyre4.imageViewTyreGreenOval = (ImageView)findViewById(R.id.imageViewBottomRightTyreGreenOval);
		tyre4.textViewOvalGreen = bottomRightGreenOval;
		tyre4.relativeLayoutOrangeConcern = bottomRightOrangeConcern;
		tyre4.textViewOvalOrange = bottomRightOrangeOval;
		tyre4.relativeLayoutRedConcern = bottomRightRedConcern;
		tyre4.textViewOvalRed = bottomRightRedOval;
		tyre4.imageViewTyre = rearRightTyre;

    	// On a reload, each tyre's image, triangle and tread oval are rebuilt from stored data.
    	// updateTreadDisplay gets false because selectedTyre is still null here: no tyre equals
    	// it, so stored Tread values are kept, and the repaint of selectedTyre is skipped.
    	if(!firstLoad)
    	{
			for(Tyre tyre: CollectionStore.offlineMHCData.tyreList)
			{
				updateTyreImage(tyre);
				updateTyreTriangle(tyre);
				
				if(tyre.isTreadSelected)
				{
					updateTreadDisplay(tyre.Tread, tyre, false);
				}
			}
    	}
    	
		// Select the default tyre
		RelativeLayout selectedLayout = topLeftInfo;
		JCBSubGroup selectedSubGroup = frontGroup;
		// Tyre 0 is the default. Otherwise the first tyre flagged isTyreSelected wins; selectTyre
		// keeps that flag on the Tyre objects, so the screen reopens on the last tyre viewed.
		// Index 1 is top-right, 2 is bottom-right and 3 is bottom-left.
		int tyreIndex = 0;
		for(int i = 0; i < CollectionStore.offlineMHCData.tyreList.size(); i++)
		{
			Tyre tyre = CollectionStore.offlineMHCData.tyreList.get(i);
			
			if(tyre.isTyreSelected)
			{
				if(i == 1)
				{
					selectedLayout = topRightInfo;
					selectedSubGroup = topRightGroup;
				}
				else if(i == 2)
				{
					selectedLayout = bottomRightInfo;
					selectedSubGroup = bottomRightGroup;
				}
				else if(i == 3)
				{
					selectedLayout = bottomLeftInfo;
					selectedSubGroup = bottomLeftGroup;
				}
				
				tyreIndex = i;
				break;
			}
		}
		
		// selectedTyreLayout is still null at this point, so selectTyre always runs in full here.
		selectTyre(selectedLayout, tyreIndex, selectedSubGroup);
    }
    
    private void setupLayoutListeners()
    {
        // Scaling needs the measured width of the tyre container, which exists only after layout.
        // This listener therefore runs on the first global layout and removes itself at the end,
        // so the sizes are not applied again on later layouts.
        tyresContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                int width = tyresContainer.getWidth();
                
                // Text sizes scale from a reference width of 1024 pixels: on a screen 2048 pixels
                // wide, size 12 becomes 12 / 1024 * 2048 = 24 px.
                OfflineJCBTyresActivity.this.setScaledTextSize(topLeftTriangleLabel, 12);
                OfflineJCBTyresActivity.this.setScaledTextSize(topRightTriangleLabel, 12);
                OfflineJCBTyresActivity.this.setScaledTextSize(bottomLeftTriangleLabel, 12);
                OfflineJCBTyresActivity.this.setScaledTextSize(bottomRightTriangleLabel, 12);
                
                // Triangle label padding
                OfflineJCBTyresActivity.this.setScaledPadding(topLeftTriangleLabel, width, 6, 10, 0, 0);
                OfflineJCBTyresActivity.this.setScaledPadding(topRightTriangleLabel, width, 0, 10, 6, 0);
                OfflineJCBTyresActivity.this.setScaledPadding(bottomLeftTriangleLabel, width, 6, 0, 0, 10);
                OfflineJCBTyresActivity.this.setScaledPadding(bottomRightTriangleLabel, width, 0, 0, 6, 10);
                
				// Top left
                OfflineJCBTyresActivity.this.setScaledSize(findViewById(R.id.imageViewTopLeftTyreGreenOval), width, 25, 25);
                OfflineJCBTyresActivity.this.setScaledSize(findViewById(R.id.imageViewTopLeftTyreOrangeOval), width, 25, 25);
                OfflineJCBTyresActivity.this.setScaledSize(findViewById(R.id.imageViewTopLeftTyreRedOval), width, 25, 25);
                OfflineJCBTyresActivity.this.setScaledTextSize(topLeftGreenOval, 14);
                OfflineJCBTyresActivity.this.setScaledTextSize(topLeftOrangeOval, 14);
                OfflineJCBTyresActivity.this.setScaledTextSize(topLeftRedOval, 14);
                OfflineJCBTyresActivity.this.setScaledMargins(topLeftGreenConcern, width, 1, 5, 0, 0);
                OfflineJCBTyresActivity.this.setScaledMargins(topLeftOrangeConcern, width, 1, 3, 0, 0);
                OfflineJCBTyresActivity.this.setScaledMargins(topLeftRedConcern, width, 1, 3, 0, 0);
                
                // Front left
                OfflineJCBTyresActivity.this.setScaledSize(frontLeftPhoto, width, 20, 20);
                OfflineJCBTyresActivity.this.setScaledSize(frontLeftVideo, width, 20, 20);

				// Top right
                OfflineJCBTyresActivity.this.setScaledSize(findViewById(R.id.imageViewTopRightTyreGreenOval), width, 25, 25);
                OfflineJCBTyresActivity.this.setScaledSize(findViewById(R.id.imageViewTopRightTyreOrangeOval), width, 25, 25);
                OfflineJCBTyresActivity.this.setScaledSize(findViewById(R.id.imageViewTopRightTyreRedOval), width, 25, 25);
                OfflineJCBTyresActivity.this.setScaledTextSize(topRightGreenOval, 14);
                OfflineJCBTyresActivity.this.setScaledTextSize(topRightOrangeOval, 14);
                OfflineJCBTyresActivity.this.setScaledTextSize(topRightRedOval, 14);
                OfflineJCBTyresActivity.this.setScaledMargins(topRightGreenConcern, width, 0, 5, 0, 0);
                OfflineJCBTyresActivity.this.setScaledMargins(topRightOrangeConcern, width, 0, 3, 0, 0);
                OfflineJCBTyresActivity.this.setScaledMargins(topRightRedConcern, width, 0, 3, 0, 0);
                
                // Front right
                OfflineJCBTyresActivity.this.setScaledSize(frontRightPhoto, width, 20, 20);
                OfflineJCBTyresActivity.this.setScaledSize(frontRightVideo, width, 20, 20);

				// Bottom left
                OfflineJCBTyresActivity.this.setScaledSize(findViewById(R.id.imageViewBottomLeftTyreGreenOval), width, 25, 25);
                OfflineJCBTyresActivity.this.setScaledSize(findViewById(R.id.imageViewBottomLeftTyreOrangeOval), width, 25, 25);
                OfflineJCBTyresActivity.this.setScaledSize(findViewById(R.id.imageViewBottomLeftTyreRedOval), width, 25, 25);
                OfflineJCBTyresActivity.this.setScaledTextSize(bottomLeftGreenOval, 14);
                OfflineJCBTyresActivity.this.setScaledTextSize(bottomLeftOrangeOval, 14);
                OfflineJCBTyresActivity.this.setScaledTextSize(bottomLeftRedOval, 14);
                OfflineJCBTyresActivity.this.setScaledMargins(bottomLeftGreenConcern, width, 1, 5, 0, 0);
                OfflineJCBTyresActivity.this.setScaledMargins(bottomLeftOrangeConcern, width, 1, 3, 0, 0);
                OfflineJCBTyresActivity.this.setScaledMargins(bottomLeftRedConcern, width, 1, 3, 0, 0);
                
                // Rear left
                OfflineJCBTyresActivity.this.setScaledSize(rearLeftPhoto, width, 20, 20);
                OfflineJCBTyresActivity.this.setScaledSize(rearLeftVideo, width, 20, 20);

				// Bottom right
                OfflineJCBTyresActivity.this.setScaledSize(findViewById(R.id.imageViewBottomRightTyreGreenOval), width, 25, 25);
                OfflineJCBTyresActivity.this.setScaledSize(findViewById(R.id.imageViewBottomRightTyreOrangeOval), width, 25, 25);
                OfflineJCBTyresActivity.this.setScaledSize(findViewById(R.id.imageViewBottomRightTyreRedOval), width, 25, 25);
                OfflineJCBTyresActivity.this.setScaledTextSize(bottomRightGreenOval, 14);
                OfflineJCBTyresActivity.this.setScaledTextSize(bottomRightOrangeOval, 14);
                OfflineJCBTyresActivity.this.setScaledTextSize(bottomRightRedOval, 14);
                OfflineJCBTyresActivity.this.setScaledMargins(bottomRightGreenConcern, width, 0, 5, 0, 0);
                OfflineJCBTyresActivity.this.setScaledMargins(bottomRightOrangeConcern, width, 0, 3, 0, 0);
                OfflineJCBTyresActivity.this.setScaledMargins(bottomRightRedConcern, width, 0, 3, 0, 0);
                
                // Rear right
                OfflineJCBTyresActivity.this.setScaledSize(rearRightPhoto, width, 20, 20);
                OfflineJCBTyresActivity.this.setScaledSize(rearRightVideo, width, 20, 20);

                tyresContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        
        // This touch overlay captures any taps whilst the textbox is open that aren't on the tyre concerns/items
        touchOverlay.setOnTouchListener(new View.OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// On a press, a focused pressure box loses focus and the keyboard hides. The
				// stored pressure does not change, because the watcher has already written it on
				// each keystroke.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(pressureInput.isFocused()) 
					{
						pressureInput.clearFocus();

						InputMethodManager imm = (InputMethodManager)AppSession.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				
				// Any other focused EditText is handled on every event type: focus moves to
				// mainContainer and then the keyboard hides.
				if(getCurrentFocus() instanceof EditText && pressureInput.isFocused() == false)
				{
					mainContainer.requestFocus();
					InputMethodManager imm = (InputMethodManager)AppSession.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				
				// Returning false means this listener does not consume the touch.
				return false;
			}
        });

		// Each tyre image and each triangle selects its tyre, and the list index and sub group
		// must agree: rear-left is index 3 with bottomLeftGroup, and rear-right is index 2 with
		// bottomRightGroup. refreshUi follows to repaint the triangle and reset error styles.
		frontLeftLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTyre(topLeftInfo, 0, frontGroup);
				refreshUi();
			}
		});

		frontRightLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTyre(topRightInfo, 1, topRightGroup);
				refreshUi();
			}
		});

		rearLeftLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTyre(bottomLeftInfo, 3, bottomLeftGroup);
				refreshUi();
			}
		});

		rearRightLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTyre(bottomRightInfo, 2, bottomRightGroup);
				refreshUi();
			}
		});
		
		// The triangles are a second tap target for the same four selections.
		topLeftTriangle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTyre(topLeftInfo, 0, frontGroup);
				refreshUi();
			}
				
		});

		topRightTriangle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTyre(topRightInfo, 1, topRightGroup);
				refreshUi();
			}
				
		});

		bottomLeftTriangle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTyre(bottomLeftInfo, 3, bottomLeftGroup);
				refreshUi();
			}
				
		});

		bottomRightTriangle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTyre(bottomRightInfo, 2, bottomRightGroup);
				refreshUi();
			}
				
		});

		// The left picker gives the whole part up to maxTread and the right one the tenths digit,
		// so with maxTread 12 the range is 0.0 to 12.9.
		treadLeftPicker.setMinValue(0);
		treadLeftPicker.setMaxValue(maxTread);
		treadRightPicker.setMinValue(0);
		treadRightPicker.setMaxValue(9);

		// Only user changes reach these listeners, since NumberPicker.setValue does not notify, so
		// filling the pickers in selectTyre leaves isTreadSelected alone. A user pick sets it,
		// which lets a chosen 0.0 count as entered. For example, makeTread(3, 5) gives 3.5.
		treadLeftPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				selectedTyre.isTreadSelected = true;
				// Passing true makes updateTreadDisplay store the value and repaint the image and
				// triangle of the selected tyre.
				updateTreadDisplay(makeTread(newVal, treadRightPicker.getValue()), selectedTyre, true);
				refreshUi();
			}
		});

		treadRightPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				selectedTyre.isTreadSelected = true;
				updateTreadDisplay(makeTread(treadLeftPicker.getValue(), newVal), selectedTyre, true);
				refreshUi();
			}
		});
				
		pressureInput.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			// Every edit comes through here and is written into selectedTyre, including setText
			// from selectTyre or from below. A lone "." becomes "0." so it parses; that setText
			// re-enters with "0." and stores 0. Values of 1000 or more are refused by putting back
			// the previous value as a whole number: 32.5 becomes "32", which re-enters and stores
			// 32; with no previous value (-1) the box is emptied. Clearing the box stores -1.
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(s.length() > 0)
				{
					if(s.charAt(0) == '.' && s.length() == 1)
					{
						pressureInput.setText("0.");
						pressureInput.setSelection(pressureInput.getText().length());
					}
					else
					{
						// Float.valueOf throws NumberFormatException on text that is not a number,
						// so this relies on the box accepting numeric input only.
						float tempPressure = Float.valueOf(s.toString());
						
						if(tempPressure < 1000)
						{
							selectedTyre.TyrePressure = tempPressure;
						}
						else
						{
							pressureInput.setText(selectedTyre.TyrePressure >= 0 ? String.valueOf((int)selectedTyre.TyrePressure) : "");
							pressureInput.setSelection(pressureInput.getText().length());
						}
					}
				}
				else
				{
					selectedTyre.TyrePressure = -1;
				}

				refreshUi();
			}
		});

		// Each detail box opens the search dialog with a type key, and openTyreDetail maps that
		// key to the TextView the dialog fills.
		manufacturerLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openTyreDetail("manufacturer");
			}
		});

		sizeLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openTyreDetail("size");
			}
		});

		treadPatternLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openTyreDetail("tread_pattern");
			}
		});

        setScaledTextSize(frontLabel, 18);
        setScaledTextSize(roofLabel, 18);
        
        // Copying needs a manufacturer, size and tread pattern on the selected tyre. The button is
        // visible only then, and copyToAllTyres checks again.
        copyToAllButton.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				copyToAllTyres();
			}
        });

		// Both camera areas start the camera screen for the selected tyre, passing this class name
		// as caller plus the group id, sub group id and tyre name. onResume recounts the media on
		// return.
		cameraLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(OfflineJCBTyresActivity.this, JCBCameraActivity.class);
				intent.putExtra("caller", "com.talnenex.imhc_android.jcb.offline.OfflineJCBTyresActivity");
				intent.putExtra("groupID", selectedTyre.GroupID);
				intent.putExtra("subGroupID", selectedTyre.SubGroupID);
				intent.putExtra("tyreName", selectedTyre.TyreName);
				startActivity(intent);
			}
		});

		cameraPhotoLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(OfflineJCBTyresActivity.this, JCBCameraActivity.class);
				intent.putExtra("caller", "com.talnenex.imhc_android.jcb.offline.OfflineJCBTyresActivity");
				intent.putExtra("groupID", selectedTyre.GroupID);
				intent.putExtra("subGroupID", selectedTyre.SubGroupID);
				intent.putExtra("tyreName", selectedTyre.TyreName);
				startActivity(intent);
			}
		});
		
		treadMeasurementLabel.setText(MainLabels.getTyreDetailsTreadMeasurement());
        
        frontLabel.setText(MainLabels.getFront());
        roofLabel.setText(MainLabels.getRoof());
        
        topLeftOrangeOval.setText(MainLabels.getConcern());
        topLeftRedOval.setText(MainLabels.getConcern());
        topRightOrangeOval.setText(MainLabels.getConcern());
        topRightRedOval.setText(MainLabels.getConcern());
        bottomLeftOrangeOval.setText(MainLabels.getConcern());
        bottomLeftRedOval.setText(MainLabels.getConcern());
        bottomRightOrangeOval.setText(MainLabels.getConcern());
        bottomRightRedOval.setText(MainLabels.getConcern());

        topLeftTriangleLabel.setText(MainLabels.getLeft());
        topRightTriangleLabel.setText(MainLabels.getRight());
        bottomLeftTriangleLabel.setText(MainLabels.getLeft());
        bottomRightTriangleLabel.setText(MainLabels.getRight());
        
        copyToAllButton.setText(MainLabels.getCopyToAll());
        
        manufacturerTitle.setText(MainLabels.getManufacturer());
        sizeTitle.setText(MainLabels.getSize());
        pressureTitle.setText(MainLabels.getTyrePressure());
        treadPatternTitle.setText(MainLabels.getTreadPattern());
        
        itemsTitle.setText(MainLabels.getItems());
        concernsTitle.setText(MainLabels.getConcerns());
        
		// Unit suffix on the tread title: " (mm)" when the value type is Millimeter, " (in)" for
		// any other non-empty value, and no suffix when the preference is null or empty.
		String tyreValueType = PreferencesStore.getString("tyre_value_type");
		String treadTitleLocale = MainLabels.getTread();
		
		if(tyreValueType != null && !tyreValueType.equals(""))
		{
			treadTitleLocale += " (";
			
			if(tyreValueType.equals("Millimeter"))
			{
				treadTitleLocale += "mm)";
			}
			else
			{
				treadTitleLocale += "in)";
			}
		}
		
		treadTitle.setText(treadTitleLocale);
    }
    
    private void openTyreDetail(String type)
    {
    	// Unknown type keys fall back to the manufacturer box. The dialog receives the target
    	// TextView, this activity, the type key and selectedTyre.
    	TyreSearchDialog tyreSearchDialog = new TyreSearchDialog();
    	
    	TextView defaultValue = manufacturerValue;
    	
		if(type.equals("manufacturer"))
		{
			defaultValue = manufacturerValue;
		}
		else if(type.equals("size"))
		{
	    	defaultValue = sizeValue;
		}
		else if(type.equals("tread_pattern"))
		{
	    	defaultValue = treadPatternValue;
		}
    	
    	tyreSearchDialog.showTyreSearch(defaultValue, this, type, selectedTyre);
    }
	
	/**
	 * Called after each edit. It repaints the selected tyre's triangle, or all four after copying
	 * or a failed validation. It then returns the five checked sections to their normal look,
	 * which wipes the error styles from validateTyres until the next complete attempt.
	 * refreshPending is cleared last, so the pass over all tyres happens once.
	 */
	public void refreshUi()
	{
		if(refreshPending)
		{
			// Update all the tyres
			for(Tyre tyre: CollectionStore.offlineMHCData.tyreList)
			{
				updateTyreTriangle(tyre);
			}
		}
		else
		{
			updateTyreTriangle(selectedTyre);
		}
		
		showNormalStyle(manufacturerLayout, manufacturerTitleLayout, manufacturerTitle);
		showNormalStyle(sizeLayout, sizeTitleLayout, sizeTitle);
		showNormalStyle(treadPatternLayout, treadPatternTitleLayout, treadPatternTitle);
		showNormalStyle(itemsLayout, itemsTitleLayout, itemsTitle);
		showNormalStyle(treadLayout, treadTitleLayout, treadTitle);
		
		refreshPending = false;
	}
	
	private static void loadScreenSize()
	{
		// getDefaultDisplay().getMetrics gives the display size in pixels as the window manager
		// reports it; computeMargins and setScaledTextSize use the result.
		DisplayMetrics metrics = new DisplayMetrics();
		AppSession.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
	
	private void refreshMediaCounts()
	{
		// Count badges start hidden and show only for counts above zero. Markers are matched
		// against subGroupID values 1 to 4, with 3 on the rear-right tyre and 4 on the rear-left
		// one.
		int imageTyreCount = 0, videoTyreCount = 0;
		
		photoCount.setVisibility(View.GONE);
		videoCount.setVisibility(View.GONE);
		
		// Count the media of the selected tyre and show the media icons of every tyre that has some
		for(Media item: CollectionStore.offlineMHCData.offlineMediaList)
		{
			// mediaType 2 feeds the video count and markers and mediaType 1 the photo ones; other
			// types are skipped.
			if(item.mediaType == 2)
			{
				if(item.subGroupID == selectedTyre.SubGroupID)
				{
					videoTyreCount++;
				}
				
				if(item.subGroupID == 1)
				{
					frontLeftVideo.setVisibility(View.VISIBLE);
				}
				else if(item.subGroupID == 2)
				{
					frontRightVideo.setVisibility(View.VISIBLE);
				}
				else if(item.subGroupID == 3)
				{
					rearRightVideo.setVisibility(View.VISIBLE);
				}
				else if(item.subGroupID == 4)
				{
					rearLeftVideo.setVisibility(View.VISIBLE);
				}
			}
			else if(item.mediaType == 1)
			{
				if(item.subGroupID == selectedTyre.SubGroupID)
				{
					imageTyreCount++;
				}
				
				if(item.subGroupID == 1)
				{
					frontLeftPhoto.setVisibility(View.VISIBLE);
				}
				else if(item.subGroupID == 2)
				{
					frontRightPhoto.setVisibility(View.VISIBLE);
				}
				else if(item.subGroupID == 3)
				{
					rearRightPhoto.setVisibility(View.VISIBLE);
				}
				else if(item.subGroupID == 4)
				{
					rearLeftPhoto.setVisibility(View.VISIBLE);
				}
			}
		}
		
		if(imageTyreCount > 0)
		{
			photoCount.setText(String.valueOf(imageTyreCount));
			photoCount.setVisibility(View.VISIBLE);
		}
		
		if(videoTyreCount > 0)
		{
			videoCount.setText(String.valueOf(videoTyreCount));
			videoCount.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Joins the picker values as text: left 3 and right 5 give "3.5", which parses to 3.5f. Right
	 * is 0 to 9, so the result always has one decimal digit.
	 */
	private float makeTread(int left, int right)
	{
		String stringValue = left + "." + right;
		
		return Float.valueOf(stringValue);
	}
	
	/**
	 * Floor of the tread, so 3.5 gives 3.
	 */
	private int treadWhole(float tread)
	{
		return (int)Math.floor(tread);
	}
	
	/**
	 * Reads the digits after the point in the float's text: 3.5f prints as "3.5" and gives 5, and
	 * 0.0 gives 0. Values from makeTread have one decimal digit, so the result fits the 0 to 9
	 * picker.
	 */
	private int treadDecimal(float tread)
	{
        String txt = String.valueOf(tread);
        String decimalString = txt.substring(txt.indexOf(".") + 1);
        
        return Integer.valueOf(decimalString);
	}
	
	
	
	
	// -- TYRES    
	private void selectTyre(RelativeLayout layout, int tyreNumber, JCBSubGroup subGroup)
	{
		// Runs only when a different panel is chosen. selectedTyre is switched before the pickers
		// and pressure box are filled, because the pressure watcher writes into selectedTyre on
		// each setText; filling first would copy the new tyre's pressure into the old one.
		if(selectedTyreLayout != layout)
		{
			if(selectedTyreLayout != null)
			{
				selectedTyreLayout.setVisibility(View.GONE);
			}
			
			layout.setVisibility(View.VISIBLE);
			selectedTyreLayout = layout;
			
			this.selectedGroup = subGroup;
			
			// isTyreSelected moves to the new tyre so that loadTyres can reopen on it.
			if(selectedTyre != null)
			{
				selectedTyre.isTyreSelected = false;
			}

			selectedTyre = CollectionStore.offlineMHCData.tyreList.get(tyreNumber);
			selectedTyre.isTyreSelected = true;
			updateCopyButton();
			
			// Update the top text
			tyreNameView.setText(selectedTyre.TyreName);
			
			// Fill the boxes (either with the value, or an ellipsis)
			if(selectedTyre.Manufacturer != null)
			{
				manufacturerValue.setText(selectedTyre.Manufacturer);
			}
			else
			{
				manufacturerValue.setText("...");
			}
			
			// setValue does not fire the pickers' listeners, so isTreadSelected and Tread stay as
			// stored. A tyre without a tread shows 0.0.
			treadLeftPicker.setValue(treadWhole(selectedTyre.Tread));
			treadRightPicker.setValue(treadDecimal(selectedTyre.Tread));
			
			if(selectedTyre.Size != null)
			{
				sizeValue.setText(selectedTyre.Size);
			}
			else
			{
				sizeValue.setText("...");
			}
			
			// Setting the text runs the pressure watcher, which stores the same value back (-1 for
			// empty) and calls refreshUi.
			if(selectedTyre.TyrePressure >= 0)
			{
				pressureInput.setText(String.valueOf(selectedTyre.TyrePressure));
			}
			else
			{
				pressureInput.setText("");
			}
			
			if(selectedTyre.TreadPattern != null)
			{
				treadPatternValue.setText(selectedTyre.TreadPattern);
			}
			else
			{
				treadPatternValue.setText("...");
			}
			
			// populateItems needs selectedGroup, which is set above. selectItem then rebuilds the
			// concern rows for the tyre's last item.
			populateItems();
			selectItem(selectedTyre.LastSelectedItemID);
			
			refreshMediaCounts();
		}
    }
    
	/**
	 * Picks the tyre image and the orange and red concern markers. A red concern wins. An orange
	 * concern gives yellow unless a tread is set below the red threshold. Without concerns the
	 * tread thresholds decide, and with no tread the tyre is green. With red 2 and amber 4: no
	 * concerns and tread 3 gives yellow, while an amber concern and tread 1.5 gives red.
	 */
	private void updateTyreImage(Tyre tyre)
	{
		// If we have a concern, then its colour decides the tyre image
		if(tyre.containsOrangeConcern || tyre.containsRedConcern)
		{
			if(tyre.containsOrangeConcern)
			{
				// However, we still want to display a red tyre image if a tread value is entered that's within the red threshold
				if(tyre.isTreadSelected && tyre.Tread < redThreshold)
				{
					tyre.imageViewTyre.setImageResource(R.mipmap.red_tyre);
				}
				else
				{
					tyre.imageViewTyre.setImageResource(R.mipmap.yellow_tyre);
				}

				tyre.relativeLayoutOrangeConcern.setVisibility(View.VISIBLE);
			}
			else
			{
				tyre.relativeLayoutOrangeConcern.setVisibility(View.GONE);
			}
			
			// Runs after the orange branch, so a red concern replaces any yellow image set there.
			if(tyre.containsRedConcern)
			{
				tyre.imageViewTyre.setImageResource(R.mipmap.red_tyre);
				tyre.relativeLayoutRedConcern.setVisibility(View.VISIBLE);
			}
			else
			{
				tyre.relativeLayoutRedConcern.setVisibility(View.GONE);
			}
			
			// Returning here keeps the markers just shown. The lines after the if-chain hide both
			// markers for tyres without concerns.
			return;
			
		}
		else if(tyre.isTreadSelected)
		{
			// If the tread is below the red threshold, show the red tyre image
			if(tyre.Tread < redThreshold)
			{
				tyre.imageViewTyre.setImageResource(R.mipmap.red_tyre);
			}
			else if(tyre.Tread < amberThreshold)
			{
				// If the tread is only below the amber threshold, show the yellow tyre image
				tyre.imageViewTyre.setImageResource(R.mipmap.yellow_tyre);
			}
			else
			{
				tyre.imageViewTyre.setImageResource(R.mipmap.green_tyre);
			}
		}
		else
		{
			tyre.imageViewTyre.setImageResource(R.mipmap.green_tyre);
		}
		
		tyre.relativeLayoutOrangeConcern.setVisibility(View.GONE);
		tyre.relativeLayoutRedConcern.setVisibility(View.GONE);
	}
	
	/**
	 * Stores the item on the tyre, so each tyre reopens on its own last item, then rebuilds the
	 * concern rows for it. The caller moves the arrow and calls refreshUi.
	 */
	private void selectItem(int itemID)
	{
		selectedTyre.LastSelectedItemID = itemID;
		
		populateConcerns();
	}
	
	private void populateItems()
	{
		// Rows are rebuilt from selectedGroup on each tyre switch. The row for the tyre's last
		// item gets the arrow and is kept in relativeLayoutLastItem, which toggleConcern later
		// recolours.
		if(itemsContainer.getChildCount() > 0)
		{
			itemsContainer.removeAllViews();
		}

		LayoutInflater inflater = LayoutInflater.from(AppSession.getCurrentActivity());
		
		for(final JCBItem item: this.selectedGroup.SubGroupItemList)
		{
			// The listener below captures item, arrowView and container, so each row acts on its
			// own views.
			View itemRow = inflater.inflate(R.layout.layout_tyre_item_row, null);
			final RelativeLayout container = (RelativeLayout)itemRow.findViewById(R.id.relativeLayoutItem);
			final ImageView arrowView = (ImageView)itemRow.findViewById(R.id.imageViewTyreItemRightArrow);
			TextView textView = (TextView)itemRow.findViewById(R.id.textViewItem);
		     
			textView.setText(item.ItemDesc);
			
			if(item.ItemID == selectedTyre.LastSelectedItemID)
			{
				arrowView.setVisibility(View.VISIBLE);
				lastSelectedArrow = arrowView;
				
				selectedTyre.relativeLayoutLastItem = container;
			}
			
			// The background shows which concern colours the selected tyre holds for this item.
			updateItemBackground(container, item);

			// Select an item
			itemRow.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the item that is already selected does nothing.
					if(selectedTyre.LastSelectedItemID != item.ItemID)
					{
						// Replace the arrow
						arrowView.setVisibility(View.VISIBLE);
						if(lastSelectedArrow != null)
						{
							lastSelectedArrow.setVisibility(View.INVISIBLE);
						}
						
						lastSelectedArrow = arrowView;
						selectedTyre.relativeLayoutLastItem = container;
						selectItem(item.ItemID);
						refreshUi();
					}
				}
			});
			
			itemsContainer.addView(itemRow);
		}
	}
	
	private void updateItemBackground(RelativeLayout container, JCBItem item)
	{
		// Collects the statuses of the selected tyre's concerns for this item; any status other
		// than Red or Amber counts as green. Each of the seven non-empty combinations has its own
		// drawable, so one Red and one Green concern give the red-green background.
		boolean foundRed = false;
		boolean foundOrange = false;
		boolean foundGreen = false;
		
		for(TyreConcern tyreConcern: selectedTyre.TyreConcernList)
		{
			if(tyreConcern.ItemID == item.ItemID)
			{
				if(tyreConcern.DefaultStatus.equals("Red"))
				{
					foundRed = true;
				}
				else if(tyreConcern.DefaultStatus.equals("Amber"))
				{
					foundOrange = true;
				}
				else
				{
					foundGreen = true;
				}
			}
		}

		// With no concern recorded, the row gets the normal background and Standard items show the
		// mandatory marker. This matches hasUnansweredItems, which requires a concern for each
		// Standard item.
		if(!foundRed && !foundOrange && !foundGreen)
		{
			container.setBackgroundResource(R.drawable.layout_tyre_item_normal);
			
			if(item.ItemCheckType.equals("Standard"))
			{
				ImageView mandatoryView = (ImageView)container.findViewById(R.id.imageViewTyreItemMandatory);
				
				mandatoryView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Once any concern is recorded, the marker of a Standard item is hidden.
			if(item.ItemCheckType.equals("Standard"))
			{
				ImageView mandatoryView = (ImageView)container.findViewById(R.id.imageViewTyreItemMandatory);
				
				mandatoryView.setVisibility(View.GONE);
			}

			if(foundRed && !foundOrange && !foundGreen)
			{
				container.setBackgroundResource(R.drawable.layout_tyre_item_red);
			}
			else if(!foundRed && foundOrange && !foundGreen)
			{
				container.setBackgroundResource(R.drawable.layout_tyre_item_amber);
			}
			else if(!foundRed && !foundOrange && foundGreen)
			{
				container.setBackgroundResource(R.drawable.layout_tyre_item_green);
			}
			else if(foundRed && foundOrange && !foundGreen)
			{
				container.setBackgroundResource(R.drawable.layout_tyre_item_red_amber);
			}
			else if(foundRed && !foundOrange && foundGreen)
			{
				container.setBackgroundResource(R.drawable.layout_tyre_item_red_green);
			}
			else if(!foundRed && foundOrange && foundGreen)
			{
				container.setBackgroundResource(R.drawable.layout_tyre_item_amber_green);
			}
			else if(foundRed && foundOrange && foundGreen)
			{
				container.setBackgroundResource(R.drawable.layout_tyre_item_red_amber_green);
			}
		}
	}
	
	private void populateConcerns()
	{
		if(concernsContainer.getChildCount() > 0)
		{
			concernsContainer.removeAllViews();
		}

		LayoutInflater inflater = LayoutInflater.from(AppSession.getCurrentActivity());
		ArrayList<JCBConcern> concernList = null;
		
		// Starts from an empty JCBItem, so if no item has LastSelectedItemID its concern list is
		// used instead; a null or empty list adds no rows.
		JCBItem selectedItem = new JCBItem();
		
		for(JCBItem item: this.selectedGroup.SubGroupItemList)
		{
			if(item.ItemID == selectedTyre.LastSelectedItemID)
			{
				selectedItem = item;
				break;
			}
		}
		
		concernList = selectedItem.ItemConcernList;

		if(concernList != null && concernList.size() > 0)
		{
			for(final JCBConcern concern: concernList)
			{
				// Only concerns whose ItemID matches the selected item get a row.
				if(concern.ItemID == selectedTyre.LastSelectedItemID)
				{
					View concernRow = inflater.inflate(R.layout.layout_tyre_concern_row, null);
					final RelativeLayout concernLayout = (RelativeLayout)concernRow.findViewById(R.id.relativeLayoutConcernItem);
					final TextView concernView = (TextView)concernRow.findViewById(R.id.textViewConcern);
				     
					concernView.setText(concern.ConcernDesc);

					// Update the concern style according to its status
					styleConcern(concern, concernLayout, concernView);
					
					// A tap toggles the concern on the selected tyre, then refreshUi repaints its
					// triangle.
					concernRow.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							toggleConcern(concern, concernLayout, concernView);
							refreshUi();
						}
					});
					
					concernsContainer.addView(concernRow);
				}
			}
		}
	}
	
	private void styleConcern(JCBConcern concern, final RelativeLayout concernLayout, final TextView concernView)
	{
		// A concern counts as selected when the tyre has a TyreConcern with the same ItemID and
		// ConcernID. Selected rows use the filled drawable and white text, and the others use the
		// outline drawable and black text. Statuses other than Red and Amber are styled green.
		boolean concernExists = false;
		
		for(TyreConcern tyreConcern: selectedTyre.TyreConcernList)
		{
			if(tyreConcern.ItemID == concern.ItemID && tyreConcern.ConcernID == concern.ConcernID)
			{
				concernExists = true;
				break;
			}
		}
		
		// If the concern is present, make this visually distinct
		if(concernExists)
		{
			if(concern.DefaultStatus.equals("Red"))
			{
				concernLayout.setBackgroundResource(R.drawable.layout_tyre_concern_selected_red);
			}
			else if(concern.DefaultStatus.equals("Amber"))
			{
				concernLayout.setBackgroundResource(R.drawable.layout_tyre_concern_selected_orange);
			}
			else if(concern.DefaultStatus.equals("Green"))
			{
				concernLayout.setBackgroundResource(R.drawable.layout_tyre_concern_selected_green);
			}
			else
			{
				concernLayout.setBackgroundResource(R.drawable.layout_tyre_concern_selected_green);				
			}

			concernView.setTextColor(getResources().getColor(R.color.white_text_color));
		}
		else
		{
			if(concern.DefaultStatus.equals("Red"))
			{
				concernLayout.setBackgroundResource(R.drawable.layout_tyre_concern_normal_red);
			}
			else if(concern.DefaultStatus.equals("Amber"))
			{
				concernLayout.setBackgroundResource(R.drawable.layout_tyre_concern_normal_orange);
			}
			else if(concern.DefaultStatus.equals("Green"))
			{
				concernLayout.setBackgroundResource(R.drawable.layout_tyre_concern_normal_green);
			}
			else
			{
				concernLayout.setBackgroundResource(R.drawable.layout_tyre_concern_normal_green);
			}

			concernView.setTextColor(getResources().getColor(R.color.black_text_color));
		}
	}
	
	/**
	 * Adds the concern to the selected tyre's TyreConcernList if absent, matched on ItemID and
	 * ConcernID, otherwise removes it. Then it repaints the tyre, the item row and the concern row. The
	 * matching JCBConcern in selectedGroup gets its offline fields filled from defaults on add and
	 * cleared on remove.
	 */
	private void toggleConcern(JCBConcern concern, final RelativeLayout concernLayout, final TextView concernView)
	{
		boolean concernExists = false;
		// This placeholder is replaced by the matching entry when one is found, and the removal
		// uses that exact object.
		TyreConcern targetTyreConcern = new TyreConcern();
		
		for(TyreConcern tyreConcern: selectedTyre.TyreConcernList)
		{
			if(tyreConcern.ItemID == concern.ItemID && tyreConcern.ConcernID == concern.ConcernID)
			{
				concernExists = true;
				targetTyreConcern = tyreConcern;
				break;
			}
		}
		
		if(!concernExists)
		{
			// Add concern
			TyreConcern tyreConcern = new TyreConcern(concern.ConcernID, concern.ItemID, concern.DefaultStatus);
			selectedTyre.TyreConcernList.add(tyreConcern);
			
			// Adding can only set a flag, and a Green or other status sets none. The image and
			// triangle then follow the flags.
			if(concern.DefaultStatus.equals("Red"))
			{
				selectedTyre.containsRedConcern = true;
			}
			else if(concern.DefaultStatus.equals("Amber"))
			{
				selectedTyre.containsOrangeConcern = true;
			}

			updateTyreImage(selectedTyre);
			updateTyreTriangle(selectedTyre);
			
			// Update the concern in the main array
			searchForAnswerLoop:
			for(JCBItem item: this.selectedGroup.SubGroupItemList)
			{
				for(JCBConcern loopConcern: item.ItemConcernList)
				{
					// Matches with JCBConcern.equals and stops after the first hit. The offline
					// fields take the concern's defaults, and OfflineItemDesc joins the sub group
					// and item descriptions with a bullet.
					if(loopConcern.equals(concern))
					{
						loopConcern.OfflineStatus = loopConcern.DefaultStatus;
						loopConcern.OfflineWarranty = false;
						loopConcern.OfflinePreIdentified = false;
						loopConcern.OfflinePreAuthorised = false;
						loopConcern.OfflinePartsRequired = loopConcern.PartsRequired;
						loopConcern.OfflineMOTFail = loopConcern.MOTFail;
						loopConcern.OfflineLabourTime = loopConcern.LabourTime;
						loopConcern.Note = "";
						loopConcern.isConcernCompleted = true;
						loopConcern.OfflineItemDesc = this.selectedGroup.SubGroupDesc + " \u2022 " + item.ItemDesc;
						
						break searchForAnswerLoop;
					}
				}
			}
		}
		else
		{
			selectedTyre.TyreConcernList.remove(targetTyreConcern);
			
			// Both flags are rebuilt from the remaining concerns. Removing the Red one from a tyre
			// holding Red and Amber leaves containsOrangeConcern true, so the image becomes
			// yellow.
			selectedTyre.containsRedConcern = false;
			selectedTyre.containsOrangeConcern = false;
			
			for(TyreConcern tyreConcern: selectedTyre.TyreConcernList)
			{
				if(tyreConcern.DefaultStatus.equals("Red"))
				{
					selectedTyre.containsRedConcern = true;
				}
				else if(tyreConcern.DefaultStatus.equals("Amber"))
				{
					selectedTyre.containsOrangeConcern = true;
				}
			}
			
			updateTyreImage(selectedTyre);
			updateTyreTriangle(selectedTyre);
			
			// Remove concern from the main array
			searchForAnswerLoop:
			for(JCBItem item: this.selectedGroup.SubGroupItemList)
			{
				for(JCBConcern loopConcern: item.ItemConcernList)
				{
					// Uses the same equals search as adding. The fields are reset to empty or
					// false, and OfflineLabourTime to 0.
					if(loopConcern.equals(concern))
					{
						loopConcern.OfflineStatus = "";
						loopConcern.OfflineWarranty = false;
						loopConcern.OfflinePreIdentified = false;
						loopConcern.OfflinePreAuthorised = false;
						loopConcern.OfflinePartsRequired = false;
						loopConcern.OfflineMOTFail = false;
						loopConcern.OfflineLabourTime = 0;
						loopConcern.Note = "";
						loopConcern.isConcernCompleted = false;
						loopConcern.OfflineItemDesc = "";
						
						break searchForAnswerLoop;
					}
				}
			}
		}
		
		// Update the item background
		JCBItem selectedItem = new JCBItem();
		
		// The tapped concern belongs to the selected item, whose row is relativeLayoutLastItem, so
		// that row is recoloured. The lookup yields an empty JCBItem if no item matches.
		for(JCBItem item: this.selectedGroup.SubGroupItemList)
		{
			if(item.ItemID == selectedTyre.LastSelectedItemID)
			{
				selectedItem = item;
				break;
			}
		}
		
		updateItemBackground(selectedTyre.relativeLayoutLastItem, selectedItem);

		// Finally, the tapped row switches between its selected and normal look.
		styleConcern(concern, concernLayout, concernView);
	}
	
	private void setScaledPadding(View view, int referenceWidth, int left, int top, int right, int bottom)
	{
		// Same conversion as for margins, applied as padding.
		int padding[] = computeMargins(referenceWidth, left, top, right, bottom);
		
		view.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}
	
	private void setScaledMargins(View view, int referenceWidth, int left, int top, int right, int bottom)
	{
		int margins[] = computeMargins(referenceWidth, left, top, right, bottom);
		
		// The layout params are changed in place. The cast needs a parent that supplies
		// MarginLayoutParams; otherwise it throws ClassCastException.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
	}

	private int[] computeMargins(int referenceWidth, int left, int top, int right, int bottom)
	{
		// Scale the percentages
		left = scaleToPixels(percentOf(left, referenceWidth), screenWidth);
		top = scaleToPixels(percentOf(top, referenceWidth), screenHeight);
		right = scaleToPixels(percentOf(right, referenceWidth), screenWidth);
		bottom = scaleToPixels(percentOf(bottom, referenceWidth), screenHeight);
		
		return new int[]{left, top, right, bottom};
	}
	
	private float percentOf(float value, float total)
	{
		// Values of zero or below give 0; otherwise 6 of 1000 gives 0.6.
		float returnValue = 0;
		 
		if(value > 0)
		{
			returnValue = (value / total) * 100f;
		}
		
		return returnValue;
	}
	
	// Converts a percentage of the given size to pixels
	public static int scaleToPixels(float percent, float viewSize)
	{
		// 0.6% of 2048 is 12.288, which Math.round turns into 12.
		float res = (percent / 100) * viewSize;
		
		return Math.round( res );
	}
	
	public void setScaledTextSize(TextView view, int textSize)
	{
		// Raw pixels as a share of a reference width of 1024 pixels: a screenWidth of 1024 keeps
		// the value and 2048 doubles it.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToPixels(percentOf(textSize, 1024), screenWidth));
	}
	
	public void setScaledSize(View view, int referenceWidth, float wFactor, float hFactor)
	{
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Both sides come from the reference width, so equal factors give a square, for example
		// 1000 / 25 = 40 px. The float result is cut to an int.
		lp.width = (int)(referenceWidth / wFactor );
		lp.height = (int)(referenceWidth / hFactor);

		view.setLayoutParams(lp);
	}
		
	private void copyToAllTyres()
	{
		// If the selected tyre doesn't contain its details, prevent it from happening
		if(selectedTyre.Manufacturer == null || selectedTyre.Size == null || selectedTyre.TreadPattern == null)
		{
			return;
		}
		
		// Copies only the IDs and names of the manufacturer, size and tread pattern to the other
		// tyres; tread, pressure and concerns stay per tyre. The other tyres' boxes show the new
		// values the next time they are selected.
		for(Tyre tyre: CollectionStore.offlineMHCData.tyreList)
		{
			if(tyre != selectedTyre)
			{
				tyre.ManufacturerID = selectedTyre.ManufacturerID;
				tyre.Manufacturer = selectedTyre.Manufacturer;
				tyre.SizeID = selectedTyre.SizeID;
				tyre.Size = selectedTyre.Size;
				tyre.TreadPatternID = selectedTyre.TreadPatternID;
				tyre.TreadPattern = selectedTyre.TreadPattern;
			}
		}
		
		Toast.makeText(AppSession.getCurrentActivity(),  MainLabels.getSuccessfullyCopiedToAllTyres(), Toast.LENGTH_LONG).show();
		
		// Every tyre may have changed, so refreshPending makes refreshUi repaint all four
		// triangles.
		refreshPending = true;
		refreshUi();
	}
	
	public void updateCopyButton()
	{
		// Shown only when the selected tyre has all three details, the same test that
		// copyToAllTyres applies.
		if(selectedTyre.Manufacturer != null && selectedTyre.Size != null && selectedTyre.TreadPattern != null)
		{
			copyToAllButton.setVisibility(View.VISIBLE);
		}
		else
		{
			copyToAllButton.setVisibility(View.GONE);
		}
	}
 	
	private void showNormalStyle(RelativeLayout container, RelativeLayout titleLayout, TextView titleView)
	{
		// Normal look of a section: a white box and an orange title bar. showErrorStyle below is
		// its counterpart, with error drawables and white title text.
		container.setBackgroundResource(R.drawable.layout_round_solid_white);
		titleLayout.setBackgroundResource(R.drawable.layout_round_top_orange);
		titleView.setTextColor(getResources().getColor(R.color.activity_main_text_color));
	}
	
	private void showErrorStyle(RelativeLayout container, RelativeLayout titleLayout, TextView titleView)
	{
		container.setBackgroundResource(R.drawable.layout_round_solid_white_error);
		titleLayout.setBackgroundResource(R.drawable.layout_round_top_error);
		titleView.setTextColor(getResources().getColor(R.color.white_text_color));
	}
	
	private boolean validateTyres(boolean showErrors)
	{
		// Returns true when any tyre is invalid, so callers negate the result. A tyre is invalid
		// when its manufacturer, size or tread pattern ID is 0, when a Standard item lacks a
		// concern, or when tread is mandatory and none was picked. Only with showErrors are red
		// triangles painted, positions listed, the tyre switched and sections styled.
		ArrayList<Integer> invalidTyres = new ArrayList<Integer>();
		boolean overallInvalid = false, invalid;
		
		// For each tyre, check if the required values are present
		for(Tyre tyre: CollectionStore.offlineMHCData.tyreList)
		{
			invalid = false;
			
			if(tyre.ManufacturerID == 0)
			{
				invalid = true;
			}
			
			if(tyre.SizeID == 0)
			{
				invalid = true;
			}
			
			if(this.treadMandatory)
			{
				// A picked tread of 0.0 passes, since the picker listeners set isTreadSelected.
				if(tyre.Tread == 0 && !tyre.isTreadSelected)
				{
					invalid = true;
				}
			}
			
			if(tyre.TreadPatternID == 0)
			{
				invalid = true;
			}

			if(hasUnansweredItems(tyre))
			{
				invalid = true;
			}

			if(invalid && showErrors)
			{
				// Positions, not list indexes, are collected here and mapped back to tyres below.
				invalidTyres.add(tyre.SubGroupPosition);
				
				if(tyre.SubGroupPosition == 1)
				{
					setRedTriangle(topLeftTriangle);
				}
				else if(tyre.SubGroupPosition == 2)
				{
					setRedTriangle(topRightTriangle);
				}
				else if(tyre.SubGroupPosition == 3)
				{
					setRedTriangle(bottomRightTriangle);
				}
				else if(tyre.SubGroupPosition == 4)
				{
					setRedTriangle(bottomLeftTriangle);
				}
			}
			
			// Once true, overallInvalid stays true.
			if(!overallInvalid)
			{
				overallInvalid = invalid;
			}
		}
		
		// A failure makes the next refreshUi repaint every triangle, replacing the red ones.
		if(overallInvalid)
		{
			refreshPending = true;
		}
		
		// If none of the invalid tyres is selected, then select the first one
		if(invalidTyres.size() > 0)
		{
			// Switching happens before the field checks below so the highlights belong to the tyre
			// on screen. Selecting refills the pressure box, whose watcher repaints every triangle,
			// so the check then runs again to redden them for the tyre now shown.
			if(!invalidTyres.contains(selectedTyre.SubGroupPosition))
			{
				int switchDestination = invalidTyres.get(0);
				
				if(switchDestination == 1)
				{
					selectTyre(topLeftInfo, 0, frontGroup);
				}
				else if(switchDestination == 2)
				{
					selectTyre(topRightInfo, 1, topRightGroup);
				}
				else if(switchDestination == 3)
				{
					selectTyre(bottomRightInfo, 2, bottomRightGroup);
				}
				else if(switchDestination == 4)
				{
					selectTyre(bottomLeftInfo, 3, bottomLeftGroup);
				}
				
				// After the switch the tyre on screen is in the list, so the second call does not
				// switch again and reaches the field checks.
				return validateTyres(showErrors);
			}
		}
		
		// Field highlights apply only to the tyre on screen.
		if(selectedTyre.ManufacturerID == 0 && showErrors)
		{
			showErrorStyle(manufacturerLayout, manufacturerTitleLayout, manufacturerTitle);
		}
		
		if(selectedTyre.SizeID == 0 && showErrors)
		{
			showErrorStyle(sizeLayout, sizeTitleLayout, sizeTitle);
		}
		
		if(this.treadMandatory)
		{
			if(selectedTyre.Tread == 0 && !selectedTyre.isTreadSelected && showErrors)
			{
				showErrorStyle(treadLayout, treadTitleLayout, treadTitle);
			}
		}
		
		if(selectedTyre.TreadPatternID == 0 && showErrors)
		{
			showErrorStyle(treadPatternLayout, treadPatternTitleLayout, treadPatternTitle);
		}
		
		if(hasUnansweredItems(selectedTyre) && showErrors)
		{
			showErrorStyle(itemsLayout, itemsTitleLayout, itemsTitle);
		}
		
		return overallInvalid;
	}
	
	private void setGreyTriangle(ImageView image)
	{
		// The tag records the colour, so updateTyreTriangle can read the previous state.
		image.setImageResource(R.mipmap.grey_triangle);
		image.setTag("Grey");
	}
	
	private void setBlueTriangle(ImageView image)
	{
		image.setImageResource(R.mipmap.blue_triangle);
		image.setTag("Blue");
	}
	
	private void setRedTriangle(ImageView image)
	{
		image.setImageResource(R.mipmap.red_triangle);
		image.setTag("Red");
	}
	
	private void setGreenTriangle(ImageView image)
	{
		image.setImageResource(R.mipmap.green_triangle);
		image.setTag("Green");
	}
	
	private boolean hasUnansweredItems(Tyre tyre)
	{
		// The sub group is chosen by SubGroupPosition. Items with check type Standard need at
		// least one TyreConcern with their ItemID; the first item without one returns true, and
		// other check types never count.
		JCBSubGroup subGroup = new JCBSubGroup();
		
		if(tyre.SubGroupPosition == 1)
		{
			subGroup = this.frontGroup;
		}
		else if(tyre.SubGroupPosition == 2)
		{
			subGroup = this.topRightGroup;
		}
		else if(tyre.SubGroupPosition == 3)
		{
			subGroup = this.bottomRightGroup;
		}
		else if(tyre.SubGroupPosition == 4)
		{
			subGroup = this.bottomLeftGroup;
		}
		
		for(JCBItem item: subGroup.SubGroupItemList)
		{
			boolean itemOK = true;
			
			if(item.ItemCheckType.equals("Standard"))
			{
				itemOK = false;
				
				for(TyreConcern tyreConcern: tyre.TyreConcernList)
				{
					if(tyreConcern.ItemID == item.ItemID)
					{
						itemOK = true;
						break;
					}
				}

				if(!itemOK)
				{
					return true;
				}
			}
		}
		
		return false;
	}

	
	private void updateTyreTriangle(Tyre tyre)
	{
		// The previous colour is read from the triangle's tag before repainting, so that a change
		// from blue to green can be detected below.
		String triangleState = "";
		JCBSubGroup subGroup = new JCBSubGroup();
		
		if(tyre.SubGroupPosition == 1)
		{
			subGroup = this.frontGroup;
			triangleState = (String)topLeftTriangle.getTag();
		}
		else if(tyre.SubGroupPosition == 2)
		{
			subGroup = this.topRightGroup;
			triangleState = (String)topRightTriangle.getTag();
		}
		else if(tyre.SubGroupPosition == 3)
		{
			subGroup = this.bottomRightGroup;
			triangleState = (String)bottomRightTriangle.getTag();
		}
		else if(tyre.SubGroupPosition == 4)
		{
			subGroup = this.bottomLeftGroup;
			triangleState = (String)bottomLeftTriangle.getTag();
		}
		
		// requiredItemCount counts the Standard items, and completedItemCount counts those that
		// have a concern. hasDataChanged turns true on the first concern found; after that, items
		// of other check types are no longer searched.
		boolean itemOK = false;
		boolean complete = false, hasDataChanged = false;
		int requiredItemCount = 0, completedItemCount = 0;
		
		for(JCBItem item: subGroup.SubGroupItemList)
		{
			itemOK = true;
			
			if(item.ItemCheckType.equals("Standard"))
			{
				itemOK = false;
				
				for(TyreConcern tyreConcern: tyre.TyreConcernList)
				{
					if(tyreConcern.ItemID == item.ItemID)
					{
						itemOK = true;
						hasDataChanged = true;
						break;
					}
				}
				
				requiredItemCount++;
				if(itemOK)
				{
					completedItemCount++;
				}
			}
			else
			{
				if(!hasDataChanged)
				{
					itemOK = false;

					for(TyreConcern tyreConcern: tyre.TyreConcernList)
					{
						if(tyreConcern.ItemID == item.ItemID)
						{
							itemOK = true;
							hasDataChanged = true;
							break;
						}
					}
				}
			}
		}
		
		// Check if all of the values have been selected
		if(tyre.ManufacturerID != 0 && tyre.SizeID != 0 && tyre.TreadPatternID != 0)
		{
			// Complete needs all three IDs, every Standard item answered, and a picked tread when
			// tread is mandatory. For example, all IDs set with 2 of 3 Standard items answered is
			// not complete, so the triangle turns blue.
			if(treadMandatory)
			{
				if(tyre.isTreadSelected && (requiredItemCount == 0 || requiredItemCount == completedItemCount))
				{
					complete = true;
				}
			}
			else
			{
				if(requiredItemCount == 0 || requiredItemCount == completedItemCount)
				{
					complete = true;
				}
			}
		}
		
		// Check for any data updates
		if(!hasDataChanged && (tyre.ManufacturerID != 0 || tyre.SizeID != 0 || tyre.TreadPatternID != 0 || tyre.isTreadSelected || tyre.TyrePressure >= 0))
		{
			hasDataChanged = true;
		}
		
		// Green means complete, blue means some data entered, and grey means nothing entered.
		// Position 3 maps to the bottom-right triangle and position 4 to the bottom-left one.
		if(complete)
		{
			if(tyre.SubGroupPosition == 1)
			{
				setGreenTriangle(topLeftTriangle);
			}
			else if(tyre.SubGroupPosition == 2)
			{
				setGreenTriangle(topRightTriangle);
			}
			else if(tyre.SubGroupPosition == 3)
			{
				setGreenTriangle(bottomRightTriangle);
			}
			else if(tyre.SubGroupPosition == 4)
			{
				setGreenTriangle(bottomLeftTriangle);
			}
			
			boolean hasMedia = false;
			
			// hasMedia is true when any offline media item has a subGroupID equal to this tyre's
			// SubGroupID.
			for(Media item: CollectionStore.offlineMHCData.offlineMediaList)
			{
				if(item.subGroupID == tyre.SubGroupID)
				{
					hasMedia = true;
					break;
				}
			}
			
			// If the tyre has just become complete (its triangle was blue) and has no media, offer to capture some
			if(triangleState != null && triangleState.equals("Blue") && !hasMedia)
			{
				// The positive button opens the camera for this tyre with the same extras as the
				// camera buttons; the negative button only closes the dialog. A triangle that was
				// already green, or was red, does not prompt.
				final MessageDialog dialog = MessageDialog.create(this);
				dialog.setTitleText(MainLabels.getPleaseNote());
				dialog.setMessageText(MainLabels.getWouldYouLikeToCaptureMediaForTyre());
				
				dialog.setBackCancelable(true);
				dialog.setIconVisibility(View.VISIBLE);
				dialog.setShowClose(true);
				dialog.setNegativeIcon(getResources().getDrawable(R.mipmap.exit));
				dialog.setPositiveIcon(getResources().getDrawable(R.mipmap.check));
				
				dialog.setPositiveButtonListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();

						Intent intent = new Intent(OfflineJCBTyresActivity.this, JCBCameraActivity.class);
						intent.putExtra("caller", "com.talnenex.imhc_android.jcb.offline.OfflineJCBTyresActivity");
						intent.putExtra("groupID", tyre.GroupID);
						intent.putExtra("subGroupID", tyre.SubGroupID);
						intent.putExtra("tyreName", tyre.TyreName);
						startActivity(intent);
					}
				});
				
				dialog.setNegativeButtonListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		}
		else if(hasDataChanged)
		{
			if(tyre.SubGroupPosition == 1)
			{
				setBlueTriangle(topLeftTriangle);
			}
			else if(tyre.SubGroupPosition == 2)
			{
				setBlueTriangle(topRightTriangle);
			}
			else if(tyre.SubGroupPosition == 3)
			{
				setBlueTriangle(bottomRightTriangle);
			}
			else if(tyre.SubGroupPosition == 4)
			{
				setBlueTriangle(bottomLeftTriangle);
			}
		}
		else
		{
			if(tyre.SubGroupPosition == 1)
			{
				setGreyTriangle(topLeftTriangle);
			}
			else if(tyre.SubGroupPosition == 2)
			{
				setGreyTriangle(topRightTriangle);
			}
			else if(tyre.SubGroupPosition == 3)
			{
				setGreyTriangle(bottomRightTriangle);
			}
			else if(tyre.SubGroupPosition == 4)
			{
				setGreyTriangle(bottomLeftTriangle);
			}
		}
	}
		
	
	private void updateTreadDisplay(float tread, Tyre thisTyre, boolean checkThresholds)
	{
		// The green concern marker is reused to show the tread as the tread label, a colon and the
		// value, such as 3.5. The oval colour follows the thresholds: with red 2 and amber 4, 1.5
		// is red, 3.0 is orange and 4.0 is green.
		String label = MainLabels.getTread() + ": " + tread;
		thisTyre.relativeLayoutGreenConcern.setVisibility(View.VISIBLE);
		thisTyre.textViewOvalGreen.setText(label);
		
		// Store the value only if the tyre is the selected one
		if(thisTyre == selectedTyre)
		{
			thisTyre.Tread = tread;
		}
		
		if(tread < redThreshold)
		{
			thisTyre.imageViewTyreGreenOval.setBackgroundResource(R.drawable.oval_red_tyre_info);
		}
		else if(tread < amberThreshold)
		{
			thisTyre.imageViewTyreGreenOval.setBackgroundResource(R.drawable.oval_orange_tyre_info);
		}
		else
		{
			thisTyre.imageViewTyreGreenOval.setBackgroundResource(R.drawable.oval_green_tyre_info);
		}
		
		// Only picker changes pass true. loadTyres passes false because selectedTyre is not set
		// yet at that point.
		if(checkThresholds)
		{
			updateTyreImage(selectedTyre);
			updateTyreTriangle(selectedTyre);
		}
	}
	
	private void completeGroup(boolean showErrors)
	{
		// With showErrors, success marks the group complete and returns to the group screen;
		// leaving triggers onPause, which validates again silently and stores the same result.
		// Failure keeps the user here with a toast and red highlights. Without showErrors, as from
		// onPause, only the flag is stored.
		boolean allOK = true;

		if(showErrors)
		{
			allOK = !validateTyres(showErrors);
			
			if(allOK)
			{
				CollectionStore.selectedGroup.isGroupCompleted = true;
				Intent intent = new Intent(OfflineJCBTyresActivity.this, OfflineJCBGroupActivity.class);
				startActivity(intent);
				this.finish();
			}
			else
			{
    			Toast.makeText(AppSession.getCurrentActivity(), MainLabels.getPleaseMakeSureAllBoxesAreFilled(), Toast.LENGTH_LONG).show();
    			
    			// The validation failed, so tag the group in the model as incomplete
    			CollectionStore.selectedGroup.isGroupCompleted = false;
			}
		}
		else
		{
			allOK = !validateTyres(showErrors);
			
			if(allOK)
			{
				CollectionStore.selectedGroup.isGroupCompleted = true;
			}
			else
			{
				CollectionStore.selectedGroup.isGroupCompleted = false;
			}
		}
	}
}
