/*
 * Adds only a kcName value to GenericForm's shared properties.
 */
package com.torneno.km.forms;

public class KcStatisticsForm extends GenericForm{
    
    String kcName;

    public String getKcName() {
        return kcName;
    }

    public void setKcName(String kcName) {
        this.kcName = kcName;
    }
}
