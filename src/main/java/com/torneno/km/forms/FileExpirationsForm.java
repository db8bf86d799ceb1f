/*
 * Carries an expiration request for a kcName: an operation name, the ids of the selected files and
 * a duration, on top of GenericForm's shared properties.
 */
package com.torneno.km.forms;

public class FileExpirationsForm extends GenericForm
{
    private String kcName;
    private String operation;
    /**
     * The setter keeps the caller's array itself, so later changes to that array are visible
     * through getSelectedIds.
     */
    private Long [] selectedIds;
    private Integer expirationDuration;
    public Integer getExpirationDuration()
    {
        return expirationDuration;
    }
    public void setExpirationDuration(Integer expirationDuration)
    {
        this.expirationDuration = expirationDuration;
    }
    public Long[] getSelectedIds()
    {
        return selectedIds;
    }
    public void setSelectedIds(Long[] selectedIds)
    {
        this.selectedIds = selectedIds;
    }
    public String getOperation()
    {
        return operation;
    }
    public void setOperation(String operation)
    {
        this.operation = operation;
    }
    public String getKcName()
    {
        return kcName;
    }
    public void setKcName(String kcName)
    {
        this.kcName = kcName;
    }
}
