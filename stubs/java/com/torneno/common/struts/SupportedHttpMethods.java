// Stand-in for the platform: the HTTP methods an action accepts (checked by BaseViewAction/BaseUpdateAction).
package com.torneno.common.struts;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface SupportedHttpMethods {
  Method[] value();

  enum Method { GET, POST }
}
