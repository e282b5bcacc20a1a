/*
 * Runs AssetCryptImpl outside the runtime, one readAsset call per argument, and prints each path
 * with its text length, or "not bundled" where readAsset gives null.
 */
import com.jalralor.realjoy.AssetCryptImpl;
import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * Plays the host's part: reads each path given on the command line through AssetCryptImpl, as
 * the runtime does, and prints the length of the text it got back.
 */
public class ReadAssets
{
	public static void main(String[] args) {
		KrollAssetHelper.AssetCrypt crypt = new AssetCryptImpl();
		for (String path : args) {
			String text = crypt.readAsset(path);
			System.out.println(path + " " + (text == null ? "not bundled" : String.valueOf(text.length())));
		}
	}
}
