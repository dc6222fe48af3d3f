// Stand-in for the Unity engine's interface of the same name; Unity is a host that is not rebuilt here.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
	void onUnityPlayerUnloaded();

	void onUnityPlayerQuitted();
}
