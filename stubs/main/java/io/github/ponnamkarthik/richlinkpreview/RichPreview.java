// Stand-in for io.github.ponnamkarthik:richlinkpreview: fetches a page with okhttp off the main thread and reads its title, description, image and icon from the og: and plain HTML tags.
package io.github.ponnamkarthik.richlinkpreview;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

public class RichPreview {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<link\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    /** Only the head matters; pages are cut at this many bytes. */
    private static final long MAX_BYTES = 512 * 1024;

    private final ResponseListener responseListener;

    public RichPreview(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void getPreview(String url) {
        HttpUrl pageUrl = HttpUrl.parse(url);
        if (pageUrl == null) {
            pageUrl = HttpUrl.parse("http://" + url);
        }
        if (pageUrl == null) {
            responseListener.onError(new IllegalArgumentException("Not a web address: " + url));
            return;
        }
        Request request = new Request.Builder().url(pageUrl).get().build();
        // Both listener calls run on an OkHttp worker thread in this stub, while the library hands
        // the metadata to onData from an AsyncTask on the main thread.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                responseListener.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (Response r = response) {
                    ResponseBody body = r.body();
                    if (!r.isSuccessful() || body == null) {
                        responseListener.onError(new IOException("The page answered " + r.code()));
                        return;
                    }
                    BufferedSource source = body.source();
                    source.request(MAX_BYTES);
                    String html = source.getBuffer().readUtf8(Math.min(source.getBuffer().size(), MAX_BYTES));
                    responseListener.onData(parse(html, r.request().url()));
                } catch (IOException e) {
                    responseListener.onError(e);
                } catch (RuntimeException e) {
                    responseListener.onError(e);
                }
            }
        });
    }

    private static MetaData parse(String html, HttpUrl pageUrl) {
        Map<String, String> meta = new HashMap<>();
        Matcher tags = META.matcher(html);
        while (tags.find()) {
            Map<String, String> attributes = attributes(tags.group());
            String key = attributes.containsKey("property") ? attributes.get("property") : attributes.get("name");
            String content = attributes.get("content");
            if (key != null && content != null && !meta.containsKey(key.toLowerCase(Locale.ROOT))) {
                meta.put(key.toLowerCase(Locale.ROOT), unescape(content.trim()));
            }
        }

        MetaData metaData = new MetaData();
        String title = first(meta.get("og:title"), meta.get("twitter:title"));
        if (title == null) {
            Matcher titleTag = TITLE.matcher(html);
            if (titleTag.find()) {
                title = unescape(titleTag.group(1).trim());
            }
        }
        metaData.setTitle(orEmpty(title));
        metaData.setDescription(orEmpty(first(meta.get("og:description"), meta.get("description"), meta.get("twitter:description"))));
        metaData.setImageurl(orEmpty(resolve(pageUrl, first(meta.get("og:image"), meta.get("twitter:image")))));
        metaData.setUrl(orEmpty(first(resolve(pageUrl, meta.get("og:url")), pageUrl.toString())));
        metaData.setSitename(orEmpty(meta.get("og:site_name")));

        String icon = null;
        Matcher links = LINK.matcher(html);
        while (links.find() && icon == null) {
            Map<String, String> attributes = attributes(links.group());
            String rel = attributes.get("rel");
            if (rel != null && rel.toLowerCase(Locale.ROOT).contains("icon")) {
                icon = resolve(pageUrl, attributes.get("href"));
            }
        }
        metaData.setFavicon(orEmpty(icon != null ? icon : resolve(pageUrl, "/favicon.ico")));
        return metaData;
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(tag);
        while (matcher.find()) {
            String value = matcher.group(3) != null ? matcher.group(3) : matcher.group(4) != null ? matcher.group(4) : matcher.group(5);
            attributes.put(matcher.group(1).toLowerCase(Locale.ROOT), value);
        }
        return attributes;
    }

    private static String resolve(HttpUrl base, String link) {
        if (link == null || link.isEmpty()) {
            return null;
        }
        HttpUrl resolved = base.resolve(unescape(link));
        return resolved != null ? resolved.toString() : null;
    }

    private static String first(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    /** The character references HTML pages commonly use in these attributes. */
    private static String unescape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i) : -1;
            if (end > i && end - i <= 10) {
                String name = text.substring(i + 1, end);
                String decoded = decodeEntity(name);
                if (decoded != null) {
                    out.append(decoded);
                    i = end + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String decodeEntity(String name) {
        try {
            if (name.startsWith("#x") || name.startsWith("#X")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            }
            if (name.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(1))));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        switch (name) {
            case "amp":
                return "&";
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            case "nbsp":
                return "\u00a0";
            default:
                return null;
        }
    }
}
