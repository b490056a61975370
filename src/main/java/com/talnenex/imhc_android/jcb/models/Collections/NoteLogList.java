/*
 * A named ArrayList of NoteLog objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.NoteLog;

import java.util.ArrayList;

public class NoteLogList extends ArrayList<NoteLog> {

}
