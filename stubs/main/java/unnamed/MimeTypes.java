// Stand-in for the MimeTypes helper the app imports from package "unnamed": default file extension of a MIME type, from Android's MimeTypeMap.
package unnamed;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeTypes {

    private MimeTypes() {
    }

    /** The usual extension without a dot (e.g. "pdf"), or null when the type is unknown. */
    public static String getDefaultExt(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int parameters = mimeType.indexOf(';');
        String type = (parameters >= 0 ? mimeType.substring(0, parameters) : mimeType).trim().toLowerCase(Locale.ROOT);
        if (type.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }
}
