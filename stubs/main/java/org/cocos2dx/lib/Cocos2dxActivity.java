// Stand-in for the cocos2d-x engine's Cocos2dxActivity: a plain Activity, no renderer, no GL.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
