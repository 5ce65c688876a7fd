package com.jalronor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Queued pages load one at a time in the off-screen view, the script runs after each, the view goes after 60 s idle. */
@RunWith(RobolectricTestRunner.class)
public class WebViewServiceTest {
	private static Intent page(String url) {
		return new Intent(RuntimeEnvironment.getApplication(), WebViewService.class).putExtra("url", url)
				.putExtra("ua", "TV").putExtra("js", "javascript:count()");
	}

	@Test
	public void queuedPagesLoadInTurnRunTheScriptAndTheViewIsReleasedWhenIdle() {
		ServiceController<WebViewService> controller = Robolectric.buildService(WebViewService.class, page("http://www.site.example/a")).create().startCommand(0, 1);
		controller.withIntent(page("http://www.site.example/b")).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		WebView view = ReflectionHelpers.getField(controller.get(), "webView");
		ShadowWebView shadow = shadowOf(view);
		assertEquals("http://www.site.example/a", shadow.getLastLoadedUrl());
		assertEquals("TV", view.getSettings().getUserAgentString());

		// the page finishes loading
		shadow.getWebViewClient().onPageFinished(view, "http://www.site.example/a");
		assertEquals("javascript:count()", shadow.getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("http://www.site.example/b", shadow.getLastLoadedUrl());

		// no page finishes: the 30 s limit ends the request, then the idle view is released after 60 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(shadow.wasDestroyCalled());
		assertNull(ReflectionHelpers.getField(controller.get(), "webView"));
	}
}
