package melvivex.user.newtasshi;

import com.onesignal.x;

public class NotificationExtenderBareBonesExample extends x {}
