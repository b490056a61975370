/*
 * Holds a template's id, names, default flag and group list, and can be cloned.
 */
package com.talnenex.imhc_android.jcb.models;

import com.talnenex.imhc_android.jcb.models.Collections.JCBGroupList;

public class JCBTemplate implements Cloneable {
    public int TemplateID;
    public String TemplateName;
    public boolean TemplateDefault;
    public JCBGroupList GroupList;
    public String OriginalTemplateName;

    /**
     * Object.clone copies fields as they are, so a clone shares the same GroupList instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
