/*
 * Resolves the image picked from the gallery to a file path according to the kind of Uri it
 * receives: media or downloads document Uris, plain content Uris, and file Uris. The document and
 * content cases go through queryDataPath. That method reads the DATA column from the first row of
 * a content resolver query.
 */
package com.dalviren.fzuxiaoyoutong.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 从相册返回的数据中取图片的文件路径，取不到时返回 ""
 */
public class PathUtil {

    public static String getImagePath(Intent data, Context context) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的Uri,则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // 解析出数字格式的id
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryDataPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.startsWith("raw:")) {
                // newer systems give the file's path after "raw:" instead of a numeric id
                imagePath = docId.substring(4);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.matches("[0-9]+")) {
                // A numeric downloads id is appended to the public downloads Uri, and that Uri is
                // queried without a filter.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = queryDataPath(context, contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri
            imagePath = queryDataPath(context, uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri,直接获取图片路径即可
            imagePath = uri.getPath();
        }
        return imagePath == null ? "" : imagePath;
    }

    /**
     * 根据Uri和查询条件获取图片路径
     */
    private static String queryDataPath(Context context, Uri uri, String selection) {
        String path = null;
        // A null cursor or an empty result leaves path null, which getImagePath turns into "". The
        // cursor is closed once it has been read.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
