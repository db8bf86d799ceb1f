/*
 * Holds request values for administrative operations: a community to deactivate and one to
 * reactivate, a parent content id, a user name with a quota, and a kc name for statistics.
 * Extending GenericForm adds the shared forward, checkbox and id properties.
 */
package com.torneno.km.forms;

public class AdministrationForm extends GenericForm 
{

	/**
	 * The deactivate and reactivate targets are separate fields, so one submitted form can carry
	 * either id, or both, without one overwriting the other.
	 */
	private Long              communityIdDeactivate;
	private Long              communityIdReactivate;
	private Long parentContentId;
	private String userNameQuota;	
	private Long quota;
	private String kcNameStatistics;

	public String getKcNameStatistics() {
		return kcNameStatistics;
	}

	public void setKcNameStatistics(String kcName) {
		this.kcNameStatistics = kcName;
	}



	public Long getQuota() {
		return quota;
	}

	public void setQuota(Long quota) {
		this.quota = quota;
	}

	public String getUserNameQuota() {
		return userNameQuota;
	}

	public void setUserNameQuota(String userName) {
		this.userNameQuota = userName;
	}

	public Long getCommunityIdDeactivate() {
		return communityIdDeactivate;
	}

	public void setCommunityIdDeactivate(Long communityId) {
		this.communityIdDeactivate = communityId;
	}

	public Long getCommunityIdReactivate() {
		return communityIdReactivate;
	}

	public void setCommunityIdReactivate(Long communityId) {
		this.communityIdReactivate = communityId;
	}

	public Long getParentContentId() {
		return parentContentId;
	}

	public void setParentContentId(Long parentContentId) {
		this.parentContentId = parentContentId;
	}

}
