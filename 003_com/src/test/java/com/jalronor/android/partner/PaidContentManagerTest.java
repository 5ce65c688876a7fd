package com.jalronor.android.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.util.Utility;
import com.cibn.paidsdk.sdk.PaidBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Paid content is authorized through the billing partner, tried product by product and cached. */
@RunWith(RobolectricTestRunner.class)
public class PaidContentManagerTest {
	private final Boolean[] answer = new Boolean[1];

	private final PaidContentManager.PartnerStateListener listener = new PaidContentManager.PartnerStateListener() {
		@Override
		public void onAuthorizeResult(PaidContent2 content, boolean authorized) {
			answer[0] = authorized;
		}
	};

	@Before
	public void setUp() {
		Utility.setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		PaidBilling.install(false);
		PartnerManager.getInstance().onLogout();
	}

	@Test
	public void unpaidContentStaysLocked() {
		PaidContent2 content = new PaidContent2("0", "c1", false, 2);
		PaidContentManager.getInstance().checkAuthorization(content, listener);
		assertFalse(answer[0]);
		assertNull(content.getProductId());
	}

	@Test
	public void paidProductAuthorizesAndIsCachedUntilLogout() {
		PaidBilling.install(true);
		PaidContent2 content = new PaidContent2("0", "c1", false, 2);
		PaidContentManager.getInstance().checkAuthorization(content, listener);
		assertTrue(answer[0]);
		assertEquals("p1", content.getProductId());

		PaidBilling.install(false);
		PaidContentManager.getInstance().checkAuthorization(new PaidContent2("p1", "c1", false, 2), listener);
		assertTrue("answered from the day's cache", answer[0]);

		PartnerManager.getInstance().onLogout();
		PaidContentManager.getInstance().checkAuthorization(new PaidContent2("p1", "c1", false, 2), listener);
		assertFalse(answer[0]);
	}
}
