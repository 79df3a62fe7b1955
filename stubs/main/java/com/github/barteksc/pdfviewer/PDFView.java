// Stand-in for com.github.barteksc:android-pdf-viewer (a native pdfium renderer): shows the document's title and page count instead of its pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern TITLE = Pattern.compile("/Title\\s*\\(([^)]*)\\)");

    private final TextView text;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(text, params);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    private void show(InputStream stream) {
        String document;
        try (InputStream input = stream) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            document = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            text.setText("The document could not be read");
            return;
        }
        int pages = 0;
        Matcher page = PAGE.matcher(document);
        while (page.find()) {
            pages++;
        }
        Matcher title = TITLE.matcher(document);
        String name = title.find() && !title.group(1).trim().isEmpty() ? title.group(1).trim() : "PDF document";
        text.setText(name + "\n" + pages + (pages == 1 ? " page" : " pages"));
    }

    public class Configurator {

        private final InputStream stream;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        /**
         * Both options are ignored and the same configurator comes back; the library applies them
         * when it renders the pages.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public void load() {
            // Reads the whole stream on the calling thread and closes it, whereas the library
            // decodes the document in a background task.
            show(stream);
        }
    }
}
