/*
 * Stand-in for EasyPhotos' picked photo (com.github.HuanTanSheng:EasyPhotos, served only from
 * JitPack): the picked file's name, content Uri, path and MIME type.
 */
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {
    public String name;
    public Uri uri;
    public String path;
    public String type;

    public Photo(String name, Uri uri, String path, String type) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.type = type;
    }
}
