// Stand-in for the OPPO (HeyTap) push SDK's AppPushService: the app-level message service, started
// the same way as PushService.
package com.heytap.mcssdk;

public class AppPushService extends PushService {
}
