/*
 * Carries a knowledge center id and three boolean rule flags; it extends ActionForm directly.
 */
package com.torneno.km.forms;

import org.apache.struts.action.ActionForm;

public class KnowledgeCenterRulesForm extends ActionForm 
{

	/**
	 * the identifier of the knowledge center.
	 */
	private Long _id;
	
	private boolean _URA;
	
	/**
	 * hidden flag.
	 */
	private boolean _hidden;
	
	private boolean _CRA;

	/**
	 * The accessor names keep the leading underscore, so the JavaBeans property names, and the
	 * request parameter names that fill them, are _id, _URA, _hidden and _CRA.
	 */
	public Long get_id() {
		return _id;
	}

	public void set_id(Long _id) {
		this._id = _id;
	}

	public boolean is_URA() {
		return _URA;
	}

	public void set_URA(boolean _ura) {
		_URA = _ura;
	}

	public boolean is_hidden() {
		return _hidden;
	}

	public void set_hidden(boolean _hidden) {
		this._hidden = _hidden;
	}

	public boolean is_CRA() {
		return _CRA;
	}

	public void set_CRA(boolean _cra) {
		_CRA = _cra;
	}
	
}
