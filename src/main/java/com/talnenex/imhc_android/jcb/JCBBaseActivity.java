package com.talnenex.imhc_android.jcb;

import android.app.Activity;

/**
 * Common base of the JCB screens. The subclasses only use and override Activity's own methods.
 */
public class JCBBaseActivity extends Activity {
}
