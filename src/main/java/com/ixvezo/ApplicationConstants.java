package com.ixvezo;

/**
 * Names shared by the activities, the receivers and the notifications.
 */
public class ApplicationConstants {

	/** What AbstractAILabActivity.getCurrentActivityName() gives for MainActivity. */
	public static final String MAIN_ACTIVITY = "MainActivity";

	public static final String APP_NAME = "GameChat";

	public static final String YOU_HAVE_NEW_MESSAGES = "You have new messages";
}
