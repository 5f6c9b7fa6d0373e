/*
 * Tests PayManager.init under Robolectric. init reads the game's config asset into GameConfig's
 * static fields and creates the order table. It shows a splash dialog chosen by orientation and
 * carrier, and calls the splash listener's onInitFinish only after a delay. The SIM's subscriber
 * id picks which carrier payment is enabled, and a config that fails its signature check leaves
 * GameConfig empty. Each test starts from SdkTestSupport.reset because init writes static state,
 * and ChangedAssetsGame lets a test serve other content for one asset path.
 */
package com.dravetec.android.core;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravetec.android.codec.OrderDatabase;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.AdditionalAnswers;
import org.mockito.stubbing.Answer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayManagerInitTest {
	private final SdkTestSupport game = new SdkTestSupport();

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset();
	}

	@Test
	public void initLoadsTheSignedConfigAndShowsTheSplashUntilInitFinishes() throws Exception {
		// Three-argument init also takes the game as splash listener, which records when
		// onInitFinish is called.
		Activity activity = SdkTestSupport.startGame("460001234567890");
		// Taken before init so that the measured time covers the whole splash.
		long start = System.currentTimeMillis();
		PayManager.init(activity, game, game);

		// Values parsed from the signed config asset; item 1, for example, has coin count 1000,
		// description "1000 gold" and price 25.
		assertEquals("10086", GameConfig.gameId);
		assertEquals("Sample Game", GameConfig.gameTitle);
		assertArrayEquals(new String[] { "100", "1000", "3000" }, GameConfig.coins);
		assertArrayEquals(new String[] { "0.1", "25", "50" }, GameConfig.prices);
		assertEquals("1000 gold", GameConfig.productDescs[1]);
		assertEquals("30000000000003", GameConfig.mmPayCodes[2]);
		assertEquals("TOOL2", GameConfig.egameAliases[1]);
		assertEquals("001", GameConfig.unicomProductCodes[0]);
		assertEquals("300000000001", GameConfig.mmAppId);
		assertEquals("SAMPLEMMAPPKEY01", GameConfig.mmAppKey);
		assertEquals("2088000000000001", GameConfig.aliPartner);
		assertEquals("seller@sample-game.example", GameConfig.aliSeller);
		// Only the key prefixes are compared.
		assertTrue(GameConfig.aliPrivateKey.startsWith("MIIC") && GameConfig.aliPublicKey.startsWith("MIGf"));
		assertTrue(GameConfig.mobileEnabled && GameConfig.telecomEnabled && GameConfig.unicomEnabled && GameConfig.aliEnabled);
		assertEquals("1001", GameConfig.gameChannel);
		assertEquals("1.0", GameConfig.appVersion);
		assertTrue(GameConfig.mmEnabled);
		// init also creates the order table that PayFlowTest reads.
		assertTrue(new OrderDatabase().tableExists("DRAVETEC_ORDER_NEW"));

		// In portrait, the vertical MM splash is shown.
		assertSplash("mmsplash_v");
		// On the first run, onInitFinish comes at least 6 s after init; the wait allows 9 s.
		SdkTestSupport.await(() -> game.initFinishedAt > 0, 9000);
		assertTrue(game.initFinishedAt - start >= 6000);

		// later MM runs keep the splash for 3 s
		game.initFinishedAt = 0;
		// There is no reset between the two runs, so this init finds the state the first one left;
		// the 3 to 6 s window tells it apart from the first run.
		start = System.currentTimeMillis();
		PayManager.init(activity, game, game);
		SdkTestSupport.await(() -> game.initFinishedAt > 0, 6000);
		long shown = game.initFinishedAt - start;
		assertTrue(shown >= 3000 && shown < 6000);
	}

	@Test
	@Config(qualifiers = "land")
	public void splashFollowsOrientationAndCarrier() throws Exception {
		// With the land qualifier, the horizontal MM splash is chosen.
		PayManager.init(SdkTestSupport.startGame("460001234567890"), game, game);
		assertSplash("mmsplash_h");
		SdkTestSupport.await(() -> game.initFinishedAt > 0, 9000);

		// Clears the MM flag left by the first run, since no reset runs between the two inits.
		GameConfig.mmEnabled = false;
		game.initFinishedAt = 0;
		PayManager.init(SdkTestSupport.startGame("460031234567890"), game, game);
		// A Telecom SIM with MM off gives the egame splash, which is the same in either
		// orientation.
		assertSplash("egamesplash");
		SdkTestSupport.await(() -> game.initFinishedAt > 0, 6000);
	}

	@Test
	public void simPicksTheCarrier() throws Exception {
		// Each case pairs a subscriber id with the flag init should turn on; null and an id that
		// matches no carrier leave all flags off.
		String[][] cases = { { "460021234567890", "mm" }, { "460011234567890", "unicom" }, { "460051234567890", "egame" },
				{ null, "" }, { "310260000000000", "" } };
		for (String[] c : cases) {
			// reset clears the previous case's flags.
			SdkTestSupport.reset();
			PayManager.init(SdkTestSupport.startGame(c[0]), game);
			// At most one name is expected, so the joined string also proves that no other flag is
			// on.
			String enabled = (GameConfig.mmEnabled ? "mm" : "") + (GameConfig.unicomPayEnabled ? "unicom" : "")
					+ (GameConfig.egameEnabled ? "egame" : "");
			assertEquals(c[0], c[1], enabled);
		}
		// Two-argument init, without a splash listener, showed no dialog in any case.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void configThatFailsItsSignatureCheckIsRefused() throws Exception {
		// one byte of gameinfo.dat changed after it was signed: GAMEID 10086 becomes 10087
		String hex = new String(RuntimeEnvironment.getApplication().getAssets().open("dravetec/gameinfo.dat").readAllBytes(), US_ASCII);
		assertRefused("dravetec/gameinfo.dat", i -> new ByteArrayInputStream(hex.replace("3130303836", "3130303837").getBytes(US_ASCII)),
				"初始化支付配置文件失败！");
		// no signature to check
		assertRefused("dravetec/gamesign", i -> {
			throw new FileNotFoundException();
		}, "");
	}

	/**
	 * The asset and its content are set before the Activity is built, because getAssets reads
	 * these static fields each time it is called.
	 */
	private void assertRefused(String asset, Answer<?> content, String toast) throws Exception {
		SdkTestSupport.reset();
		ChangedAssetsGame.asset = asset;
		ChangedAssetsGame.content = content;
		PayManager.init(Robolectric.buildActivity(ChangedAssetsGame.class).setup().get(), game);

		// No GameConfig field is filled from the refused config; the check holds only because
		// reset has just cleared what an earlier init may have left.
		assertNull(GameConfig.gameId);
		assertNull(GameConfig.prices);
		assertNull(GameConfig.gameChannel);
		assertFalse(GameConfig.mmEnabled);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void assertSplash(String drawable) {
		// The splash must be the latest dialog and still showing.
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		// The first child of the dialog's content view is the ImageView holding the splash.
		ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		// Looks up the drawable in the app package; an id of 0 would mean there is no such
		// drawable, so the next line keeps the test from comparing against 0.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(drawable, "drawable", "com.dravetec.android");
		assertTrue(id != 0);
		assertEquals(id, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	/** A game whose asset has other content. */
	public static class ChangedAssetsGame extends Activity {
		/**
		 * These fields are static because Robolectric creates the Activity itself and passes it
		 * nothing; assertRefused sets them.
		 */
		static String asset;
		static Answer<?> content;

		@Override
		public AssetManager getAssets() {
			AssetManager real = super.getAssets();
			// A Mockito mock that passes every call on to the real AssetManager, so all other
			// assets still load.
			AssetManager assets = mock(AssetManager.class, AdditionalAnswers.delegatesTo(real));
			try {
				// Only open with exactly this path runs the test's Answer, which either returns
				// other content or throws.
				doAnswer(content).when(assets).open(asset);
			} catch (IOException e) {
				// open declares IOException; any such exception is turned into a test failure.
				throw new AssertionError(e);
			}
			return assets;
		}
	}
}
