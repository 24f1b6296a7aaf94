/*
 * Feeds a two-column font picker in which row p shows sample text in the typefaces at indexes 2p
 * and 2p+1 of a shared typeface list. The constructor picks one of two font managers by package
 * name, and only the FontManager path fills onlineFonts, which getView scans for rows past the end
 * of the typeface list. Fonts that are not yet downloaded start a DownloadTask, which writes the
 * file to the cache directory, appends the resulting Typeface to the list and refreshes the
 * adapter so getCount grows. Tapping a label sends its font to the TextFixedView given through
 * setTextView and highlights it.
 */
package org.obvivex.instatextview.edit.font;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baiwang.snaplidow.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.obvivex.instatextview.resource.BasicFontRes;
import org.obvivex.instatextview.resource.FontRes;
import org.obvivex.instatextview.resource.manager.BasicFontManager;
import org.obvivex.instatextview.resource.manager.FontManager;
import org.obvivex.instatextview.edit.TextFixedView;
import org.obvivex.instatextview.textview.InstaTextView;
import org.obvivex.lib.resource.WBRes;
import org.obvivex.lib.text.SampleTextUtil;

public class FontListAdapter extends BaseAdapter {
	public Context context;
	public TextFixedView textView;
	/**
	 * Index into the typeface list, not a row position; getView colours whichever label carries
	 * this index.
	 */
	private int selectedIndex = 0;
	/**
	 * DownloadTask appends downloaded fonts to this list, and getCount and getView both read its
	 * size.
	 */
	public List<Typeface> typefaces;
	public FontManager fontLoader;
	private List<FontRes> onlineFonts;
	/**
	 * Set in onPreExecute, which runs on the calling thread during execute, and cleared in
	 * onPostExecute, so getView never starts a second download while one is running.
	 */
	public boolean downloading = false;
	public BasicFontManager mirrorLoader;
	private List<BasicFontRes> mirrorFonts;
	private String sampleText;

	public FontListAdapter(Context context) {
		this.context = context;
		typefaces = InstaTextView.getTfList();
		sampleText = SampleTextUtil.getSampleText(context.getPackageName());

		// For this one package name BasicFontManager is used and onlineFonts stays null, so
		// getView skips its online block and ClickListener takes the mirrorLoader branch.
		if (context.getPackageName().equals("com.arthome.mirrorart")) {
			mirrorLoader = new BasicFontManager();
			mirrorLoader.init(context);
			mirrorFonts = mirrorLoader.getFontList();
		} else {
			fontLoader = new FontManager(context);
			fontLoader.init(context);
			onlineFonts = fontLoader.getFontList();
		}
	}

	public void setSelectedPosition(int position) {
		selectedIndex = position;
		notifyDataSetChanged();
	}

	public void setTextView(TextFixedView textView) {
		this.textView = textView;
	}

	@Override
	public int getCount() {
		// Two fonts per row, rounded up: 5 typefaces give 2 full rows plus a third row with only
		// its first label filled.
		if (typefaces.size() % 2 == 0)
			return typefaces.size() / 2;
		else
			return typefaces.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		// Items are identified by row position alone; callers never receive a font object here.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView fontName1;
		TextView fontName2;
		// A recycled row keeps its two labels in a ViewHolder tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.text_font_item_view, null);
			fontName1 = convertView.findViewById(R.id.font_name1);
			fontName2 = convertView.findViewById(R.id.font_name2);

			ViewHolder holder = new ViewHolder();
			holder.fontName1 = fontName1;
			holder.fontName2 = fontName2;
			convertView.setTag(holder);
		} else {

			ViewHolder holder = (ViewHolder) convertView.getTag();
			fontName1 = holder.fontName1;
			fontName2 = holder.fontName2;
		}

		// Each label's tag stores its typeface index, which ClickListener reads back; with 5
		// typefaces, row 2 fills fontName1 with index 4 and leaves fontName2 unchanged.
		if (typefaces.size() > 2 * position) {
			fontName1.setText(sampleText);
			fontName1.setTypeface(typefaces.get(2 * position));
			fontName1.setTag(2 * position);
			fontName1.setOnClickListener(new ClickListener());
		}

		if (typefaces.size() > 2 * position + 1) {
			fontName2.setText(sampleText);
			fontName2.setTypeface(typefaces.get(2 * position + 1));
			fontName2.setTag(2 * position + 1);
			fontName2.setOnClickListener(new ClickListener());
		}

		if (onlineFonts != null) {

			// This applies only to rows whose second slot lies past the end of the typeface list;
			// it reads online entry 2p+1 for the first label and 2p+2 for the second, so row 3
			// reads entries 7 and 8.
			if (onlineFonts.size() > 2 * position + 1 && typefaces.size() <= 2 * position + 1 && onlineFonts.get(2 * position + 1) != null) {
				FontRes font = onlineFonts.get(2 * position + 1);
				if (font.getLocationType() == WBRes.LocationType.ONLINE) {
					if (font.isDownloaded()) {
						fontName1.setText(sampleText);
						try {
							// A font file that cannot be loaded leaves the label's previous
							// typeface in place.
							fontName1.setTypeface(Typeface.createFromFile(font.getLocalFilePath()));
						} catch (Throwable t) {

						}
						fontName1.setTag(2 * position);
						fontName1.setOnClickListener(new ClickListener());
					} else {
						if (!downloading) {
							// Backslashes are removed from the URL before it is fetched.
							new DownloadTask(context).execute(font.getFontUrl().replace("\\", ""));
						}
					}
				}
			}

			if (onlineFonts.size() > 2 * position + 2 && typefaces.size() <= 2 * position + 2 && onlineFonts.get(2 * position + 2) != null) {
				FontRes font = onlineFonts.get(2 * position + 2);
				if (font.getLocationType() == WBRes.LocationType.ONLINE) {
					if (font.isDownloaded()) {
						fontName2.setText(sampleText);
						try {
							fontName2.setTypeface(Typeface.createFromFile(font.getLocalFilePath()));
						} catch (Throwable t) {

						}
						fontName2.setTag(2 * position + 1);
						fontName2.setOnClickListener(new ClickListener());
					} else {
						if (!downloading) {
							new DownloadTask(context).execute(font.getFontUrl().replace("\\", ""));
						}
					}
				}

			}
		}
		// Exactly one label per row can show the selection colour; rows that contain neither index
		// get the normal colour on both labels.
		if (selectedIndex == 2 * position) {
			fontName1.setTextColor(context.getResources().getColor(R.color.fontselect_color));
			fontName2.setTextColor(context.getResources().getColor(R.color.font_color));
		} else if (selectedIndex == 2 * position + 1) {
			fontName1.setTextColor(context.getResources().getColor(R.color.font_color));
			fontName2.setTextColor(context.getResources().getColor(R.color.fontselect_color));
		} else {
			fontName1.setTextColor(context.getResources().getColor(R.color.font_color));
			fontName2.setTextColor(context.getResources().getColor(R.color.font_color));
		}
		return convertView;
	}

	// 异步下载
	class DownloadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Kept as a field so every catch block can delete a partially written file.
		 */
		File cacheFile;
		/**
		 * Only a weak reference is held, so the running task does not keep the context from being
		 * collected.
		 */
		WeakReference<Context> contextRef;

		DownloadTask(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			downloading = true;
		}

		@Override
		public String doInBackground(String... params) {
			BufferedInputStream in = null;
			FileOutputStream out = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				// Five-second connect timeout; no read timeout is set here.
				urlConnection.setConnectTimeout(5000);
				// Used only as the divisor for the progress percentage.
				int size = urlConnection.getContentLength();
				in = new BufferedInputStream(urlConnection.getInputStream());

				try {
					String resourcesDir = contextRef.get().getCacheDir() + "";
					// The file name is the last URL segment, so "…/fonts/a.ttf" is saved as a.ttf
					// under the cache subfolder; ClickListener rebuilds the same path to find it.
					String name = params[0].split("/")[params[0].split("/").length - 1];
					cacheFile = new File(resourcesDir + "/picsjoin/" + name);
					if (!cacheFile.exists()) {
						if (!cacheFile.getParentFile().exists())
							cacheFile.getParentFile().mkdirs();
						cacheFile.createNewFile();
					}

					out = new FileOutputStream(cacheFile);

				} catch (IOException e) {
					e.printStackTrace();
					if (cacheFile != null && cacheFile.exists()) {
						cacheFile.delete();
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e1) {
							e1.printStackTrace();
							if (cacheFile != null && cacheFile.exists()) {
								cacheFile.delete();
							}
						}
					}
					try {
						in.close();
					} catch (IOException e1) {
						e1.printStackTrace();
						if (cacheFile != null && cacheFile.exists()) {
							cacheFile.delete();
						}
					}

					// An empty string tells onPostExecute that nothing was saved.
					return "";
				}
				byte data[] = new byte[4096];
				int read = 0;
				long downloadedSize = 0;
				while ((read = in.read(data)) != -1) {
					downloadedSize += read;
					// Progress as a percentage of the content length: 8192 of 16384 bytes gives
					// 50.
					publishProgress((int) (100L * downloadedSize / size));
					out.write(data, 0, read);
					out.flush();
				}
				out.flush();
				String path = cacheFile.getAbsolutePath();
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					if (cacheFile != null && cacheFile.exists()) {
						cacheFile.delete();
					}
				}
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					if (cacheFile != null && cacheFile.exists()) {
						cacheFile.delete();
					}
				}

				return path;
			} catch (Exception e) {

				// Any Exception, including a null context from the weak reference, deletes the
				// partial file and returns an empty string.
				e.printStackTrace();
				if (cacheFile != null) {
					cacheFile.delete();
				}
				return "";
			} catch (Throwable t) {
				t.printStackTrace();
				// Errors that are not Exceptions return null instead of an empty string.
				return null;
			} finally {
				// Closing the input stream also releases the HTTP connection.
				try {
					// The streams may already be closed above; closing them again here covers
					// early exits.
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			// The result is turned into a Typeface and appended only if the list does not already
			// contain an equal one; appending raises getCount and shows the new font.
			if (!result.isEmpty()) {
				Typeface font = Typeface.createFromFile(result);
				if (font != null && !typefaces.contains(font)) {
					typefaces.add(font);
					notifyDataSetChanged();
				}
			}
			// Cleared on every outcome, so a later getView can start the next download.
			downloading = false;
		}

	}

	private static class ViewHolder {
		public TextView fontName1;
		public TextView fontName2;
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag holds the typeface index that getView stored.
			int index = (int) v.getTag();
			// A non-null fontLoader means the FontManager path was chosen in the constructor.
			if (fontLoader != null) {
				if (fontLoader.getFont(index) == null)
					return;
				FontRes font = fontLoader.getFont(index);
				String fontPath;
				// Asset fonts leave this branch and reach the shared code at the end, which uses
				// the typeface list entry.
				if (font.getLocationType() == WBRes.LocationType.ASSERT) {

				} else if (font.getLocationType() == WBRes.LocationType.ONLINE) {
					if (font.isDownloaded()) {
						fontPath = font.getLocalFilePath();

					} else {

						// If the resource does not report the font as downloaded, this looks for
						// the file DownloadTask would have written, using the same name rule; if
						// none exists the tap does nothing.
						String resourcesDir = context.getCacheDir() + "";
						String name = font.getFontUrl().split("/")[font.getFontUrl().split("/").length - 1];
						File file = new File(resourcesDir + "/picsjoin/" + name);
						if (file.exists()) {
							fontPath = file.getAbsolutePath();
						} else {
							return;
						}
					}
					// Online fonts are loaded from their file and return early, so
					// setTypefaceIndex is not called for them.
					textView.setTextTypeface(Typeface.createFromFile(fontPath));
					setSelectedPosition(index);
					return;
				} else {
					return;
				}
			} else {
				// In the BasicFontManager path, only fonts whose location is ASSERT can be chosen.
				if (mirrorLoader.getFont(index) == null || mirrorLoader.getFont(index).getFontLocationType() != WBRes.LocationType.ASSERT)
					return;
			}
			// The drawer records the index as well as the typeface, so the choice is kept as a
			// list position.
			textView.setTextTypeface(typefaces.get(index));
			textView.getTextDrawer().setTypefaceIndex(index);
			setSelectedPosition(index);
		}
	}

}
