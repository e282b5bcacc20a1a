/*
 * Stand-in for the Titanium SDK's KrollAssetHelper, which is not served by any registry reached
 * here. It holds only the interface that the runtime loads an asset reader through.
 */
package org.appcelerator.kroll.util;

public class KrollAssetHelper
{
	public interface AssetCrypt {
		String readAsset(String path);
	}
}
