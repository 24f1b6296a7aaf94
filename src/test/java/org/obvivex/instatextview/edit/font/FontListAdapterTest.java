/*
 * Robolectric tests for the two font grid adapters. Every test clears the static typeface list, so
 * that building an adapter refills it from the asset fonts and any online fonts already
 * downloaded. Cells are built fresh through getView. Downloads are waited for by polling the
 * adapter's downloading flag while idling the main looper. Tests that need a working download
 * start a local HttpServer at the address of the first online_fonts entry.
 */
package org.obvivex.instatextview.edit.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baiwang.snaplidow.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.instatextview.edit.TextFixedView;
import org.obvivex.instatextview.edit.TextFixedView3;
import org.obvivex.instatextview.textview.InstaTextView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontListAdapterTest {
	private Context context;
	private List<Typeface> typefaces;
	private HttpServer server;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		typefaces = InstaTextView.getTfList();
		// The managers only fill this shared static list when it is empty, so without clearing it,
		// each test would see the previous test's typefaces and never refill.
		typefaces.clear();
	}

	@After
	public void tearDown() {
		// Only tests that call serveFonts start a server; in the others the field stays null.
		if (server != null)
			server.stop(0);
	}

	@Test
	public void gridShowsTwoFontsARowAndColoursTheSelectedCell() {
		FontListAdapter adapter = new FontListAdapter(context);

		assertEquals(3, typefaces.size());
		// Three typefaces at two per row give two rows: (3 + 1) / 2 = 2.
		assertEquals(2, adapter.getCount());
		TextView left = cell(adapter, 0, R.id.font_name1);
		TextView right = cell(adapter, 0, R.id.font_name2);
		assertEquals("Snaplidow", left.getText().toString());
		assertEquals("Snaplidow", right.getText().toString());
		assertSame(typefaces.get(0), left.getTypeface());
		assertSame(typefaces.get(1), right.getTypeface());
		// A cell's font index is row * 2 + column, so row 1, left is 1 * 2 + 0 = 2.
		assertSame(typefaces.get(2), cell(adapter, 1, R.id.font_name1).getTypeface());
		// Before any tap, only index 0 shows the selected colour.
		assertEquals(context.getColor(R.color.fontselect_color), left.getCurrentTextColor());
		assertEquals(context.getColor(R.color.font_color), right.getCurrentTextColor());
		assertEquals(context.getColor(R.color.font_color), cell(adapter, 1, R.id.font_name1).getCurrentTextColor());
	}

	@Test
	public void tapAppliesTheFontAndMovesTheSelection() {
		FontListAdapter adapter = new FontListAdapter(context);
		TextFixedView textView = new TextFixedView(context);
		adapter.setTextView(textView);

		// Row 0, right cell is index 1, so the tap must apply typeface 1 and record index 1.
		cell(adapter, 0, R.id.font_name2).performClick();

		assertSame(typefaces.get(1), textView.getTypeface());
		assertEquals(1, textView.getTextDrawer().getTypefaceIndex());
		assertEquals(context.getColor(R.color.font_color), cell(adapter, 0, R.id.font_name1).getCurrentTextColor());
		assertEquals(context.getColor(R.color.fontselect_color), cell(adapter, 0, R.id.font_name2).getCurrentTextColor());
	}

	@Test
	public void mirrorPackageUsesBasicFontManagerForAssetFonts() {
		Context mirror = new ContextWrapper(context) {
			@Override
			public String getPackageName() {
				return "com.arthome.mirrorart";
			}
		};
		FontListAdapter adapter = new FontListAdapter(mirror);
		TextFixedView textView = new TextFixedView(mirror);
		adapter.setTextView(textView);

		// The mirror package name makes the adapter use mirrorLoader, leaving fontLoader null.
		assertNull(adapter.fontLoader);
		assertEquals(3, adapter.mirrorLoader.getFontList().size());
		cell(adapter, 1, R.id.font_name1).performClick();

		assertSame(typefaces.get(2), textView.getTypeface());
		assertEquals(2, textView.getTextDrawer().getTypefaceIndex());
	}

	@Test
	public void adapter3ShowsTheGridAndAppliesATappedFont() {
		FontListAdapter3 adapter = new FontListAdapter3(context);
		TextFixedView3 textView = new TextFixedView3(context);
		adapter.setTextView(textView);

		assertEquals(2, adapter.getCount());
		assertSame(typefaces.get(1), cell(adapter, 0, R.id.font_name2).getTypeface());
		cell(adapter, 1, R.id.font_name1).performClick();

		assertSame(typefaces.get(2), textView.getTypeface());
		assertEquals(2, textView.getTextDrawer().getTypefaceIndex());
		assertEquals(context.getColor(R.color.fontselect_color), cell(adapter, 1, R.id.font_name1).getCurrentTextColor());
		assertEquals(context.getColor(R.color.font_color), cell(adapter, 0, R.id.font_name1).getCurrentTextColor());
	}

	@Test
	public void drawingTheLastRowDownloadsTheNextOnlineFont() throws Exception {
		serveFonts();
		FontListAdapter adapter = new FontListAdapter(context);
		TextFixedView textView = new TextFixedView(context);
		adapter.setTextView(textView);

		// Building the last row's view is what starts the download; the cell itself is not used.
		cell(adapter, 1, R.id.font_name1);
		assertTrue(adapter.downloading);
		awaitDownload(() -> adapter.downloading);

		File file = new File(context.getCacheDir(), "picsjoin/DejaVuSansMono.ttf");
		assertTrue(file.exists());
		// The downloaded font is appended at index 3. Four fonts still fill two rows, so the count
		// stays 2 and the new font is row 1, right.
		assertEquals(4, typefaces.size());
		assertEquals(2, adapter.getCount());
		TextView newCell = cell(adapter, 1, R.id.font_name2);
		assertSame(typefaces.get(3), newCell.getTypeface());
		newCell.performClick();
		// The shadow's family name is compared with the file name to show that the tap applied the
		// typeface loaded from that file.
		assertEquals(file.getName(), fontName(textView.getTypeface()));

		// The redraw started the next download. After a restart the downloaded fonts keep their
		// indices in the refilled list, which stops at the first online font not downloaded.
		awaitDownload(() -> adapter.downloading);
		typefaces.clear();
		new FontListAdapter(context);
		// Three asset typefaces plus the two online fonts now on disk.
		assertEquals(5, typefaces.size());
		assertEquals(file.getName(), fontName(typefaces.get(3)));
		file.delete();
		typefaces.clear();
		new FontListAdapter(context);
		// With the first online file gone, refilling stops at it, so the second download is
		// skipped even though its file exists.
		assertEquals(3, typefaces.size());
	}

	@Test
	public void failedDownloadAddsNothingAndLetsALaterDrawRetry() throws Exception {
		// No server is started, so the download fails.
		FontListAdapter adapter = new FontListAdapter(context);

		cell(adapter, 1, R.id.font_name1);
		assertTrue(adapter.downloading);
		awaitDownload(() -> adapter.downloading);

		assertFalse(adapter.downloading);
		assertEquals(3, typefaces.size());
		assertFalse(new File(context.getCacheDir(), "picsjoin/DejaVuSansMono.ttf").exists());
		// Because the failure cleared the flag, drawing the last row again starts a new attempt.
		cell(adapter, 1, R.id.font_name1);
		assertTrue(adapter.downloading);
		awaitDownload(() -> adapter.downloading);
	}

	@Test
	public void adapter3DownloadsAndAppliesAnOnlineFont() throws Exception {
		serveFonts();
		FontListAdapter3 adapter = new FontListAdapter3(context);
		TextFixedView3 textView = new TextFixedView3(context);
		adapter.setTextView(textView);

		cell(adapter, 1, R.id.font_name1);
		awaitDownload(() -> adapter.downloading);
		assertEquals(4, typefaces.size());
		cell(adapter, 1, R.id.font_name2).performClick();

		File file = new File(context.getCacheDir(), "picsjoin/DejaVuSansMono.ttf");
		assertEquals(file.getName(), fontName(textView.getTypeface()));

		// The redraw started the next download. One whose context was reclaimed fails without a
		// crash and adds nothing.
		awaitDownload(() -> adapter.downloading);
		// An inner-class instance, made through adapter.new so that it reports to this adapter.
		FontListAdapter3.DownloadTask task = adapter.new DownloadTask(context);
		task.contextRef.clear();
		task.execute(context.getResources().getStringArray(R.array.online_fonts)[1]);
		awaitDownload(() -> adapter.downloading);
		assertFalse(adapter.downloading);
		// 4 after the first download, plus 1 from the redraw's download; the task with the cleared
		// reference adds nothing.
		assertEquals(5, typefaces.size());
	}

	/** Serves stubs/fonts at the host and port that the online_fonts setting names. */
	private void serveFonts() throws Exception {
		// Binding to the host and port of this entry makes the adapter's downloads reach this
		// server.
		URI url = URI.create(context.getResources().getStringArray(R.array.online_fonts)[0]);
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/", exchange -> {
			// The request path is resolved under stubs/fonts, so a request for /DejaVuSansMono.ttf
			// is served from stubs/fonts/DejaVuSansMono.ttf.
			byte[] body = Files.readAllBytes(new File("stubs/fonts", exchange.getRequestURI().getPath()).toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	private static void awaitDownload(BooleanSupplier downloading) throws InterruptedException {
		// Waits at most 200 × 25 ms = 5 s. Each idle runs the main-thread work that finishes a
		// download and clears the flag. On timeout it returns quietly and leaves the check to the
		// caller's assertions.
		for (int i = 0; i < 200 && downloading.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String fontName(Typeface typeface) {
		return shadowOf(typeface).getFontDescription().getFamilyName();
	}

	private static TextView cell(BaseAdapter adapter, int position, int id) {
		// A null convertView makes each call build a new row, so its colours and typefaces reflect
		// the adapter's current selection.
		return adapter.getView(position, null, null).findViewById(id);
	}
}
