// Stand-in for the platform: the base Struts form bean.
package com.torneno.common.struts;

import org.apache.struts.action.ActionForm;

public class BaseActionForm extends ActionForm {
}
