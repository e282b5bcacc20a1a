/*
 * Checks readAsset through the AssetCrypt interface. Bundled paths give text of fixed lengths.
 * Unknown, differently cased or null paths give null. Text is empty when TiVerify cannot be
 * loaded.
 */
package com.jalralor.realjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import java.net.URLClassLoader;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.junit.Test;

public class AssetCryptImplTest
{
	private final KrollAssetHelper.AssetCrypt crypt = new AssetCryptImpl();

	@Test
	public void readsBundledAssetsWholeRange() {
		assertEquals(9568, crypt.readAsset("lib/glad-core/api.js").length());
		assertEquals(1472, crypt.readAsset("lib/glad-core/controllers/action.js").length());
		assertEquals(704, crypt.readAsset("lib/glad-core/controllers/actions/glad_review_listing.js").length());
	}

	@Test
	public void pathNotBundledGivesNull() {
		assertNull(crypt.readAsset("no/such.js"));
		assertNull(crypt.readAsset("App.js"));
		assertNull(crypt.readAsset(null));
	}

	@Test
	public void missingFilterGivesEmptyText() throws Exception {
		// The same classes, loaded apart from the test's, where TiVerify cannot be found.
		URL classes = AssetCryptImpl.class.getProtectionDomain().getCodeSource().getLocation();
		// With a null parent, nothing is delegated to the test's loader, so AssetCryptImpl is
		// defined again from its own location, and only the TiVerify lookup is made to fail.
		ClassLoader withoutFilter = new URLClassLoader(new URL[] { classes }, null) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				if (name.equals("org.appcelerator.titanium.TiVerify")) {
					throw new ClassNotFoundException(name);
				}
				return super.findClass(name);
			}
		};
		Class<?> impl = withoutFilter.loadClass(AssetCryptImpl.class.getName());
		Object crypt = impl.getConstructor().newInstance();
		// Reflection is needed because this AssetCryptImpl comes from another loader and cannot be
		// cast to the test's types.
		assertEquals("", impl.getMethod("readAsset", String.class).invoke(crypt, "app.js"));
	}
}
