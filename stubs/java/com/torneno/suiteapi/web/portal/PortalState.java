// Stand-in for the platform: the portal's view of the current request (its signed-in user).
package com.torneno.suiteapi.web.portal;

import com.torneno.suiteapi.personalization.User;
import javax.servlet.http.HttpServletRequest;

public class PortalState {
    private final HttpServletRequest request;

    public PortalState(HttpServletRequest request) { this.request = request; }

    /** The session's signed-in user (attribute "upfs"), or null when nobody is signed in. */
    public User getUser() { return (User) request.getSession().getAttribute("upfs"); }
}
