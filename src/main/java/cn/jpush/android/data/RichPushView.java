/*
 * Builds a full-screen vertical card entirely in the constructor. A bordered container holds a
 * colored header bar with an icon and a title, then a weighted scroll area with two gray headings,
 * three info lines beside a star row, body text and a large image, then a bottom bar with two
 * buttons that are each half the screen wide. Labels and asset names come from a static string
 * table that the static initializer fills once. After construction, showWebPage swaps the scroll
 * area's content for a WebView and hides the header and skip button, and destroy releases that
 * WebView. UpdateHandler reads the package-private image views and bitmaps to place images that
 * arrive later.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.ui.PushWebViewClient;
import cn.jpush.android.ui.WebViewCallback;
import cn.jpush.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class RichPushView extends LinearLayout {

    private static final String[] strings;

    private WebView webView;
    private TextView titleView;
    private TextView secondHeadingView;
    private TextView bodyTextView;
    private Button skipButton;
    private Button actionButton;
    ImageView imageView;
    ImageView iconView;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private LinearLayout headerLayout;
    private LinearLayout buttonLayout;
    private LinearLayout bodyLayout;
    private LinearLayout imageLayout;
    private LinearLayout ratingLayout;
    private TextView headingView;
    private TextView infoTopView;
    private TextView infoMiddleView;
    private TextView infoBottomView;
    /**
     * Nothing in this class assigns these two bitmaps. UpdateHandler copies iconBitmap into
     * iconView on message 0 and photoBitmap into imageView on message 1.
     */
    Bitmap iconBitmap;
    Bitmap photoBitmap;
    private Context context;
    private int screenWidth;
    /**
     * Star icons loaded from assets. Either one stays null if its asset can't be read, and
     * addRatingRow copes with that.
     */
    private Bitmap filledIcon = null;
    private Bitmap emptyIcon = null;
    /**
     * The same callback goes to both the script bridge and the WebViewClient that showWebPage
     * creates.
     */
    private RichPushCallback callback;


    /**
     * Random index into patterns, drawn in the constructor before addRatingRow reads it.
     */
    private int patternIndex = 0;
    private float density;
    // Last two icons of the rating row: 0 picks the filled icon, 1 the empty one.
    int[][] patterns = {
            {0, 0},
            {1, 1},
            {0, 1}
    };

    /**
     * The handler is created during field initialization, before the constructor body runs, so it
     * binds to the looper of the thread that constructs the view.
     */
    Handler updateHandler = new UpdateHandler(this);

    public RichPushView(Context _context, RichPushCallback callback) {
        super(_context, null);

        Logger.debug();

        this.context = _context;

        this.callback = callback;

        // Width in physical pixels. Each bottom button takes half of it.
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;

        this.density = this.context.getResources().getDisplayMetrics().density;

        try {
            // Both star icons share one try block. If the first asset fails to open, the second is
            // never read and both fields stay null.
            try (InputStream in = this.context.getAssets().open(strings[3])) {
                filledIcon = BitmapFactory.decodeStream(in);
            }

            try (InputStream in = this.context.getAssets().open(strings[5])) {
                emptyIcon = BitmapFactory.decodeStream(in);
            }
        } catch (IOException ex) {
        }

        Random ran = new Random();
        // nextInt returns 0, 1 or 2, one index for each row of patterns.
        patternIndex = ran.nextInt(this.patterns.length);

        // This params object serves both as the root's own layout params and as contentLayout's
        // params, so both fill the parent.
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.setLayoutParams(contentParam);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(5, 5, 5, 5);


        contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setPadding(1, 1, 1, 1);
        // The 1-pixel padding, together with the 1-pixel top margins of the body sections, lets
        // this gray show through as a border and as separator lines.
        contentLayout.setBackgroundColor(Color.rgb(117, 117, 117));
        this.addView(contentLayout, contentParam);

        // The header height is a fixed 75 pixels and isn't scaled by density, unlike the large
        // image.
        LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 75);
        headerLayout = new LinearLayout(this.context);
        headerLayout.setBackgroundColor(Color.rgb(0, 160, 200));
        headerLayout.setPadding(5, 5, 5, 5);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);
        contentLayout.addView(headerLayout, headerParam);

        LinearLayout.LayoutParams param72 = new LinearLayout.LayoutParams(72, 72);
        iconView = new ImageView(this.context);
        iconView.setScaleType(ScaleType.FIT_XY);
        // A missing or undecodable asset leaves the header icon empty instead of aborting
        // construction.
        try (InputStream in = this.context.getAssets().open(strings[4])) {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b != null) {
                iconView.setImageBitmap(b);
            }
        } catch (IOException ex) {
        }
        headerLayout.addView(iconView, param72);

        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleView = new TextView(this.context);
        titleView.setMaxEms(10);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(15, 0, 0, 0);
        titleView.setTextSize(20);
        headerLayout.addView(titleView, titleParam);


        LinearLayout.LayoutParams bodyScrollParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView = new ScrollView(this.context);
        // Weight 1 gives the scroll area all the height left between the header and the bottom
        // bar.
        bodyScrollParam.weight = 1;
        contentLayout.addView(scrollView, bodyScrollParam);


        LinearLayout.LayoutParams bodyContentParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bodyLayout = new LinearLayout(this.context);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(bodyLayout, bodyContentParam);

        LinearLayout.LayoutParams headingParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The same params are reused for secondHeadingView, so both headings get the 1-pixel top
        // gap.
        headingParam.setMargins(0, 1, 0, 0);
        headingView = new TextView(this.context);
        headingView.setPadding(20, 5, 0, 5);
        headingView.setBackgroundColor(Color.rgb(229, 229, 229));
        headingView.setText(strings[0]);
        headingView.setTextColor(Color.BLACK);
        headingView.setTextSize(15);
        bodyLayout.addView(headingView, headingParam);

        LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoLayoutParams.setMargins(0, 1, 0, 0);
        LinearLayout infoLayout = new LinearLayout(this.context);
        infoLayout.setBackgroundColor(Color.rgb(247, 248, 249));
        infoLayout.setGravity(Gravity.CENTER);
        bodyLayout.addView(infoLayout, infoLayoutParams);


        // The three info lines share infoTxtParam. Weight 1 on infoContentParam makes the text
        // column absorb the width the rating column doesn't use.
        LinearLayout.LayoutParams infoTxtParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams infoContentParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoContentParam.weight = 1;

        LinearLayout ll = new LinearLayout(this.context);
        ll.setOrientation(LinearLayout.VERTICAL);
        infoLayout.addView(ll, infoContentParam);

        infoTopView = new TextView(this.context);
        infoTopView.setPadding(20, 10, 5, 5);
        infoTopView.setTextColor(Color.BLACK);
        infoTopView.setTextSize(12);
        ll.addView(infoTopView, infoTxtParam);

        infoMiddleView = new TextView(this.context);
        infoMiddleView.setPadding(20, 5, 5, 5);
        infoMiddleView.setTextColor(Color.BLACK);
        infoMiddleView.setTextSize(12);
        ll.addView(infoMiddleView, infoTxtParam);

        infoBottomView = new TextView(this.context);
        infoBottomView.setPadding(20, 5, 5, 10);
        infoBottomView.setTextColor(Color.BLACK);
        infoBottomView.setTextSize(12);
        ll.addView(infoBottomView, infoTxtParam);

        LinearLayout.LayoutParams ratingAreaParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This sets the weight on infoContentParam again, so ratingAreaParam keeps weight 0 and
        // the rating column stays only as wide as its content.
        infoContentParam.weight = 1;
        ratingLayout = new LinearLayout(this.context);
        ratingLayout.setOrientation(LinearLayout.VERTICAL);
        ratingLayout.setGravity(Gravity.CENTER);
        ratingLayout.setPadding(0, 0, 100, 0);

        infoLayout.addView(ratingLayout, ratingAreaParam);

        // patternIndex is already chosen at this point, because addRatingRow reads it immediately.
        this.addRatingRow(ratingLayout);


        secondHeadingView = new TextView(this.context);
        secondHeadingView.setBackgroundColor(Color.rgb(229, 229, 229));
        secondHeadingView.setTextSize(15);
        secondHeadingView.setPadding(20, 5, 5, 5);
        secondHeadingView.setTextColor(Color.BLACK);
        secondHeadingView.setText(strings[2]);
        bodyLayout.addView(secondHeadingView, headingParam);

        LinearLayout.LayoutParams bodyTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bodyTextViewLayoutParams.setMargins(0, 1, 0, 0);
        bodyTextView = new TextView(this.context);
        bodyTextView.setBackgroundColor(Color.rgb(247, 248, 249));
        bodyTextView.setTextSize(12);
        bodyTextView.setPadding(20, 20, 20, 20);
        bodyTextView.setTextColor(Color.BLACK);
        bodyLayout.addView(bodyTextView, bodyTextViewLayoutParams);

        LinearLayout.LayoutParams imgAreaParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageLayout = new LinearLayout(this.context);
        imageLayout.setOrientation(LinearLayout.VERTICAL);
        imageLayout.setGravity(Gravity.CENTER);
        imageLayout.setPadding(0, 20, 0, 0);
        bodyLayout.addView(imageLayout, imgAreaParam);

        // Converts 220×300 dp to pixels. At density 2.0 this gives 440×600 pixels, and the
        // fractional part is truncated by the int cast.
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams((int)(220 * this.density), (int)(300 * this.density));

        imageView = new ImageView(this.context);
        imageView.setScaleType(ScaleType.FIT_XY);
        try (InputStream in = this.context.getAssets().open(strings[7])) {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b != null)
                imageView.setImageBitmap(b);
        } catch (IOException ex) {
        }
        imageLayout.addView(imageView, imgParam);



        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonLayout = new LinearLayout(this.context);
        buttonLayout.setBackgroundColor(Color.rgb(0, 160, 200));
        buttonLayout.setPadding(5, 5, 5, 5);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        contentLayout.addView(buttonLayout, buttonParam);


        // Both buttons share these params. On a 1080-pixel-wide screen, each button asks for 540
        // pixels.
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(this.screenWidth / 2, LayoutParams.WRAP_CONTENT);
        skipButton = new Button(this.context);
        skipButton.setText(strings[6]);
        buttonLayout.addView(skipButton, btnParam);

        actionButton = new Button(this.context);
        actionButton.setText(strings[1]);
        buttonLayout.addView(actionButton, btnParam);

    }

    /**
     * Builds one horizontal row of star icons followed by a count label, both added to ll. Three
     * filled icons come first, but only if filledIcon loaded. The two chosen by the pattern
     * follow, then a random count.
     */
    private void addRatingRow(LinearLayout ll) {
        LinearLayout.LayoutParams starLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout imageRow = new LinearLayout(this.context);
        imageRow.setOrientation(LinearLayout.HORIZONTAL);
        imageRow.setGravity(Gravity.CENTER);
        ll.addView(imageRow, starLayoutParams);

        if (this.filledIcon != null) {
            for (int i = 0; i < 3; ++i) {
                ImageView iv = new ImageView(this.context);
                iv.setImageBitmap(this.filledIcon);
                imageRow.addView(iv, starLayoutParams);
            }
        }

        // The pattern picks the last two icons. For example, {0, 1} shows filled then empty, so
        // with the three leading icons the row reads four filled and one empty.
        int[] pattern = this.patterns[this.patternIndex];
        if (pattern.length == 2) {
            int _pattern = pattern[0];

            ImageView iv = new ImageView(this.context);

            // If the chosen bitmap is null, the ImageView is added but shows nothing.
            iv.setImageBitmap(_pattern == 0 ? this.filledIcon : this.emptyIcon);

            imageRow.addView(iv, starLayoutParams);

            _pattern = pattern[1];

            iv = new ImageView(this.context);

            iv.setImageBitmap(_pattern == 0 ? this.filledIcon : this.emptyIcon);

            imageRow.addView(iv, starLayoutParams);
        } else {
            // A pattern whose length isn't 2 falls back to two empty icons.
            for (int i = 0; i < 2; ++i) {
                ImageView iv = new ImageView(this.context);
                iv.setImageBitmap(this.emptyIcon);
                imageRow.addView(iv, starLayoutParams);
            }
        }

        Random ran = new Random();

        // nextInt(2000) yields 0 to 1999, so the count shown ranges from 200 to 2199.
        int rateCount = 200 + ran.nextInt(2000);

        TextView rateTipView = new TextView(this.context);
        rateTipView.setPadding(10, 5, 5, 5);
        rateTipView.setTextSize(15);
        // The count is followed by the suffix from table entry 11.
        rateTipView.setText(String.valueOf(rateCount) + strings[11]);
        ll.addView(rateTipView, starLayoutParams);
    }

    /**
     * There is something to release only after showWebPage has created a WebView. Otherwise this
     * does nothing.
     */
    public final void destroy() {
        if (this.webView != null)
            this.webView.destroy();
    }

    /**
     * actionButton is built in the constructor, so after construction the listener is always
     * attached. In web mode this is the only button left visible.
     */
    public final void setActionClickListener(OnClickListener _actionClickListener) {
        if (this.actionButton != null)
            this.actionButton.setOnClickListener(_actionClickListener);
    }

    public final void showWebPage(String _url, boolean accessible, boolean hasJavaScript) {
        new StringBuilder(strings[8]).append(_url).toString();
        Logger.debug();

        // The scrollView stays in place. Only its inner bodyLayout is emptied, so the WebView ends
        // up inside the scroll area and receives weight-1 params.
        if (this.bodyLayout != null) {
            this.headerLayout.setVisibility(GONE);
            this.bodyLayout.removeAllViews();

            LinearLayout.LayoutParams webParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            webParam.weight = 1;
            this.webView = new WebView(this.context);
            // Clearing the cache and using LOAD_NO_CACHE means every load goes to the network.
            this.webView.clearCache(true);
            this.webView.getSettings().setJavaScriptEnabled(hasJavaScript);
            // The default text encoding name comes from table entry 9.
            this.webView.getSettings().setDefaultTextEncodingName(strings[9]);
            this.webView.getSettings().setSupportZoom(true);
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The bridge is only for scripts of a page served over https.
            if (hasJavaScript && "https".equalsIgnoreCase(Uri.parse(_url).getScheme())) {
                // The bridge is exposed to page scripts under the name in table entry 10, and it
                // calls back into the same callback.
                this.webView.addJavascriptInterface(new WebViewCallback(this.context, this.callback), strings[10]);
            }
            // The client receives the same callback, so navigation events and script calls report
            // to one place.
            WebViewClient webViewClient = new PushWebViewClient(callback);
            webView.setWebViewClient(webViewClient);
            this.webView.loadUrl(_url);
            this.webView.requestFocus();
            this.bodyLayout.addView(webView, webParam);

            // In web mode only the action button remains, with whatever listener
            // setActionClickListener set.
            this.skipButton.setVisibility(View.GONE);
            this.actionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void onLayout(boolean sizeChanged, int left, int top, int right, int bottom) {
        // These overrides only delegate to LinearLayout and change neither measurement nor
        // placement.
        super.onLayout(sizeChanged, left, top, right, bottom);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Decodes the obfuscated string table (XOR with a five-byte key).
    static {
        // The twelve slots are filled in order from 0 to 11, one string per pass of the outer
        // loop. The array is published into strings only after the last slot is written.
        String[] decoded = new String[12];
        int slot = 0;
        String encoded = "";
        int state = -1;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pending;
            // A one-character string begins in the transform step, and any longer one begins with
            // the end check.
            if (length == 1) {
                pending = 0;
            } else {
                pending = 1;
            }
            while (true) {
                if (pending == 0) {
                    int keyPos = pos;
                    char[] target = chars;
                    while (true) {
                        char c = target[pos];
                        int key;
                        // The character at index i is XORed with one of five key values chosen by
                        // i mod 5. For example, index 6 uses the case-1 value.
                        switch (keyPos % 5) {
                            case 0:
                                key = 46;
                                break;
                            case 1:
                                key = 38;
                                break;
                            case 2:
                                key = 113;
                                break;
                            case 3:
                                key = 44;
                                break;
                            default:
                                key = 29;
                                break;
                        }
                        target[pos] = (char) (key ^ c);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        target = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    pending = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // State -1 fills slot 0, and states 0 to 9 fill slots 1 to 10. State 10 fills
                    // slot 11 and then assigns the finished array.
                    switch (state) {
                        case 0:
                            decoded[slot] = value;
                            slot = 2;
                            encoded = "";
                            state = 1;
                            continue decode;
                        case 1:
                            decoded[slot] = value;
                            slot = 3;
                            encoded = "";
                            state = 2;
                            continue decode;
                        case 2:
                            decoded[slot] = value;
                            slot = 4;
                            encoded = "";
                            state = 3;
                            continue decode;
                        case 3:
                            decoded[slot] = value;
                            slot = 5;
                            encoded = "";
                            state = 4;
                            continue decode;
                        case 4:
                            decoded[slot] = value;
                            slot = 6;
                            encoded = "";
                            state = 5;
                            continue decode;
                        case 5:
                            decoded[slot] = value;
                            slot = 7;
                            encoded = "";
                            state = 6;
                            continue decode;
                        case 6:
                            decoded[slot] = value;
                            slot = 8;
                            encoded = "";
                            state = 7;
                            continue decode;
                        case 7:
                            decoded[slot] = value;
                            slot = 9;
                            encoded = "";
                            state = 8;
                            continue decode;
                        case 8:
                            decoded[slot] = value;
                            slot = 10;
                            encoded = "";
                            state = 9;
                            continue decode;
                        case 9:
                            decoded[slot] = value;
                            slot = 11;
                            encoded = "";
                            state = 10;
                            continue decode;
                        case 10:
                            decoded[slot] = value;
                            strings = decoded;
                            break decode;
                        default:
                            decoded[slot] = value;
                            slot = 1;
                            encoded = "";
                            state = 0;
                            continue decode;
                    }
                }
                pending = 0;
            }
        }
    }
}
