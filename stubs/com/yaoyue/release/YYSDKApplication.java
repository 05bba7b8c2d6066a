// Stand-in for the channel SDK's Application (com.yaoyue.release), not the real SDK.
package com.yaoyue.release;

import android.app.Application;

public class YYSDKApplication extends Application {
}
