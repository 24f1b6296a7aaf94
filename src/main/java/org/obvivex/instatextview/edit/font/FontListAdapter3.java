/*
 * Feeds a two-column font picker for TextFixedView3 in which row p shows sample text in the
 * typefaces at indexes 2p and 2p+1 of the list from InstaTextView3. FontManager is always used, so
 * onlineFonts is always read in getView, and rows past the end of the typeface list can start a
 * background download. DownloadTask saves the font file under the cache directory, adds the new
 * Typeface to the shared list and refreshes the adapter so another row appears. ClickListener
 * looks up the tapped index in FontManager and applies an asset or downloaded font to the text
 * view; setTextView must be called before any tap.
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

import org.obvivex.instatextview.resource.FontRes;
import org.obvivex.instatextview.resource.manager.FontManager;
import org.obvivex.instatextview.edit.TextFixedView3;
import org.obvivex.instatextview.textview.InstaTextView3;
import org.obvivex.lib.resource.WBRes;
import org.obvivex.lib.text.SampleTextUtil;

public class FontListAdapter3 extends BaseAdapter {
	public Context context;
	public TextFixedView3 textView;
	/**
	 * Typeface index of the highlighted label; setSelectedPosition changes it and redraws the
	 * list.
	 */
	private int selectedIndex = 0;
	/**
	 * Shared with InstaTextView3 through getTfList; downloads are appended here and drive
	 * getCount.
	 */
	public List<Typeface> typefaces;
	public FontManager fontLoader;
	private List<FontRes> onlineFonts;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so at most one DownloadTask from this
	 * adapter runs at a time.
	 */
	public boolean downloading = false;
	private String sampleText;

	public FontListAdapter3(Context context) {
		this.context = context;
		typefaces = InstaTextView3.getTfList();
		sampleText = SampleTextUtil.getSampleText(context.getPackageName());

		fontLoader = new FontManager(context);
		fontLoader.init(context);
		onlineFonts = fontLoader.getFontList();
	}

	public void setSelectedPosition(int position) {
		selectedIndex = position;
		notifyDataSetChanged();
	}

	public void setTextView(TextFixedView3 textView) {
		this.textView = textView;
	}

	@Override
	public int getCount() {
		// Rows hold two fonts each, rounded up: 7 typefaces give 4 rows, and the last row has only
		// its first label filled.
		if (typefaces.size() % 2 == 0)
			return typefaces.size() / 2;
		else
			return typefaces.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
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
		// View holder reuse: the two labels are looked up once and then read from the row's tag.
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

		// The tag set on each label is the typeface index that onClick later reads.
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

		// Only rows that run past the end of the typeface list consult online entries, at 2p+1 for
		// the first label and 2p+2 for the second; for row 2 those are entries 5 and 6.
		if (onlineFonts.size() > 2 * position + 1 && typefaces.size() <= 2 * position + 1 && onlineFonts.get(2 * position + 1) != null) {
			FontRes font = onlineFonts.get(2 * position + 1);
			if (font.getLocationType() == WBRes.LocationType.ONLINE) {
				if (font.isDownloaded()) {
					fontName1.setText(sampleText);
					try {
						// If the file cannot be turned into a typeface, the failure is ignored and
						// the label keeps its current font.
						fontName1.setTypeface(Typeface.createFromFile(font.getLocalFilePath()));
					} catch (Throwable t) {

					}
					fontName1.setTag(2 * position);
					fontName1.setOnClickListener(new ClickListener());
				} else {
					if (!downloading) {
						// The URL has its backslashes stripped; the downloading flag stops other
						// rows from starting a task at the same time.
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

		// The label whose index equals selectedIndex gets the selection colour, and the other
		// label gets the normal colour.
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
		 * Assigned in doInBackground so that a failure after creation can delete the file.
		 */
		File cacheFile;
		WeakReference<Context> contextRef;

		DownloadTask(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Runs before the background work starts, closing the window in which getView could
			// start a second task.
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
				urlConnection.setConnectTimeout(5000);
				// Content length, used only to turn the byte count into a percentage.
				int size = urlConnection.getContentLength();
				in = new BufferedInputStream(urlConnection.getInputStream());

				try {
					String resourcesDir = contextRef.get().getCacheDir() + "";
					// Stores the file as the last URL segment under a cache subfolder, for example
					// "…/x/b.otf" becomes b.otf; onClick derives the same path to find it.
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

					// An empty result means failure and leaves the typeface list unchanged.
					return "";
				}
				byte data[] = new byte[4096];
				int read = 0;
				long downloadedSize = 0;
				while ((read = in.read(data)) != -1) {
					downloadedSize += read;
					// 4096-byte chunks; after 3 chunks of a 24576-byte file the reported progress
					// is 50.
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
			} catch (IOException e) {

				// Only an IOException deletes the file and returns an empty string; other
				// throwables, such as a null context from the weak reference, fall to the next
				// catch and return null.
				e.printStackTrace();
				if (cacheFile != null) {
					cacheFile.delete();
				}
				return "";
			} catch (Throwable t) {
				t.printStackTrace();
				return null;
			} finally {
				// Closing the input stream also releases the HTTP connection.
				try {
					// The streams may already have been closed earlier; this covers every exit
					// path.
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
			// A null or empty result means the download failed and nothing is added.
			if (result != null && !result.isEmpty()) {
				Typeface font = Typeface.createFromFile(result);
				// An equal Typeface already in the list is not added twice; a new one adds to the
				// count, and the list is refreshed.
				if (font != null && !typefaces.contains(font)) {
					typefaces.add(font);
					notifyDataSetChanged();
				}
			}
			// Reset after every outcome, so the next bound row may start another download.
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
			// The typeface index that getView stored in the tag.
			int index = (int) v.getTag();
			// An index FontManager does not know makes the tap do nothing.
			if (fontLoader.getFont(index) == null)
				return;
			FontRes font = fontLoader.getFont(index);
			String fontPath;
			if (font.getLocationType() == WBRes.LocationType.ASSERT) {
				// Asset fonts come straight from the typeface list, and the drawer also records
				// the index.
				textView.setTextTypeface(typefaces.get(index));
				textView.getTextDrawer().setTypefaceIndex(index);
			} else if (font.getLocationType() == WBRes.LocationType.ONLINE) {
				if (font.isDownloaded()) {
					fontPath = font.getLocalFilePath();

				} else {

					// If the resource does not report the font as downloaded, this checks for the
					// file DownloadTask saves, using the same name rule; if the file is absent the
					// tap is ignored.
					String resourcesDir = context.getCacheDir() + "";
					String name = font.getFontUrl().split("/")[font.getFontUrl().split("/").length - 1];
					File file = new File(resourcesDir + "/picsjoin/" + name);
					if (file.exists()) {
						fontPath = file.getAbsolutePath();
					} else {
						return;
					}
				}
				// Downloaded fonts are applied from the file only, without setting the drawer's
				// index.
				textView.setTextTypeface(Typeface.createFromFile(fontPath));
			} else {
				return;
			}

			// Reached only after a font was applied, so a tap that was ignored never changes the
			// highlight.
			setSelectedPosition(index);
		}
	}
}
