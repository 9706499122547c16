/*
 * Checks that MainActivity loads the Cordova start page with CyvaRa registered as a
 * CyvaRaCordovaPlugin, and how the plugin answers a known action and an unknown one.
 */
package mx.dorlelor.apdevice.calib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mobi.cyvara.api.CyvaRaCordovaPlugin;
import mobi.cyvara.api.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnTheConfiguredPage() {
		TestApp app = new TestApp();
		String url = shadowOf(app.webView).getLastLoadedUrl();
		System.out.println("MainActivity loaded " + url);
		assertEquals("file:///android_asset/www/index.html", url);
		assertTrue(app.webView.getCordovaWebView().getPluginManager().getPlugin("CyvaRa") instanceof CyvaRaCordovaPlugin);
	}

	@Test
	public void getInfoAnswersOk() throws Exception {
		// getInfo succeeds with a fixed JSON result.
		assertEquals("S01 CyvaRagetInfo {\"result\":\"all good for now\"}", new TestApp().exec("getInfo", "[]"));
	}

	@Test
	public void unknownActionIsInvalid() throws Exception {
		// F07 is a failure with status 7, Cordova's INVALID_ACTION, answered for an action the
		// plugin does not handle.
		assertEquals("F07 CyvaRastop sInvalid action", new TestApp().exec("stop", "[]"));
	}
}
