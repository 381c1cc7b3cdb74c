// Stand-in for Facebook's com.facebook.appevents.AppEventsConstants: the event and parameter names Fb uses.
package com.facebook.appevents;

/**
 * Only five of the SDK's constants, with the SDK's values.
 */
public class AppEventsConstants {
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "fb_mobile_tutorial_completion";
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_PARAM_LEVEL = "fb_level";
    public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";
}
