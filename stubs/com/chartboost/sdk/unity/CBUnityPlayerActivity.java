// Stand-in for Chartboost's Unity activity: Unity's player activity and nothing more.
package com.chartboost.sdk.unity;

import com.unity3d.player.UnityPlayerActivity;

public class CBUnityPlayerActivity extends UnityPlayerActivity {
}
