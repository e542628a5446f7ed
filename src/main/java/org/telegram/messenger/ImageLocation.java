package org.telegram.messenger;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * Where an image comes from: a document (or one of its thumbs), a photo size, a user's or chat's
 * profile photo, or a local path. FileLoader turns a location into a file name and path.
 */
public class ImageLocation {

    public static final int TYPE_BIG = 0;
    public static final int TYPE_SMALL = 1;
    public static final int TYPE_STRIPPED = 2;
    public static final int TYPE_VIDEO_SMALL = 3;
    public static final int TYPE_VIDEO_BIG = 4;

    public int dc_id;
    public TLRPC.Document document;
    public TLRPC.PhotoSize photoSize;
    public TLRPC.Photo photo;
    public TLRPC.FileLocation location;
    public String path;
    public long photoId;
    public long documentId;
    public long currentSize;
    public int imageType;

    /** A document's thumb (photoSize set) or, with photoSize null, the document itself. */
    public static ImageLocation getForDocument(TLRPC.PhotoSize photoSize, TLRPC.Document document) {
        if (document == null || photoSize instanceof TLRPC.TL_photoStrippedSize || photoSize instanceof TLRPC.TL_photoSizeEmpty) {
            return null;
        }
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.document = document;
        imageLocation.documentId = document.id;
        imageLocation.dc_id = document.dc_id;
        if (photoSize != null) {
            imageLocation.photoSize = photoSize;
            imageLocation.location = photoSize.location;
            imageLocation.currentSize = photoSize.size;
        } else {
            imageLocation.currentSize = document.size;
        }
        return imageLocation;
    }

    public static ImageLocation getForDocument(TLRPC.Document document) {
        return getForDocument((TLRPC.PhotoSize) null, document);
    }

    public static ImageLocation getForPhoto(TLRPC.PhotoSize photoSize, TLRPC.Photo photo) {
        if (photoSize == null || photo == null || photoSize instanceof TLRPC.TL_photoStrippedSize || photoSize instanceof TLRPC.TL_photoSizeEmpty) {
            return null;
        }
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.photo = photo;
        imageLocation.photoId = photo.id;
        imageLocation.photoSize = photoSize;
        imageLocation.location = photoSize.location;
        imageLocation.dc_id = photo.dc_id;
        imageLocation.currentSize = photoSize.size;
        return imageLocation;
    }

    /** A size of a photo or of a document's thumbs, whichever object holds it. */
    public static ImageLocation getForObject(TLRPC.PhotoSize photoSize, TLObject object) {
        if (object instanceof TLRPC.Photo) {
            return getForPhoto(photoSize, (TLRPC.Photo) object);
        } else if (object instanceof TLRPC.Document) {
            return getForDocument(photoSize, (TLRPC.Document) object);
        }
        return null;
    }

    public static ImageLocation getForPath(String path) {
        if (path == null) {
            return null;
        }
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.path = path;
        return imageLocation;
    }

    /** A user's profile photo, small or big; null when the user has none. */
    public static ImageLocation getForUser(TLRPC.User user, int type) {
        if (user == null || user.photo == null || user.photo.photo_id == 0) {
            return null;
        }
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.photoId = user.photo.photo_id;
        imageLocation.dc_id = user.photo.dc_id;
        imageLocation.imageType = type;
        return imageLocation;
    }

    /** A chat's profile photo, small or big; null when it has none. */
    public static ImageLocation getForChat(TLRPC.Chat chat, int type) {
        if (chat == null || chat.photo == null || chat.photo.photo_id == 0) {
            return null;
        }
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.photoId = chat.photo.photo_id;
        imageLocation.dc_id = chat.photo.dc_id;
        imageLocation.imageType = type;
        return imageLocation;
    }

    /** The cache key: the path, the MD5 of a web file's url, or the file name the location is stored under. */
    public String getKey(Object parentObject, Object fullObject, boolean url) {
        if (path != null) {
            return path;
        }
        if (webFile != null) {
            return Utilities.MD5(webFile.url);
        }
        if (photoSize != null) {
            return FileLoader.getAttachFileName(photoSize);
        }
        if (videoSize != null && document != null) {
            return FileLoader.getAttachFileName(document) + "_" + videoSize.type;
        }
        if (document != null) {
            return FileLoader.getAttachFileName(document);
        }
        if (photoId != 0) {
            return dc_id + "_" + photoId + "_" + (imageType == TYPE_SMALL ? "s" : "b") + ".jpg";
        }
        return null;
    }

    public long getSize() {
        return currentSize;
    }

    /** Set for a picture on the web (a site's or bot's icon). */
    public WebFile webFile;

    public static ImageLocation getForWebFile(WebFile webFile) {
        if (webFile == null) {
            return null;
        }
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.webFile = webFile;
        imageLocation.currentSize = webFile.size;
        return imageLocation;
    }

    /** Set for a document's animated thumbnail. */
    public TLRPC.VideoSize videoSize;

    /** A document's animated thumbnail; without one, the document itself. */
    public static ImageLocation getForDocument(TLRPC.VideoSize videoSize, TLRPC.Document document) {
        ImageLocation imageLocation = getForDocument((TLRPC.PhotoSize) null, document);
        if (imageLocation != null && videoSize != null) {
            imageLocation.videoSize = videoSize;
            imageLocation.currentSize = videoSize.size;
            imageLocation.imageType = TYPE_VIDEO_SMALL;
        }
        return imageLocation;
    }
}
