package com.zenvavio.workspace.noti;

public interface NotificationListener {
	void onNotificationPosted(NotificationItem notification);
}
